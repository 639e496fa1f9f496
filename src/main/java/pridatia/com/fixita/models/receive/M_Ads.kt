/*
 * Holds one banner ad with id, name, description, image and url, and is Serializable so Java
 * serialization can write it whole.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

data class M_Ads(
        var banner_id: Int,
        var name: String,
        var description: String,
        var image: String,
        var url: String
) : Serializable
