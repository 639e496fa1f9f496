/*
 * Shows the detail screen for a customer's water filter product, filling the warranty fields from
 * the product passed in the intent and then asking a service for the full product detail. A
 * response with result code "000" is stored in pProductDetail and used to rebuild the filter
 * panel, the product timeline, the month columns, the agent name and code, and the rating stars.
 * If the response carries an agent code, a second request fetches that agent's picture. The
 * warranty button opens another screen for a result, and a refresh result runs the detail request
 * again. The phone button needs a stored response.
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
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

import java.util.logging.Logger

import kotlinx.android.synthetic.main.activity_product_water_filter_detail.*

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemMonth
import pridatia.com.fixita.adapter.ItemProductTimeline
import pridatia.com.fixita.adapter.ItemWaterFilterWE2
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.P_ProductDetail
import pridatia.com.fixita.models.request.M_GetCustomerProductDetail

/**
 * Acts as its own click listener for the warranty and phone buttons, telling them apart by
 * comparing the clicked view with each button.
 */
class ActivityProductWaterFilterDetailWE2 : FixitCustomerActivity(), View.OnClickListener {

    /**
     * The product handed over in the intent under "mProductDetail"; its serial number keys every
     * detail request, including the reload after the warranty screen.
     */
    private lateinit var mProductDetail: M_ProductList
    /**
     * The latest response with result code "000". Other codes leave it unset, or holding the
     * previous response on a reload.
     */
    private lateinit var pProductDetail: P_ProductDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_water_filter_detail)

        // The non-null assertion makes the screen throw at start if the caller did not put a
        // product under this key.
        mProductDetail = intent.getParcelableExtra<M_ProductList>("mProductDetail")!!
        initToolbar()

        btWarranty.setOnClickListener(this)
        btnPhone.setOnClickListener(this)

        Logger.getLogger(ActivityProductWaterFilterDetailWE2::class.java.name).warning("Hello" + mProductDetail.serialno)
        // Starts the network request before the static fields below are filled; its results land
        // later in onSuccess.
        onCallServiceRegis(M_GetCustomerProductDetail(mProductDetail.serialno))
        tvProductName.setText(mProductDetail.productname)
        tvSerialNo.setText(mProductDetail.serialno)
        tvWarrantyStart.setText(mProductDetail.start_warranty)
        tvWarrantyEnd.setText(mProductDetail.expire_warranty)

        // Upper-casing makes the check case-insensitive, so "normal" also counts as under
        // warranty. Any other value, including an empty one, shows the expired icon, the text
        // "warranty ended" and the red colour.
        if (mProductDetail.warranty_status.toUpperCase() == "NORMAL") {
            ivStatus.setBackgroundResource(R.drawable.icon_warranty)
            tvStatus.setText("อยู่ในการรับประกัน")
            tvStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorLightGreen))
        } else {
            ivStatus.setBackgroundResource(R.drawable.icon_expire)
            tvStatus.setText("สิ้นสุดการรับประกัน")
            tvStatus.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorMagentaRed))
        }
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.layoutTop)
        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                previousActivity()
            }
        })
        // Hides the action bar's own title so only the custom toolbar_title text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_title.text = getString(R.string.txt_product_information)
    }

    override fun onClick(v: View?) {
        if (v == btWarranty) {
            val intent = Intent(this, ActivityProductWaterFilterWarrantyWE2::class.java)
            intent.putExtra("mProductDetail", mProductDetail)
            // The request code is matched in onActivityResult, where a refresh result triggers a
            // reload.
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        } else if (v == btnPhone) {
            // Until a detail response has set pProductDetail there is no number, and the tap does nothing.
            if (::pProductDetail.isInitialized) doPhoneCall(pProductDetail.agent_data.agenttelephone)
        }
    }

    private fun doPhoneCall(phone: String) {
        // onClick already runs on the UI thread, so runOnUiThread executes the block at once
        // rather than posting it.
        runOnUiThread {
            val dialog = AlertDialog.Builder(this)
            dialog.setMessage("ต้องการโทรหา " + phone)
            dialog.setNegativeButton("Cancel", null)
            dialog.setPositiveButton("Call") { _: DialogInterface, _: Int ->

                // Ask for the call permission first; the call is only placed once it is granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 123)
                } else {
                    // ACTION_CALL dials directly without opening the dialer first, which is why
                    // the CALL_PHONE check above is needed.
                    startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:" + phone)))
                }
            }
            val alert = dialog.create()
            alert.show()
        }
    }

    private fun onCallServiceRegis(request: M_GetCustomerProductDetail) {
        val tag: String = "YOUR_APP_ID"
        val org: String = "YOUR_ORG_KEY"
        val acckey: String = "YOUR_ACCESS_KEY"
        val wsmethod: String = "GetCustomerProductDetail"

        // Each call builds a new connection object for the production care endpoint; nothing is
        // kept between requests.
        val networkConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        networkConnect.setDialog(false)
        val service = networkConnect.service()!!
        networkConnect.callService(service.reqCustomerProductDetail(tag, org, acckey, wsmethod, request), object : CallBack<P_ProductDetail> {

            override fun onSuccess(call: Call<P_ProductDetail>, response: P_ProductDetail) {
                // Any other result code is dropped silently: the screen keeps whatever it showed
                // before and no agent image is requested.
                if (response.result_code.equals("000")) {
                    pProductDetail = response

                    // The timeline list and the filter panel are cleared before they are refilled,
                    // so a reload after returning from the warranty screen does not stack a second copy.
                    layoutProductTimeline.removeAllViewsInLayout()
                    layoutWaterFilter.removeAllViewsInLayout()
                    // The filter panel holds a single view built from the part status list.
                    val itemWaterFilterWE2 = ItemWaterFilterWE2(this@ActivityProductWaterFilterDetailWE2)
                    itemWaterFilterWE2.setContent(response.product_part_status)
                    layoutWaterFilter.addView(itemWaterFilterWE2)
                    for (i in response.product_timeline.indices) {
                        val itemProductTimeline = ItemProductTimeline(this@ActivityProductWaterFilterDetailWE2)
                        itemProductTimeline.setContent(response.product_timeline.get(i))
                        layoutProductTimeline.addView(itemProductTimeline)
                    }

                    // One equally weighted column per month on the timeline
                    layoutTimeline.removeAllViewsInLayout()
                    Log.d("TAG", " ${response.passed_percent.toInt()}")
                    pbTimeline.setProgress(response.passed_percent.toInt())
                    // Each month column has zero width and weight 1, so with max_month 12 the
                    // weight sum is 12 and each column gets one twelfth of the row. With max_month
                    // 0 the loop adds no columns.
                    layoutTimeline.weightSum = response.max_month.toFloat()
                    val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    // One LayoutParams object is shared by all month views, so each label sits at
                    // the right edge of its column.
                    params.gravity = Gravity.RIGHT
                    for (i in 0 until response.max_month) {
                        val itemMonth = ItemMonth(this@ActivityProductWaterFilterDetailWE2)
                        // Months are passed as zero-based indices, 0 up to max_month minus 1.
                        itemMonth.setContent(i)
                        layoutTimeline.addView(itemMonth, params)
                    }

                    txtName.text = response.agent_data.agentname
                    txtCode.text = "เลขที่สมาชิก " + response.agent_data.agentcode
                    // Clearing the stars first keeps a reload from adding a second row of stars. A
                    // rating of 0 or less adds none.
                    layoutRating.removeAllViewsInLayout()
                    val paramsImage = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // The MATCH_PARENT values set above are replaced, so every star is a fixed
                    // square of the _10sdp size.
                    paramsImage.height = resources.getDimension(R.dimen._10sdp).toInt()
                    paramsImage.width = resources.getDimension(R.dimen._10sdp).toInt()
                    // One star icon per rating point
                    for (i in 0 until response.agent_data.agentrating) {
                        val imgRating: ImageView = ImageView(applicationContext)
                        Glide.with(applicationContext).load(R.drawable.icon_star).into(imgRating)
                        layoutRating.addView(imgRating, paramsImage)
                    }
                    if (response.agent_data.agentcode != "") {
                        // The image request is chained here, so it only runs after a detail
                        // response with result code "000" and a non-empty agent code.
                        onCallService(response.agent_data.agentcode)
                    }
                }
            }

            override fun onError(call: Call<P_ProductDetail>, t: Throwable) {
                // Failures are only logged. The fields keep their earlier values, and the phone
                // button stays inactive if no response has arrived yet.
                Log.e("onCallServiceRegis", t.message.toString())
            }
        })
    }

    private fun onCallService(agentcode: String) {
        val networkConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        val service = networkConnect.service()!!
        networkConnect.callService(service.reqAgentImage(agentcode), object : CallBack<M_AgentImage> {
            override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                // The agent image arrives as a Base64 encoded string
                if (response.agentimage != null) {
                    // The image is decoded with the default Base64 flags before it is turned into
                    // a bitmap. Malformed Base64 or bytes that are no image give a null bitmap,
                    // which clears the image.
                    val decodeBitmap: Bitmap? = General.decodeBase64(response.agentimage)
                    // The new bitmap replaces whatever picture imgProfile showed before.
                    imgProfile.setImageBitmap(decodeBitmap)
                }
            }

            // Errors on the image request are ignored, leaving the current profile picture in
            // place.
            override fun onError(call: Call<M_AgentImage>, t: Throwable) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match: returning from the warranty screen with any other result leaves
        // the screen as it is.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_REFRESH_PRODUCT) {
            onCallServiceRegis(M_GetCustomerProductDetail(mProductDetail.serialno))
        }
    }

}
