/*
 * Pairs one M_ChannelDetail with its list of M_Ads, as an M_Result.
 */
package pridatia.com.fixita.models.receive

import java.util.ArrayList

data class P_ChannelDetail(var channel: M_ChannelDetail, var ads: ArrayList<M_Ads>) : M_Result("", "")
