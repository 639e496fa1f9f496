/*
 * Shows the customer's job history in two tabs, picked with a segmented radio group: jobs made in
 * the app and jobs created by an agent. Both tabs call the jobs endpoint with GlobalVar.custId. On
 * success they hand the returned list to setHistoryList, which fills the adapter, binds it to the
 * recycler view and wires item clicks and pull-to-refresh. The isHistory flag records the selected
 * tab, and both the swipe refresh and onActivityResult use it to choose which request to repeat.
 * Tapping an item opens ActivityHistoryDetail for a result, and a RESULT_TO_REFRESH_HISTORY reply
 * reloads the current tab.
 */
package pridatia.com.fixita.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest
import info.hoang8f.android.segmented.SegmentedGroup
import retrofit2.Call
import pridatia.com.fixita.adapter.AdapterHistory
import pridatia.com.fixita.customer.ActivityHistoryDetail
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.receive.P_History

class FragmentHistory : Fragment() {

    /**
     * True while the in-app tab is selected and false for the agent-created tab; only
     * onCheckChange sets it.
     */
    private var isHistory = false

    /**
     * Replaced by each successful response's list; the adapter was built on the first, empty
     * instance.
     */
    private var dataList = ArrayList<M_History>()
    private lateinit var historyAdapter: AdapterHistory
    private lateinit var rvHistory: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var segmented: SegmentedGroup
    private lateinit var rbnJobInApp: RadioButton
    private lateinit var rbnJobCreateByAgent: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(view: View?) {
        if(view != null) {
            rvHistory = view.findViewById(R.id.rvHistory)
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
            segmented = view.findViewById(R.id.segmented)
            rbnJobInApp = view.findViewById(R.id.rbnJobInApp)
            rbnJobCreateByAgent = view.findViewById(R.id.rbnJobCreateByAgent)

            historyAdapter = AdapterHistory(activity!!, dataList)
            // The in-app list is requested here directly, before onCheckChange is attached, so
            // this call does not touch isHistory.
            onCallService()
            segmented.setOnCheckedChangeListener(onCheckChange)
            // The listener is attached first so that this check can reach onCheckChange; isHistory
            // becomes true only if the group reports the change to rbnJobInApp.
            segmented.check(rbnJobInApp.id)
        }
    }

    /**
     * Each tab switch sets isHistory and issues that tab's request; ids other than the two buttons
     * are ignored.
     */
    private val onCheckChange = RadioGroup.OnCheckedChangeListener { radioGroup, i ->
        when (i) {
            R.id.rbnJobInApp -> {
                isHistory = true
                onCallService()
            }
            R.id.rbnJobCreateByAgent -> {
                isHistory = false
                onCallServiceHistoryManualJob()
            }
        }
    }

    /**
     * Runs on every successful load, so the layout manager, the adapter binding and both listeners
     * are set again each time. The pull-to-refresh listener is installed only here, after a first
     * successful load.
     */
    private fun setHistoryList(dataList: ArrayList<M_History>) {
        swipeRefreshLayout.isRefreshing = false
        historyAdapter.addAll(dataList)
        rvHistory.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvHistory.adapter = historyAdapter
        historyAdapter.setOnItemClickListener(object : AdapterHistory.ClickListener{
            override fun OnItemClick(position: Int, view: View) {
                val intent = Intent(context, ActivityHistoryDetail::class.java)
                // position indexes this method's dataList parameter, which is the list from the
                // response that last called setHistoryList.
                intent.putExtra("mHistory", dataList[position])
                startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
            }
        })
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if(isHistory) {
                    onCallService()
                } else {
                    onCallServiceHistoryManualJob()
                }
            }

        })
    }

    /**
     * Loads the in-app job list. Only result code "000" counts as success. A null _jobinfos leaves
     * both the list and a running refresh spinner as they are, and any other code shows
     * result_desc.
     */
    private fun onCallService() {
        val mConnect = NetworkConnect(activity as Activity, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)
        val service = mConnect.service()!!

        val call = service.reqHistory(GlobalVar.custId)
        mConnect.callService(call, object: CallBack<P_History> {
            override fun onSuccess(call: Call<P_History>, response: P_History) {
                when {
                    response.result_code == "000" -> {
                        if(response._jobinfos != null){
                            dataList = response._jobinfos
                            setHistoryList(dataList)
                        }
                    }
                    else ->
                        Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            // Failures stop the spinner and say so, and the current list stays.
            override fun onError(call: Call<P_History>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(swipeRefreshLayout.context, R.string.text_dialog_notconnect, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Follows the same flow as onCallService, but for jobs created by an agent, through
     * reqHistoryManualJob.
     */
    private fun onCallServiceHistoryManualJob() {
        val mConnect = NetworkConnect(activity as Activity, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)
        val service = mConnect.service()!!

        val call = service.reqHistoryManualJob(GlobalVar.custId)
        mConnect.callService(call, object: CallBack<P_History> {
            override fun onSuccess(call: Call<P_History>, response: P_History) {
                when {
                    response.result_code == "000" -> {
                        if(response._jobinfos != null){
                            dataList = response._jobinfos
                            setHistoryList(dataList)
                        }
                    }
                    else ->
                        Toast.makeText(activity, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<P_History>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Toast.makeText(swipeRefreshLayout.context, R.string.text_dialog_notconnect, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Only replies to the detail screen's request code are handled; any other result code leaves
     * the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == Constant.REQUEST_CODE_DEFAULT) {
            when {
                // Reloads the selected tab's list, as the swipe refresh does.
                resultCode == Constant.RESULT_TO_REFRESH_HISTORY ->
                    if (isHistory) onCallService() else onCallServiceHistoryManualJob()
            }
        }
    }
}
