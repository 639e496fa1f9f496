/*
 * Holds one customer record: id, delete status, email, user name, name and description.
 */
package pridatia.com.fixita.models.receive

data class Data(
    val CustID: String,
    val DeleteStatus: Int,
    val Email: String,
    val UserName: String,
    val description: String,
    val name: String
)
