/*
 * Holds five integer filter status values for a product part.
 */
package pridatia.com.fixita.models.receive

data class M_ProductPartStatus(
    var filter1_status: Int,
    var filter2_status: Int,
    var filter3_status: Int,
    var filter4_status: Int,
    var filter5_status: Int
)
