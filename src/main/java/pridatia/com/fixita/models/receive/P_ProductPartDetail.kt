/*
 * Pairs M_ProductPartWarranty entries with one M_ProductPartStatus, as an M_Result subtype.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

data class P_ProductPartDetail(
    var product_part_warranty: ArrayList<M_ProductPartWarranty>,
    var product_part_status: M_ProductPartStatus
) : M_Result("", "")
