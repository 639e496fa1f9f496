/*
 * Holds a totals count and a list of M_Channel entries, as an M_Result.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

data class P_ChannelList(var totals: Int, var channels: ArrayList<M_Channel>) : M_Result("", "")
