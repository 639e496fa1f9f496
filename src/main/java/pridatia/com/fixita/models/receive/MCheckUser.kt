/*
 * Wraps a user-check reply: a list of Data records plus result code, description and status flag.
 */
package pridatia.com.fixita.models.receive

data class MCheckUser(
    val data: List<Data>,
    val result_code: String,
    val result_desc: String,
    val status: Boolean
)
