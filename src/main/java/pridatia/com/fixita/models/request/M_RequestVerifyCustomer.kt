/*
 * Verification request carrying a username, a type and the data to validate, all private String
 * fields assigned from the constructor.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestVerifyCustomer(username:String,type:String,dataforvalid:String ) {
    private var username : String = ""
    private var type : String = ""
    private var dataforvalid : String = ""
    init{
        this.username       = username
        this.type           = type
        this.dataforvalid   = dataforvalid
    }
}
