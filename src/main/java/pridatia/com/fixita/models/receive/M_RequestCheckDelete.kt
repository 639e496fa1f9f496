/*
 * Wraps a single CustID string; equality compares it by value.
 */
package pridatia.com.fixita.models.receive

data class M_RequestCheckDelete(
    val CustID : String
)
{}
