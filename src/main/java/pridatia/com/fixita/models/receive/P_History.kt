/*
 * Wraps a list of M_History entries, named _jobinfos, as an M_Result.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

data class P_History(val _jobinfos: ArrayList<M_History>) : M_Result("", "")
