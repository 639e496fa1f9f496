/*
 * Holds one service-schedule entry: agent contact, job, product and result fields. All are
 * non-null strings, and as a data class, equality compares every field.
 */
package pridatia.com.fixita.models.receive

data class ProductScheduleServiceInfo(
        val agentcode: String,
        val agentname: String,
        val agenttelephone: String,
        val jobid: String,
        val productid: String,
        val result_code: String,
        val result_desc: String,
        val sv_date: String,
        val sv_detail: String,
        val sv_id: String,
        val sv_title: String,
        val sv_type: String
)
