/*
 * Shows one customer's water filter product. The header fields and warranty badge come straight
 * from the M_ProductList passed in the launching intent. A detail request keyed by its serial
 * number then fills the filter panel, the timeline, the month scale and the agent card from a
 * P_ProductDetail. When that request succeeds and carries an agent code, a second request fetches
 * the agent's photo. The phone button depends on the stored detail response, and the warranty
 * screen can trigger a full reload of the details through onActivityResult.
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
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

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemMonth
import pridatia.com.fixita.adapter.ItemProductTimeline
import pridatia.com.fixita.adapter.ItemWaterFilter
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.P_ProductDetail
import pridatia.com.fixita.models.request.M_GetCustomerProductDetail

/**
 * Handles its own button taps through the OnClickListener interface, so onCreate registers this
 * activity on the warranty and phone buttons.
 */
class ActivityProductWaterFilterDetail : FixitCustomerActivity(), View.OnClickListener {

    /**
     * Set once in onCreate from the intent extra and reused for the reload request and for
     * forwarding to the warranty screen.
     */
    private lateinit var mProductDetail: M_ProductList

    /**
     * Holds the most recent successful detail response, and the phone button reads the agent's
     * number from it.
     */
    private lateinit var pProductDetail: P_ProductDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_water_filter_detail)

        // The extra is required, because the non-null assertion throws if the launching intent did
        // not put "mProductDetail".
        mProductDetail = intent.getParcelableExtra<M_ProductList>("mProductDetail")!!

        initToolbar()

        findViewById<Button>(R.id.btWarranty).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnPhone).setOnClickListener(this)


        // Sends the detail request before the header fields are filled in, and its success
        // callback populates the lower panels.
        onCallServiceRegis(M_GetCustomerProductDetail(mProductDetail.serialno))
        findViewById<TextView>(R.id.tvProductName).text = mProductDetail.productname
        findViewById<TextView>(R.id.tvSerialNo).text = mProductDetail.serialno
        findViewById<TextView>(R.id.tvWarrantyStart).text = mProductDetail.start_warranty
        findViewById<TextView>(R.id.tvWarrantyEnd).text = mProductDetail.expire_warranty

        // The match ignores case because of toUpperCase, so "normal" also shows the green badge. A
        // null status or any other value shows the expired badge in magenta red.
        if(mProductDetail.warranty_status?.toUpperCase() == "NORMAL"){
            findViewById<ImageView>(R.id.ivStatus).setBackgroundResource(R.drawable.icon_warranty)
            findViewById<TextView>(R.id.tvStatus).text = "อยู่ในการรับประกัน"
            findViewById<TextView>(R.id.tvStatus)
                .setTextColor(ContextCompat.getColor(applicationContext, R.color.colorLightGreen))
        }else{
            findViewById<ImageView>(R.id.ivStatus).setBackgroundResource(R.drawable.icon_expire)
            findViewById<TextView>(R.id.tvStatus).text = "สิ้นสุดการรับประกัน"
            findViewById<TextView>(R.id.tvStatus)
                .setTextColor(ContextCompat.getColor(applicationContext, R.color.colorMagentaRed))
        }
    }

    /**
     * The built-in title is hidden so the custom TextView inside the toolbar shows the
     * product-information string, and the back arrow calls previousActivity.
     */
    private fun initToolbar(){
        val toolbar = findViewById<Toolbar>(R.id.layoutTop)
        val tvToolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            previousActivity()
        }
        // The assertion depends on setSupportActionBar having run above, so these two lines must
        // keep their order.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.txt_product_information)
    }

    override fun onClick(v: View?) {
        // The branches compare the clicked view by equality against freshly looked-up views, so a
        // tap on any other view matches no branch and does nothing.
        when(v){
            findViewById<Button>(R.id.btWarranty) -> {
                val intent = Intent(this, ActivityProductWaterFilterWarranty::class.java)
                intent.putExtra("mProductDetail", mProductDetail)
                // Uses REQUEST_CODE_DEFAULT so that onActivityResult can tell this return apart
                // and reload the details.
                startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
            }
            findViewById<ImageButton>(R.id.btnPhone) -> {
                // pProductDetail is assigned only after a detail response with result_code "000",
                // so until that request has succeeded there is no number and the tap does nothing.
                if (::pProductDetail.isInitialized) doPhoneCall(pProductDetail.agent_data.agenttelephone)
            }
        }
    }

    /**
     * Asks for confirmation before dialing. The check for CALL_PHONE permission happens only when
     * "Call" is pressed, not when the dialog opens.
     */
    private fun doPhoneCall(tel : String) {
        runOnUiThread(Runnable {
            val build = AlertDialog.Builder(this@ActivityProductWaterFilterDetail)
            build.setMessage("ต้องการโทรหา $tel")
            build.setNegativeButton("Cancel", null)
            build.setPositiveButton("Call") { di, i ->
                if (ContextCompat.checkSelfPermission(this@ActivityProductWaterFilterDetail,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // If permission is missing, this tap only requests it with code 123 and places
                    // no call, so a later tap is needed to dial.
                    ActivityCompat.requestPermissions(this@ActivityProductWaterFilterDetail, arrayOf(Manifest.permission.CALL_PHONE), 123)
                } else {
                    // ACTION_CALL dials directly without the dialer's own confirmation, and the
                    // number is passed as a tel: URI.
                    startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$tel")))
                }
            }
            val dialog = build.create()
            dialog.show()
        })
    }

    /**
     * Any response whose result_code is not "000" is ignored and leaves the screen as it was,
     * while transport errors are only logged.
     */
    private fun onCallServiceRegis(request: M_GetCustomerProductDetail) {
        val connect = NetworkConnect<CallService>(this@ActivityProductWaterFilterDetail, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        connect.setDialog(false)
        connect.callService(connect.service()!!.reqCustomerProductDetail("YOUR_API_USER", "YOUR_API_SECRET", "YOUR_API_KEY", "GetCustomerProductDetail", request), object : CallBack<P_ProductDetail> {
                override fun onSuccess(call: Call<P_ProductDetail>, response: P_ProductDetail) {
                    if (response.result_code == "000") {
                        pProductDetail = response

                        // Cleared first because onActivityResult can reload the details, and
                        // without this the timeline rows and the filter panel would be added a
                        // second time.
                        findViewById<LinearLayout>(R.id.layoutProductTimeline).removeAllViewsInLayout()
                        findViewById<RelativeLayout>(R.id.layoutWaterFilter).removeAllViewsInLayout()
                        val itemWaterFilter = ItemWaterFilter(this@ActivityProductWaterFilterDetail)
                        itemWaterFilter.setContent(response.product_part_status)
                        findViewById<RelativeLayout>(R.id.layoutWaterFilter).addView(itemWaterFilter)

                        // Adds one ItemProductTimeline row per timeline entry, in the order the
                        // response lists them, and an empty list leaves the layout empty.
                        for (i in 0 until response.product_timeline.size) {
                            val itemProductTimeline = ItemProductTimeline(this@ActivityProductWaterFilterDetail)
                            itemProductTimeline.setContent(response.product_timeline[i])
                            findViewById<LinearLayout>(R.id.layoutProductTimeline).addView(itemProductTimeline)
                        }

                        findViewById<LinearLayout>(R.id.layoutTimeline).removeAllViewsInLayout()
                        findViewById<ProgressBar>(R.id.pbTimeline).progress = response.passed_percent.toInt()

                        // The month scale has equal weights: with max_month 12, the weightSum is
                        // 12 and twelve ItemMonth views of weight 1 each take a twelfth of the
                        // width, labelled by setContent with indexes 0 to 11.
                        findViewById<LinearLayout>(R.id.layoutTimeline).weightSum = response.max_month.toFloat()
                        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                        params.gravity = Gravity.RIGHT
                        for (i in 0 until response.max_month) {
                            val itemMonth = ItemMonth(this@ActivityProductWaterFilterDetail)
                            itemMonth.setContent(i)
                            findViewById<LinearLayout>(R.id.layoutTimeline).addView(itemMonth, params)
                        }

                        findViewById<TextView>(R.id.txtName).text = response.agent_data.agentname
                        findViewById<TextView>(R.id.txtCode).text = "เลขที่สมาชิก ${response.agent_data.agentcode}"
                        findViewById<LinearLayout>(R.id.layoutRating).removeAllViewsInLayout()
                        // Both sizes are overwritten with _10sdp right after construction, so the
                        // MATCH_PARENT arguments have no effect. This one params object is shared
                        // by every star.
                        val paramsImage = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        paramsImage.height = resources.getDimension(R.dimen._10sdp).toInt()
                        paramsImage.width = resources.getDimension(R.dimen._10sdp).toInt()
                        // Draws one star per rating point, so an agentrating of 4 adds four stars
                        // and 0 adds none. The row is cleared first, so a reload does not stack
                        // stars.
                        for (iRating in 0 until response.agent_data.agentrating) {
                            val image = ImageView(applicationContext)
                            Glide.with(applicationContext)
                                    .load(R.drawable.icon_star)
                                    .into(image)
                            (this@ActivityProductWaterFilterDetail).findViewById<LinearLayout>(R.id.layoutRating).addView(image, paramsImage)
                        }

                        // The photo request is skipped when the code is empty, which leaves
                        // whatever image the view already shows.
                        if (response.agent_data.agentcode != "") {
                            onCallService(response.agent_data.agentcode)
                        }
                    }
                }

                override fun onError(call: Call<P_ProductDetail>, t: Throwable) {
                    Log.e("onCallServiceRegis", t.message.toString())
                }
            })
    }

    /**
     * Fetches the agent's photo from the agent endpoint. Failures are silently ignored, and a
     * response without agentimage leaves the current picture in place.
     */
    private fun onCallService(code: String) {
        val connect = NetworkConnect<CallService>(this@ActivityProductWaterFilterDetail, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        connect.callService(connect.service()!!.reqAgentImage(code), object :
                        CallBack<M_AgentImage> {
                    override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                        if (response.agentimage != null) {
                            // Malformed Base64 or bytes that cannot be decoded give null, and
                            // passing null to setImageBitmap clears the image.
                            val bitmap = General.decodeBase64(response.agentimage)
                            findViewById<CircleImageView>(R.id.imgProfile).setImageBitmap(bitmap)
                        }
                    }

                    override fun onError(call: Call<M_AgentImage>, t: Throwable) {
                    }
                })
    }

    /**
     * Reloads only when the warranty screen started with REQUEST_CODE_DEFAULT returns
     * RESULT_REFRESH_PRODUCT. The same serial number is reused, and the header fields set in
     * onCreate are not refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_DEFAULT) {
            if (resultCode == Constant.RESULT_REFRESH_PRODUCT) {
                onCallServiceRegis(M_GetCustomerProductDetail(mProductDetail.serialno))
            }
        }
    }
}
