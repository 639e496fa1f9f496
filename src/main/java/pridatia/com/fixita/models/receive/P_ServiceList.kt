/*
 * Wraps a mutable list of M_ServiceList entries as an M_Result subtype.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

class P_ServiceList(
    var serviceinfos: ArrayList<M_ServiceList>
) :  M_Result("", "")
