/*
 * Result code and description plus a boolean status, all read-only.
 */
package pridatia.com.fixita.models.receive

data class M_ResultStatus(
    val result_code : String,
    val result_desc : String,
    val status : Boolean)
