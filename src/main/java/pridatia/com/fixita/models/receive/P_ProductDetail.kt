/*
 * Groups a product's warranty period, timeline, part status and agent data in one mutable object.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

/**
 * Generated equals and hashCode cover every constructor property, so changing any var changes
 * them.
 */
data class P_ProductDetail(
    var consumerid: String,
    var serial_no: String,
    var warranty_start_date: String,
    var warranty_expire_date: String,
    var max_month: Int,
    var passed_month: Int,
    var passed_percent: Double,
    var productid: String,
    var status: Boolean,
    var product_timeline: ArrayList<M_ProductTimeline>,
    var product_part_status: M_ProductPartStatus,
    var agent_data: M_AgentData
) : M_Result("", "")
