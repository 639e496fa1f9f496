/*
 * Request pairing a clicked banner's Int id with the consumer's id.
 */
package pridatia.com.fixita.models.request

import androidx.annotation.Keep

@Keep
class M_RequestSetTVBannerClick(banner_id:Int,consumer_id:String) {
    private var consumer_id : String = ""
    /**
     * This field has no default, so the assignment in init is required.
     */
    private var banner_id : Int

    init {
        this.banner_id = banner_id
        this.consumer_id = consumer_id
    }
}
