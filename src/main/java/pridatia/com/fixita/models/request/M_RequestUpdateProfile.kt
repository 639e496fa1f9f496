/*
 * Profile update request holding customer id, name, address and telephone, each private and
 * assigned only in the init block from the constructor values.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestUpdateProfile(custid:String, custname:String ,custaddress:String,telephone:String)  {

    private var custid  : String = ""
    private var custname  : String = ""
    private var custaddress  : String = ""
    private var telephone  : String = ""
    init{
        this.custid = custid
        this.custname = custname
        this.custaddress = custaddress
        this.telephone = telephone
    }
}
