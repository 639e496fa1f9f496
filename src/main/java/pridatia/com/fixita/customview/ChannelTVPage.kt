/*
 * Builds a page that inflates the channel layout and, during construction, requests either every
 * channel or the customer's recently viewed channels, then shows them in a three-column grid. On a
 * "000" result with channels, the list replaces dataList, goes to the adapter, and a tap on an
 * item opens ActivityPSIViewTV with that channel. An empty list or any other result code shows the
 * no-data text instead. Errors reported to onError change nothing on screen.
 */
package pridatia.com.fixita.customview

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest


import retrofit2.Call

import pridatia.com.fixita.adapter.AdapterChannelTV
import pridatia.com.fixita.customer.ActivityPSIViewTV
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Channel
import pridatia.com.fixita.models.receive.P_ChannelList
import pridatia.com.fixita.models.receive.P_ChannelRecent
import pridatia.com.fixita.models.request.M_RequestChannelList
import pridatia.com.fixita.models.request.M_RequestRecentChannelView

/**
 * page selects the request: 0, the default, loads all channels, and any other value loads the
 * recent ones.
 */
class ChannelTVPage(private val activity: Activity, private var page: Int = 0) : LinearLayout(activity) {

	/**
	 * Starts empty and is replaced by the response list once a request succeeds.
	 */
	private lateinit var dataList: ArrayList<M_Channel>
	private lateinit var channelTvAdapter: AdapterChannelTV

	init {
		init()
	}

	private fun init() {

		// Inflated without a parent and attached by addView below; the findViewById lookups in the
		// callbacks find menuView and tvNoDesc only through this attached layout.
		val vSkeleton = LayoutInflater.from(context).inflate(R.layout.layout_channel_tv, null)
		dataList = ArrayList()
		channelTvAdapter = AdapterChannelTV(activity, dataList)
		// Page 0 lists all channels, any other page the recently viewed ones
		if (page == 0)
			onCallService()
		else
			onCallServiceRecent()

		val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		addView(vSkeleton, params)
	}

	private fun setPaidListType(dataList: ArrayList<M_Channel>) {

		// The adapter was built over the empty list in init, so the loaded channels reach it here.
		channelTvAdapter.addAll(dataList)
		val recyclerView = findViewById<RecyclerView>(R.id.menuView)
		// Three columns, so for example 7 channels fill rows of 3, 3 and 1.
		recyclerView.layoutManager = GridLayoutManager(activity, 3)

		recyclerView.adapter = channelTvAdapter

		channelTvAdapter.setOnItemClickListener(object : AdapterChannelTV.ClickListener {
			override fun OnItemClick(position: Int, view: View) {
				val i = Intent(activity, ActivityPSIViewTV::class.java)
				// Indexes the parameter list, which is the same response list the adapter shows,
				// so the position maps to the tapped channel.
				i.putExtra("channels", dataList[position])
				// The result goes to the host activity's onActivityResult, not to this view.
				activity.startActivityForResult(i, Constant.REQUEST_CODE_DEFAULT)

			}

		})
	}

	private fun onCallService() {
		val networkConnect = NetworkConnect(activity, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
		// !! throws NullPointerException if service() returns null.
		val service = networkConnect.service()!!
		networkConnect.callService(service.reqChannelList(
				Constant.HEADER_USERNAME,
				Constant.HEADER_PASSWORD,
				Constant.HEADER_SECRETKEY,
				"GetAllChannelList",
				M_RequestChannelList()
		), object : CallBack<P_ChannelList> {
			override fun onSuccess(call: Call<P_ChannelList>, response: P_ChannelList) {
				// Only "000" counts as success; any other code shows tvNoDesc and toasts
				// result_desc.
				if (response.result_code == "000") {

					if (response.channels.size > 0) {

						dataList = response.channels
						setPaidListType(response.channels)
					} else {
						val tvNoDesc = findViewById<TextView>(R.id.tvNoDesc)
						tvNoDesc.visibility = View.VISIBLE
					}

				} else {
					val tvNoDesc = findViewById<TextView>(R.id.tvNoDesc)
					tvNoDesc.visibility = View.VISIBLE
					Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
				}
			}

			// A failed call leaves the grid empty and shows neither tvNoDesc nor a message.
			override fun onError(call: Call<P_ChannelList>, t: Throwable) {

			}
		}
		)

	}

	private fun onCallServiceRecent() {
		val networkConnect = NetworkConnect(activity, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
		val service = networkConnect.service()!!
		networkConnect.callService(service.reqGetRecentChannelView(
				Constant.HEADER_USERNAME,
				Constant.HEADER_PASSWORD,
				Constant.HEADER_SECRETKEY,
				"GetRecentChannelView",
				M_RequestRecentChannelView(GlobalVar.custId)
		), object : CallBack<P_ChannelRecent> {
			// Handled like onCallService but reads recent_channels.
			override fun onSuccess(call: Call<P_ChannelRecent>, response: P_ChannelRecent) {
				if (response.result_code == "000") {

					if (response.recent_channels.size > 0) {

						dataList = response.recent_channels
						setPaidListType(response.recent_channels)
					} else {
						val tvNoDesc = findViewById<TextView>(R.id.tvNoDesc)
						tvNoDesc.visibility = View.VISIBLE
					}

				} else {
					val tvNoDesc = findViewById<TextView>(R.id.tvNoDesc)
					tvNoDesc.visibility = View.VISIBLE
					Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
				}
			}

			override fun onError(call: Call<P_ChannelRecent>, t: Throwable) {

			}
		}
		)

	}
}
