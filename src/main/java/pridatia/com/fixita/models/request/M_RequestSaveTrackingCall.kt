/*
 * Request recording a call for tracking: customer id, agent code, telephone and state come from
 * the constructor, while os keeps its "android" default.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestSaveTrackingCall(custid:String,agentcode:String,telephone:String ,state:String ) {
    private var custid : String = ""
    private var os : String = "android"
    private var agentcode : String = ""
    private var telephone : String = ""
    private var state : String = ""
    init{
        this.custid     = custid
        this.agentcode  = agentcode
        this.telephone  = telephone
        this.state      = state
    }
}
