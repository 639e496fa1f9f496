/*
 * A screen that lists the M_History records passed in the mAgentNear extra, with a custom toolbar
 * and pull-to-refresh. onCreate reads the list and jobType and builds the adapter.
 * setActivitesList then binds the list to the RecyclerView and wires up row taps and refresh.
 * Tapping a row opens ActivityAgentProfile with that row's record and the same jobType.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pridatia.helper.Constant
import pridatia.com.fixita.adapter.AdapterAgent
import pridatia.com.fixita.models.receive.M_History

class ActivityAgent : FixitCustomerActivity() {

    private var dataList: ArrayList<M_History> = ArrayList<M_History>()
    private var selectTab: Int = 0
    private lateinit var agentAdapter: AdapterAgent
    private lateinit var rvAgent : RecyclerView
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent)

        // The launching intent must carry mAgentNear as a serializable ArrayList, because the
        // result is cast to a non-null list.
        dataList = intent.getSerializableExtra("mAgentNear") as ArrayList<M_History>
        selectTab = intent.getIntExtra("jobType", 0)

        rvAgent = findViewById<RecyclerView>(R.id.rvAgent)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The adapter and both views must be assigned before setActivitesList runs, since that
        // method uses all three lateinit fields.
        agentAdapter = AdapterAgent(this, dataList)

        setActivitesList(dataList)

        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val title = toolbar.findViewById<TextView>(R.id.toolbar_title)

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                previousActivity()
            }
        })

        // The default title is hidden so that only the custom toolbar_title TextView shows the
        // screen name.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        title.text = getString(R.string.info_agent)
    }

    /**
     * This method is called from onCreate and again on every pull-to-refresh, each time with the
     * same in-memory list.
     */
    private fun setActivitesList(dataList:ArrayList<M_History>) {
        // Clears the refresh spinner, which the swipe gesture turns on before onRefresh calls back
        // into this method.
        swipeRefreshLayout.isRefreshing = false

        agentAdapter.addAll(dataList)
        rvAgent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvAgent.adapter = agentAdapter

        agentAdapter.setOnItemClickListener(object : AdapterAgent.ClickListener{

            override fun onItemClick(position: Int, v: View) {
                val intent = Intent(applicationContext, ActivityAgentProfile::class.java)
                // The row position is used as an index into dataList, so adapter rows are assumed
                // to follow the list's order.
                intent.putExtra("mHistory", dataList.get(position))
                intent.putExtra("jobType", selectTab)
                nextActivity(intent, Constant.REQUEST_CODE_DEFAULT)
            }
        })

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // A refresh rebinds the list the screen already holds. It loads no new data.
                setActivitesList(dataList)
            }
        })
    }
}
