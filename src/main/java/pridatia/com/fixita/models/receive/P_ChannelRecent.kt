/*
 * Holds a totals count and a recent_channels list of M_Channel entries.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

data class P_ChannelRecent(var totals: Int, var recent_channels: ArrayList<M_Channel>) : M_Result("", "")
