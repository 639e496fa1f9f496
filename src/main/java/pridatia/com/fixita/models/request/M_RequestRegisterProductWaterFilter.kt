/*
 * Has the same shape as the product registration request, with an extra ppm value that is stored
 * as a String like the other fields; it is Serializable.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class M_RequestRegisterProductWaterFilter (consumerid:String,productid:String,serialno:String,ppm:String)
    :Serializable{
    var consumerid    : String = ""
    var productid     : String = ""
    var serialno      : String = ""
    /**
     * The value is kept as text; no number parsing happens here.
     */
    var ppm           : String = ""

    init{
        this.consumerid = consumerid
        this.productid  = productid
        this.serialno   = serialno
        this.ppm        = ppm
    }
}
