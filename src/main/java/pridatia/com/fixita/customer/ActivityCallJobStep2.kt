/*
 * Shows the services available for a job type, reading the job type and a map position from the
 * launching intent. onCreate stores both, prepares shared layout params and the toolbar, then
 * requests the service list for that job type from the production endpoint. On success, each
 * returned service becomes an item view appended to the service layout, and every item gets the
 * same job type and position. A network failure shows a not-connected dialog instead. When a child
 * screen started with the default request code returns RESULT_MAIN, this screen returns the same
 * result and closes.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemService
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.P_ServiceList

class ActivityCallJobStep2 : FixitCustomerActivity() {

    private lateinit var jobtype:String
    private lateinit var latLng:LatLng
    internal lateinit var paramsCenter: LinearLayout.LayoutParams

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step2)
        // The non-null assertions mean a launch without the "jobtype" or "latLng" extra crashes
        // here.
        jobtype = intent.getStringExtra("jobtype")!!
        latLng = intent.getParcelableExtra<LatLng>("latLng")!!

        // paramsCenter must be ready before onCallServiceServiceList runs, because the success
        // callback reuses this one object for every item view; the margins are in pixels (20 left
        // and right, 10 top).
        paramsCenter = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramsCenter.setMargins(20,10,20,0)

        initToolbar()
        onCallServiceServiceList()

    }

    private fun initToolbar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbar_title = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(mToolbar)

        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                previousActivity()
            }
        })

        // Hides the action bar's own title so only the text in toolbar_title shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_title.setText(getString(R.string.information_detail))
    }

    // Loads the services for the chosen job type and adds one item view per service
    private fun onCallServiceServiceList() {
        val connect = NetworkConnect(this,URLRequest.ENDPOINT_PRODUCTION_CONFIG,CallService::class.java)
        val service = connect.service()!!
        connect.callService(service.reqServiceList(jobtype),object : CallBack<P_ServiceList>{
            override fun onSuccess(call: Call<P_ServiceList>, response: P_ServiceList) {
                Log.e("result_code",response.result_desc)
                Log.e("result_code",response.result_code)
                // An empty list adds no views and shows no message.
                if(response.serviceinfos.size > 0) {
                    // The range 0..size-1 visits each index once, so three services add three
                    // views in response order.
                    for (i in 0..response.serviceinfos.size - 1) {
                        val items = ItemService(this@ActivityCallJobStep2,jobtype,latLng)
                        items.setContent(response.serviceinfos.get(i))
                        findViewById<LinearLayout>(R.id.layoutService)
                                .addView(items, paramsCenter)
                    }
                }

            }
            override fun onError(call: Call<P_ServiceList>, t: Throwable) {
                doShowError(getString(R.string.text_dialog_notconnect))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair closes the screen; any other result leaves it open.
        if(requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_MAIN){
            setResult(Constant.RESULT_MAIN)
            finish()
        }
    }
}
