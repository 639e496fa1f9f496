/*
 * Shows one job-history record passed in by the launching screen, filling labels, five checkpoint
 * views, a star row and a signature button from the M_History extra. onCreate reads that record
 * first, since every later handler uses mHistory. It then asks the agent service for the agent's
 * photo, keeping the returned Base64 text in agentimage for the profile screen. Tapping the
 * contact label shows a confirm dialog, then CALL_PHONE permission is checked or requested before
 * a tracking request is sent and the dialer starts. A refresh result from a child screen is passed
 * back to the caller.
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.pridatia.helper.General
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_history_detail.*

import java.io.Serializable

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemCheckPoint
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestSaveTrackingCall

class ActivityHistoryDetail : FixitCustomerActivity(), View.OnClickListener {

    /**
     * Set once in onCreate from the "mHistory" extra and read by every click, network and
     * permission handler afterwards.
     */
    private lateinit var mHistory: M_History
    /**
     * Stays empty until the agent-image request succeeds, so opening the agent profile before then
     * forwards an empty string.
     */
    private var agentimage = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)
        initToolbar()

        // Expects the launching intent to carry extras with an M_History under "mHistory"; without
        // extras the !! throws before any view is filled.
        mHistory = intent.extras!!.getSerializable("mHistory") as M_History

        btAgetProfile.setOnClickListener(this)
        tvContact.setOnClickListener(this)
        btSignature.setOnClickListener(this)

        tvJobCode.text = mHistory.jobid
        tvServiceName.text = mHistory.jobdesc
        tvJobAddress.text = mHistory.custaddress
        txtName.text = mHistory.agentname
        txtCode.text = "เลขที่สมาชิก " + mHistory.agentcode

        // These params give every checkpoint after the first a 20-pixel left margin, so the views
        // are spaced apart but the first sits flush.
        val p = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        p.leftMargin = 20

        // Each record carries exactly five image fields, and each one gets its own ItemCheckPoint
        // in the same order.
        var checkpoint1 = ItemCheckPoint(this)
        checkpoint1.setContent(mHistory.image1)

        var checkpoint2 = ItemCheckPoint(this)
        checkpoint2.setContent(mHistory.image2)

        var checkpoint3 = ItemCheckPoint(this)
        checkpoint3.setContent(mHistory.image3)

        var checkpoint4 = ItemCheckPoint(this)
        checkpoint4.setContent(mHistory.image4)

        var checkpoint5 = ItemCheckPoint(this)
        checkpoint5.setContent(mHistory.image5)


        // The first view is added with the container's default params, so only it lacks the left
        // margin.
        layoutCheckpoint.addView(checkpoint1)
        layoutCheckpoint.addView(checkpoint2, p)
        layoutCheckpoint.addView(checkpoint3, p)
        layoutCheckpoint.addView(checkpoint4, p)
        layoutCheckpoint.addView(checkpoint5, p)

        // Both sides are set from the same dimension, giving square star icons.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.height = resources.getDimension(R.dimen._10sdp).toInt()
        lp.width = resources.getDimension(R.dimen._10sdp).toInt()
        // Draws one star per rating point, e.g. agentrating 3 adds three images; zero or a
        // negative rating adds none.
        for (i in 0 until mHistory.agentrating) {
            val img = ImageView(this)

            //Set Image Drawable
            Glide.with(this).load(R.drawable.icon_star).into(img)

            layoutRating.addView(img, lp)
        }

        // The button is visible only when jobtype is "99" and the status matches "MCREATE"
        // ignoring case, so "mcreate" also shows it; every other combination hides it.
        if (mHistory.jobtype == "99") {
            when (mHistory.jobstatus.toUpperCase()) {
                "MCREATE" -> btSignature.visibility = View.VISIBLE
                else -> btSignature.visibility = View.GONE
            }
        } else {
            btSignature.visibility = View.GONE
        }

        // Runs after the views are filled, because the success callback writes into imgProfile.
        onCallService()
    }

    /*
    *******************************************************************************************************************************
    ** Initial Toolbar
    *******************************************************************************************************************************
    */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        var tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)

        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)

        // Must come before supportActionBar is read below, which would otherwise be null and fail
        // on !!.
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                previousActivity()
            }
        })

        // The built-in title is switched off so the custom toolbar_title TextView holds the only
        // title.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvTitle.text = getString(R.string.txt_service_detail)
    }

    /*
    ******************************************************************************************************************************
    ** Interface Event
    ******************************************************************************************************************************
    */
    override fun onClick(v: View?) {
        // Clicks are matched by view identity against the layout's synthetic view properties.
        when (v) {
            btAgetProfile -> {
                val intent = Intent(this, ActivityAgentProfile::class.java)
                intent.putExtra("mHistory", mHistory)
                intent.putExtra("agentimage", agentimage)
                // Passes jobtype less one, e.g. jobtype "2" sends 1; jobtype must be numeric text
                // for toInt to succeed.
                intent.putExtra("jobType", mHistory.jobtype.toInt() - 1)
                nextActivity(intent, Constant.REQUEST_CODE_DEFAULT)
            }

            tvContact -> {
                doPhoneCall(mHistory.agenttelephone)
            }

            // Uses the same request code as the profile screen, so a refresh result from either
            // one reaches onActivityResult.
            btSignature -> {
                val intent = Intent(this, ActivitySignature::class.java)
                intent.putExtra("mHistory", mHistory)
                nextActivity(intent, Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }

    /*
    ******************************************************************************************************************************
    ** Do Phone Call
    ******************************************************************************************************************************
    */
    private fun doPhoneCall(phone: String) {
        // Called from a click handler, which is already on the UI thread, so the runnable runs at
        // once.
        runOnUiThread(object : Runnable {
            override fun run() {
                //Alert Dialog
                val builder = AlertDialog.Builder(this@ActivityHistoryDetail)
                builder.setMessage("ต้องการโทรหา " + phone)
                builder.setNegativeButton("Cancel", null)
                // The permission is checked only when the user confirms, not when the dialog
                // opens.
                builder.setPositiveButton("Call", DialogInterface.OnClickListener { _, _ ->
                    if (ContextCompat.checkSelfPermission(
                            this@ActivityHistoryDetail, Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {

                        // The dial does not happen here; onRequestPermissionsResult finishes it
                        // when the user grants access.
                        ActivityCompat.requestPermissions(
                            this@ActivityHistoryDetail, listOf(Manifest.permission.CALL_PHONE).toTypedArray(), 123
                        )
                    } else {
                        // The tracking request is only started, not awaited, so dialing begins
                        // whether or not it succeeds.
                        onCallServiceTrackingCall()
                        startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)))
                    }
                })
                builder.create().show()
            }
        })
    }

    /*
    ******************************************************************************************************************************
    ** Call Service
    ******************************************************************************************************************************
    */
    private fun onCallService() {

        /*
        *******************************************************************************************************************************
        ** Get Agent Image
        *******************************************************************************************************************************
        */
        val connect = NetworkConnect<CallService>(
            this@ActivityHistoryDetail,
            URLRequest.ENDPOINT_PRODUCTION_AGENT,
            CallService::class.java
        )
        val service = connect.service()!!
        // The agent code from the record selects which agent's photo the service returns.
        connect.callService(service.reqAgentImage(mHistory.agentcode), object : CallBack<M_AgentImage> {
            override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                // Stored before decoding, so the raw text is kept for the profile screen even if
                // the image fails to decode.
                this@ActivityHistoryDetail.agentimage = response.agentimage

                // Malformed Base64 or bytes that are not a decodable image give null, and
                // setting a null bitmap leaves the view empty.
                var bitmap = General.decodeBase64(response.agentimage)
                this@ActivityHistoryDetail.imgProfile.setImageBitmap(bitmap)
            }

            // A failure leaves imgProfile as laid out and agentimage empty.
            override fun onError(call: Call<M_AgentImage>, t: Throwable) {

            }

        })

    }


    /*
    ******************************************************************************************************************************
    ** Call Service Tracking API
    ******************************************************************************************************************************
    */
    private fun onCallServiceTrackingCall() {
        // Builds its own connection each time, so every confirmed call sends a separate tracking
        // request.
        val connect = NetworkConnect<CallService>(
            this@ActivityHistoryDetail,
            URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java
        )
        // This request turns the connection's dialog off, while the agent-image request keeps its
        // default.
        connect.setDialog(false)
        val service = connect.service()!!
        // Records the customer, the agent and the number being dialed, tagged with the
        // agent-detail source constant.
        connect.callService(
            service.reqSaveTrackingCall(
                M_RequestSaveTrackingCall(
                    mHistory.custid, mHistory.agentcode, mHistory.agenttelephone,
                    Constant.FIXIT_AGENTDETAIL
                )
            ), object : CallBack<M_Result> {
                // Both outcomes are ignored; the call proceeds either way.
                override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                }

                override fun onError(call: Call<M_Result>, t: Throwable) {
                }
            })

    }

    /*
    ******************************************************************************************************************************
    ** Event Call Phone
    ******************************************************************************************************************************
    */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 123 is the request code used when asking for CALL_PHONE
        if (requestCode == 123) {
            // An empty grant array, which Android can deliver when the request is interrupted, is
            // treated like a denial and only logged.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reads the number again from mHistory because the phone argument given to
                // doPhoneCall is not kept; onClick passed this same field.
                var phone: String = mHistory.agenttelephone
                onCallServiceTrackingCall()
                startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)))
            } else
                Log.d("TAG", "Call Permission Not Granted")
        }
    }

    /*
    ******************************************************************************************************************************
    ** On Activity Result
    ******************************************************************************************************************************
    */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_TO_REFRESH_HISTORY from a screen opened with the default code is
        // forwarded; any other result keeps this screen open.
        when (requestCode) {
            Constant.REQUEST_CODE_DEFAULT -> when (resultCode) {
                Constant.RESULT_TO_REFRESH_HISTORY -> previousActivity(Constant.RESULT_TO_REFRESH_HISTORY)
            }
        }
    }
}
