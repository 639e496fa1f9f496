/*
 * Wraps a mutable list of M_ProductList entries as an M_Result subtype.
 */
package pridatia.com.fixita.models.receive

import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization succeeds only if each list element is also Serializable.
 */
class P_ProductList(
    var ProductWarrantyInfos: ArrayList<M_ProductList>
) : M_Result("", ""), Serializable
