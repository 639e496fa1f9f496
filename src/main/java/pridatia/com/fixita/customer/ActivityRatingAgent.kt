/*
 * Collects a star rating and an optional comment for a finished job, then sends them to the jobs
 * endpoint. onCreate reads the current job from SavedInstance and, optionally, a history record
 * and signature from the intent. The rating bar listener keeps selectedRating in step with the
 * stars. Pressing OK picks a request: a manual sign-and-finish call when a history record was
 * passed, otherwise a plain finish call for the current job. On success the server's result text
 * is shown and the screen returns with a result code that depends on which path ran.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import java.text.DecimalFormat

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_CurrentJob
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestFinishJob
import pridatia.com.fixita.models.request.M_RequestManualSignAndFinishJob

class ActivityRatingAgent : FixitCustomerActivity() , View.OnClickListener {

    private val TAG = ActivityRatingAgent::class.java.toString()

    private var mCurrentJob: M_CurrentJob? = null
    private var mHistory: M_History? = null
    /**
     * Zero means no stars were chosen yet, and onClick refuses to submit while it stays zero.
     */
    private var selectedRating: Int = 0
    /**
     * Sent as signimage only on the manual path, and stays empty if the extra is missing.
     */
    private var signature: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating_agent)

        initToolbar()

        // Null when signing a manual job from history, which has no current job.
        mCurrentJob = SavedInstance.map[SavedInstance.KEY_CURRENT_JOB] as M_CurrentJob?
        try {
            // When the extra is absent, casting null to the non-null M_History throws, so mHistory
            // stays null and onClick later takes the plain finish path. If the history is present
            // but the signature is not, the !! throws after mHistory is set, so signature stays
            // empty.
            mHistory = intent.getSerializableExtra("mHistory") as M_History
            signature = intent.getStringExtra("signature")!!
        }catch (e : Exception){
            e.printStackTrace()
        }

        val btnOk = findViewById<Button>(R.id.mBtnOk)
        btnOk.setOnClickListener(this)
        val ratingBar = findViewById<RatingBar>(R.id.rating)

        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            val df = DecimalFormat("#")
            // DecimalFormat("#") rounds half to even before the Int parse, so 2.5 stars becomes 2
            // and 3.5 becomes 4.
            selectedRating = df.format(ratingBar.rating).toInt()
        }

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.mToolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.information_detail)
    }

    override fun onClick(v: View?) {
        // Only clicks on the OK button are handled. Any other view is ignored.
        if (v == findViewById<View>(R.id.mBtnOk)){
            if (selectedRating != 0 ){
                // A history record passed in the intent decides the route, whatever SavedInstance
                // holds.
                if(mHistory != null){
                    onCallServiceManualSignAndFinishJob()
                }else{
                    onCallServiceFinishJob()
                }
            }else{
                val builder = AlertDialog.Builder(this)
                builder.setMessage("รบกวนให้คะแนนประเมินช่างก่อนจบงาน")
                builder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }.show()
            }
        }
    }

    private fun onCallServiceFinishJob() {
        val mNetworkConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)
        val callService = mNetworkConnect.service()!!

        // This path needs mCurrentJob. The !! throws if it is reached without a current job.
        mNetworkConnect.callService(callService.reqFinishJob(M_RequestFinishJob(
                custid = mCurrentJob!!.custid, jobid = mCurrentJob!!.jobid, rating = selectedRating.toString(), ratingcomment = findViewById<EditText>(R.id.edtComment).text.toString()

        )), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                // runOnUiThread lets the toast show whichever thread delivers the callback.
                runOnUiThread {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
                previousActivity(Constant.RESULT_MAIN)
            }

            // A failure shows nothing and keeps the screen open, so the user can press OK again.
            override fun onError(call: Call<M_Result>, t: Throwable) {

            }

        })
    }

    private fun onCallServiceManualSignAndFinishJob(){
        val mNetworkConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)
        val callService = mNetworkConnect.service()!!

        mNetworkConnect.callService(callService.reqManualSignAndFinishJob(M_RequestManualSignAndFinishJob(
                custid = mHistory!!.custid, jobid = mHistory!!.jobid, rating = selectedRating.toString(), ratingcomment = findViewById<EditText>(R.id.edtComment).text.toString(), signimage = signature
        )), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                runOnUiThread {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
                // This result code differs from the finish path's, so the caller can tell which
                // request completed.
                previousActivity(Constant.RESULT_TO_REFRESH_HISTORY)
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {

            }

        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
