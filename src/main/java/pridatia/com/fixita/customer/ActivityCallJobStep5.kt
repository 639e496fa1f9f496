/*
 * Shows a summary of a job request assembled by the earlier steps and, on confirmation, sends it
 * to the jobs service. onCreate reads the profile and the extras into fields and fills the summary
 * views, and the next button appears only when the caller asks for it. Pressing that button builds
 * an M_RequestCreateJob from those fields and sends it through NetworkConnect. Result code "000"
 * stores the entered phone in the saved profile and opens step six, and any other code shows the
 * service's description in a toast. A RESULT_MAIN from step six is passed back and this screen
 * finishes.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.M_ServiceList
import pridatia.com.fixita.models.request.M_RequestCreateJob

class ActivityCallJobStep5 : FixitCustomerActivity(), View.OnClickListener {
    private var isShowBTNConfirm: Boolean = false
    private var latLng: LatLng? = null
    private lateinit var mProfile: M_Profile
    private var mServiceList: M_ServiceList? = null
    private var phone = ""
    private var remark = ""
    private var jobtype: String? = ""
    private var servicesAddress: String? = ""
    private var fullName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step5)
        // This is the same shared profile that step four reads; it is written back after a
        // successful submit.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile
        jobtype = intent.getStringExtra("jobtype")
        latLng = intent.getParcelableExtra("latLng")
        mServiceList = intent.getSerializableExtra("mServiceList") as M_ServiceList
        servicesAddress = intent.getStringExtra("servicesAddress")
        fullName = intent.getStringExtra("fullName")
        // Phone and remark are asserted non-null, so a missing extra throws here. The other strings
        // may be null and display as empty.
        phone = intent.getStringExtra("phone")!!
        remark = intent.getStringExtra("remark")!!
        isShowBTNConfirm = intent.getBooleanExtra("isShowBTNConfirm", false)
        initToolbar()
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFullName).text = fullName
        findViewById<TextView>(R.id.tvPhone).text = phone
        findViewById<TextView>(R.id.tvJobService).text = mServiceList!!.servicename
        findViewById<TextView>(R.id.tvFullName).text = fullName
        findViewById<TextView>(R.id.tvPhone).text = phone
        findViewById<TextView>(R.id.tvRemark).text = remark
        findViewById<TextView>(R.id.tvServiceAddress).text = servicesAddress
        // The flag defaults to false, so without it the screen is a read-only summary with no way
        // to submit; step four always sets it to true.
        if (isShowBTNConfirm) {
            findViewById<Button>(R.id.btnNext).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.btnNext).visibility = View.GONE
        }
    }

    private fun initToolbar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar2)
        val mTitle = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                previousActivity()
            }
        })
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        mTitle.text = getString(R.string.information_detail)
    }

    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.btnNext)) {
            onCallService()
        }
    }

    private fun onCallService() {
        val connect = NetworkConnect(
            this@ActivityCallJobStep5,
            URLRequest.ENDPOINT_PRODUCTION_JOBS,
            CallService::class.java
        )
        // servicesAddress, latLng and jobtype are read in onCreate without assertion, so a missing
        // extra fails only here, when the button is pressed, before any request is built. The
        // coordinates are sent as strings through toString, so a latitude of 13.75 is sent as
        // "13.75".
        val call = connect.service()!!.reqCreateJob(
            M_RequestCreateJob(
                servicesAddress!!, GlobalVar.custId,
                latLng!!.latitude.toString(), latLng!!.longitude.toString(),
                remark, phone, mServiceList!!.serviceremark, jobtype!!
            )
        )
        connect.callService(call, object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                // Only result code "000" is treated as success. The entered phone is written back
                // into the shared profile so that step four prefills it the next time.
                if (response.result_code == "000") {
                    mProfile.telephone = phone
                    SavedInstance.map[SavedInstance.KEY_PROFILE] = mProfile
                    val mIntent = Intent(
                        this@ActivityCallJobStep5.applicationContext,
                        ActivityCallJobStep6::class.java
                    )
                    nextActivity(mIntent, Constant.REQUEST_CODE_DEFAULT)
                    return
                }
                // Any other code leaves the user on this screen and shows the service's
                // result_desc in a short toast.
                Toast.makeText(this@ActivityCallJobStep5.applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
            }

            // A failed call is not reported to the user, and the screen stays unchanged.
            override fun onError(call: Call<M_Result>, t: Throwable) {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When step six returns RESULT_MAIN, this step relays it to step four, which relays it
        // again, so the whole flow closes.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_MAIN) {
            setResult(Constant.RESULT_MAIN)
            finish()
        }
    }
}
