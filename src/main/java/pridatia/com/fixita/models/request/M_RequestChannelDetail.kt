/*
 * Combines a channel id and consumer id from the constructor with a bitrates value that starts at
 * "300" for every instance.
 */
package pridatia.com.fixita.models.request

class M_RequestChannelDetail(channel_id : Int, consumer_id: String) {
    var channel_id : Int = 0
    var consumer_id: String = ""
    var bitrates : String = "300"

    init{
        this.channel_id = channel_id
        this.consumer_id = consumer_id
    }
}
