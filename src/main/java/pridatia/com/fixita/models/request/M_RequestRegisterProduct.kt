/*
 * Serializable request linking a consumer to a product by serial number; the three constructor
 * values are copied into mutable public fields.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class M_RequestRegisterProduct (consumerid:String,productid:String,serialno:String) : Serializable {
    var consumerid   : String = ""
    var productid    : String = ""
    var serialno     : String = ""

    init{
        this.consumerid = consumerid
        this.productid  = productid
        this.serialno   = serialno
    }
}
