/*
 * Serializable request that names a product part by its numeric id and a barcode.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class M_RequestResetProductPartWarranty(product_part_id:Int,barcode:String ):Serializable {
    /**
     * This field has no default, so the class compiles only because init assigns it.
     */
    private var product_part_id : Int
    var barcode : String = ""
    init{
        this.product_part_id = product_part_id
        this.barcode         = barcode
    }
}
