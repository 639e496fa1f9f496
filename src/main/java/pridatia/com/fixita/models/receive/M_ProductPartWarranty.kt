/*
 * Describes one part's warranty: dates as strings, elapsed percent and months, a status code, and
 * its reset logs.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable

data class M_ProductPartWarranty(
    var product_part_id : Int,
    var part_name : String,
    var warranty_start : String,
    var warranty_expire : String,
    var passed_percent : Double,
    var max_month : Int,
    var passed_month : Int,
    var status : Int,
    var reset_logs : ArrayList<M_ResetLogs>
) : Serializable {}
