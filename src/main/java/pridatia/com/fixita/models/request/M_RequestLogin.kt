/*
 * Builds login data from device token, username, password and login type, plus an os value fixed
 * at "android". Every field is private and can be set only by the constructor.
 */
package pridatia.com.fixita.models.request

class M_RequestLogin(device_token:String, username : String, password:String, logintype: String) {
    private var device_token = ""
    private var os = "android"
    private var username = ""
    private var password = ""
    private var logintype = ""

    init{
        this.device_token = device_token
        this.username = username
        this.password = password
        this.logintype = logintype
    }
}
