/*
 * Shows the review and rating list for one agent code passed in the fragment's arguments.
 * newInstance stores the code under "param1", and onCreate reads it back. onCreateView inflates
 * the layout and, through initView, builds the adapter and starts the rating request. When the
 * request succeeds with at least one rating, setAgentRatingList fills the adapter and attaches it
 * to the recycler view; until then the list has no adapter.
 */
package pridatia.com.fixita.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.URLRequest
import retrofit2.Call
import pridatia.com.fixita.adapter.AdapterReviewAndRating
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentRating
import pridatia.com.fixita.models.receive.P_AgentRating

class FragmentAgentReviewAndRating : Fragment() {
    private val TAG = this.javaClass.simpleName
    private var dataList = ArrayList<M_AgentRating>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var ratingAdapter: AdapterReviewAndRating

    /**
     * Set only in onCreate from "param1", and onCallService reads it, so the fragment must be
     * created with arguments holding that key, as newInstance does.
     */
    private lateinit var agentCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            agentCode = it.getString("param1")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_agent_review_and_rating, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)

        // The adapter starts on the empty dataList and is bound to recyclerView only later, in
        // setAgentRatingList.
        ratingAdapter = AdapterReviewAndRating(context!!, dataList)
        onCallService()
    }

    private fun setAgentRatingList(dataList: ArrayList<M_AgentRating>) {
        ratingAdapter.addAll(dataList)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = ratingAdapter
        ratingAdapter.setOnItemClickListener(object : AdapterReviewAndRating.ClickListener{
            override fun onItemClick(position: Int, view: View?) {
            }
        })
    }

    /**
     * Sends the agent's code to the agent endpoint. Only result code "000" counts as success, and
     * even then only a non-empty rating list reaches the screen. An empty or null list changes
     * nothing, and any other code shows result_desc as a toast.
     */
    private fun onCallService() {
        val mConnect = NetworkConnect(activity as Activity, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        val service = mConnect.service()!!
        val call = service.reqAgentRating(agentCode)
        mConnect.callService(call, object: CallBack<P_AgentRating> {
            override fun onSuccess(call: Call<P_AgentRating>, response: P_AgentRating) {
                when {
                    response.result_code == "000" -> {
                        if(response.AgentRatinginfos != null && response.AgentRatinginfos.size > 0){
                            setAgentRatingList(response.AgentRatinginfos)
                        }
                    }
                    else ->
                        Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }
            override fun onError(call: Call<P_AgentRating>, t: Throwable) {
            }
        })
    }

    companion object {
        fun newInstance(param1: String) =
            FragmentAgentReviewAndRating().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }
}
