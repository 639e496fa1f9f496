/*
 * Holds one consumer id, copied in from the constructor and mutable afterwards.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestRecentChannelView(consumer_id:String) {
    var consumer_id  : String = ""

    init{
        this.consumer_id = consumer_id
    }
}
