/*
 * Registration request holding the credentials, name, email, login type and device token passed to
 * the constructor, plus an os field that defaults to "android".
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestRegister(username:String, password:String,custname:String,email:String,logintype:String,device_token:String) {
    var username     : String = ""
    var password     : String = ""
    var custname     : String = ""
    var email        : String = ""
    var logintype    : String = ""
    /**
     * This is not a constructor argument, so every instance starts as "android".
     */
    var os           : String = "android"
    var device_token : String = ""

    init{
        this.username     = username
        this.password     = password
        this.custname     = custname
        this.email        = email
        this.logintype    = logintype
        this.device_token = device_token
        }
}
