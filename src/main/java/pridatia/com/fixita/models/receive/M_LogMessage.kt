/*
 * Holds one product-part log record: status ids, warranty fields and dates kept as plain strings;
 * Serializable lets Java object serialization write it whole.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

data class M_LogMessage(
    var id: Int,
    var ProductPart_id: Int,
    var serial_no: String,
    var product_part_status_id: Int,
    var product_part_next_status_id: Int,
    var product_part_next_notification_date: String,
    var created: String,
    var updated: String,
    var active: Int,
    var warranty_days: Int,
    var warranty_expire_date: String,
    var warranty_start: String

) : Serializable
