/*
 * Shows a scanned product's details and lets the customer register it. onCreate reads the product
 * model and serial number from the launching Intent. It fills in the name, serial, status and
 * image, tints the background by product type, and shows the PPM selector only for some types. The
 * register button checks ppm for PWT and WE2 products, asks for confirmation, then sends one of
 * two registration requests. A success code opens the success screen, and a refresh result coming
 * back from a child screen closes this one with the same result.
 */
package pridatia.com.fixita.customer

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.DialogCreate
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.customview.DialogSelectPPm
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductFromSN
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestRegisterProduct
import pridatia.com.fixita.models.request.M_RequestRegisterProductWaterFilter

/**
 * The activity is its own click listener for the rule link, the register button and the PPM
 * button, so onClick must tell them apart by view identity.
 */
class ActivityRegisterProductDetail : FixitCustomerActivity(), View.OnClickListener {

    private val TAG : String = "ActivityRegisterProductDetail"
    /**
     * Required extra: the !! in onCreate throws if the Intent lacks it, so the screen cannot open
     * without a product.
     */
    private lateinit var mProductInfo: M_ProductFromSN

    private lateinit var serialNo : String
    /**
     * Stays null until the PPM dialog has been dismissed at least once, and after that holds the
     * dialog's value, which may be empty. onClick treats null and empty as two different errors.
     */
    private var ppm: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regis_product_detail)

        mProductInfo = intent.getParcelableExtra<M_ProductFromSN>("mProductInfo")!!
        // The serial shown and sent in both requests comes from this extra, not from mProductInfo.
        serialNo = intent.getStringExtra("serialNo")!!
        initToolbar()
        findViewById<LinearLayout>(R.id.layoutRule).setOnClickListener(this)
        findViewById<Button>(R.id.btnRegisProduct).setOnClickListener(this)
        findViewById<Button>(R.id.btInputPPM).setOnClickListener(this)

        Log.e("dddddd",mProductInfo.producttype)
        findViewById<TextView>(R.id.tvProductName).text = mProductInfo.productname
        findViewById<TextView>(R.id.tvSerialNo).text = serialNo

        // The status check upper-cases first, so "ok" and "OK" both count. Any other value hides
        // the register button, so onClick's register branch can only run for OK serials.
        if(mProductInfo.serialstatus.toUpperCase() == "OK" ) {
            findViewById<TextView>(R.id.tvStatus).text = getString(R.string.txt_ready_for_registration)
            findViewById<TextView>(R.id.tvStatus).setTextColor(resources.getColor(R.color.green_light))
            findViewById<Button>(R.id.btnRegisProduct).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvStatus).text = getString(R.string.txt_no_ready_for_registration)
            findViewById<TextView>(R.id.tvStatus).setTextColor(Color.RED)
            findViewById<Button>(R.id.btnRegisProduct).visibility = View.GONE
        }
        Glide.with(applicationContext).load(NetworkConnect.apiUrl("http://images.provider.example/")+mProductInfo.productimage).into(findViewById<ImageView>(R.id.ivProduct))

        // Product type picks the background colour. NET and SAT share color_sate, and any unlisted
        // type, including PWT and WE2, falls through to color_net.
        when(mProductInfo.producttype.toUpperCase()) {
            "NET" -> {
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_sate)

            }
            "SAT" ->{
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_sate)
            }
            "AIR" ->{
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_air)
            }
            "SOL" ->{
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_solar)
            }
            "OCS" ->{
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_ocs)
            }
            else ->{
                findViewById<RelativeLayout>(R.id.layoutParent).setBackgroundResource(R.color.color_net)

            }
        }

        // The PPM selector is shown for PWT products and for WE2 products that are ready for registration
        if(!(mProductInfo.producttype.toUpperCase() == "PWT" || mProductInfo.producttype.toUpperCase() == "WE2" && mProductInfo.serialstatus.toUpperCase() == "OK"))
        {
            // Because && binds tighter than ||, a PWT product shows the selector whatever its
            // status. For example, WE2 with status "FAIL" hides it, while PWT with "FAIL" shows
            // it.
            findViewById<LinearLayout>(R.id.layoutSelectPPM).visibility = View.GONE

        }else{
            findViewById<LinearLayout>(R.id.layoutSelectPPM).visibility = View.VISIBLE
        }

    }


    /**
     * Replaces the default title with a custom TextView inside the toolbar. setSupportActionBar
     * must run before supportActionBar is read, or the !! below throws.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.layoutTop)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                previousActivity()
            }
        })
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.txt_register_product)
    }
    override fun onClick(v: View?) {
        if (v ==  findViewById<LinearLayout>(R.id.layoutRule)) {

            nextActivity(Intent(applicationContext, ActivityRegisterProductRule::class.java), Constant.REQUEST_CODE_DEFAULT)

        }
        else if (v == findViewById<Button>(R.id.btnRegisProduct)) {


            // PWT and WE2 need a ppm before confirmation. Null means the dialog was never
            // dismissed, empty means it returned an empty value, and only a non-empty value
            // reaches the confirmation dialog.
            if (mProductInfo.producttype.toUpperCase() == "PWT" || mProductInfo.producttype.toUpperCase() == "WE2") {
                if (ppm == null) {
                    doShowError(resources.getString(R.string.txt_alert_fill_ppm))
                } else if (ppm == "") {
                    doShowError(resources.getString(R.string.txt_over_ppm))
                } else {

                    DialogCreate.Alert2Button(this, "คุณได้อ่านและยอมรับเงื่อนไขทั้งหมดก่อนการลงทะเบียนแล้ว", "ไม่ยอมรับ", "ยอมรับ", DialogInterface.OnClickListener { _, _ -> } ,  object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // The type check is repeated inside the listener. In this branch it is
                            // always true, so the water-filter request is built with the ppm
                            // already checked as non-empty, and ppm!! cannot throw here.
                            if (mProductInfo.producttype.toUpperCase() == "PWT" || mProductInfo.producttype.toUpperCase() == "WE2")
                                onCallServiceRegisterProduct(M_RequestRegisterProductWaterFilter(GlobalVar.custId,mProductInfo.productid,serialNo, ppm!!))
                            else
                                onCallService()
                        }
                    })
                }
            } else {
                // Other types skip ppm checks. After confirmation they always go through
                // onCallService, because the inner type check is false in this branch.
                DialogCreate.Alert2Button(this, "คุณได้อ่านและยอมรับเงื่อนไขทั้งหมดก่อนการลงทะเบียนแล้ว", "ไม่ยอมรับ", "ยอมรับ", DialogInterface.OnClickListener { _, _ -> } ,  object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (mProductInfo.producttype.toUpperCase() == "PWT" || mProductInfo.producttype.toUpperCase() == "WE2")
                            onCallServiceRegisterProduct(M_RequestRegisterProductWaterFilter(GlobalVar.custId,mProductInfo.productid,serialNo, ppm!!))
                        else
                            onCallService()
                    }
                })
            }

        }
        else if (v == findViewById<Button>(R.id.btInputPPM)) {
            // Passes the current ppm so the dialog can start from it. The value is read back only
            // on dismiss, so any dismissal overwrites ppm with whatever getPPM returns.
            val dialog = DialogSelectPPm(this, ppm)
            dialog.show()
            dialog.setOnDismissListener {
                ppm = dialog.getPPM()
                // Uses the nullable String equals, so a null ppm compares unequal to "" and paints
                // the button blue, even though the register branch would still report the fill-ppm
                // error.
                if (ppm.equals("", ignoreCase = true)) {
                    findViewById<Button>(R.id.btInputPPM).setBackgroundResource(R.drawable.bg_red_corner_color_red)
                } else {
                    findViewById<Button>(R.id.btInputPPM).setBackgroundResource(R.drawable.bg_blue_corner_color_blue)
                }
                findViewById<Button>(R.id.btInputPPM).text = dialog.getButtonText()
            }
        }
    }

    /**
     * Sends the basic registration (customer id, product id, serial) to ENDPOINT_PRODUCTION_CARE
     * with the connection's dialog turned off. Result code "000" opens the success screen, and any
     * other code shows result_desc in a toast. A transport error shows the not-connected message
     * through doShowError.
     */
    private fun onCallService(){
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE, CallService::class.java)
        connect.setDialog(false)
        val service = connect.service()!!
        connect.callService(service.regRegisterProduct(M_RequestRegisterProduct(GlobalVar.custId, mProductInfo.productid,serialNo)), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
               if(response.result_code == "000")
               {
                   nextActivity(Intent(applicationContext,ActivityRegisterProductSuccess::class.java), Constant.REQUEST_CODE_DEFAULT)
               }else{
                   Toast.makeText(applicationContext,response.result_desc,Toast.LENGTH_SHORT).show()
               }
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {
                doShowError(getString(R.string.text_dialog_notconnect))
            }

        })

    }

    /**
     * Water-filter variant: it posts to ENDPOINT_PRODUCTION_CARE2 with the header credentials from
     * Constant, the action name "RegisterProduct" and the request carrying ppm. Success handling
     * matches onCallService, while onError here only writes the throwable's message to the log.
     */
    private fun onCallServiceRegisterProduct(mRequestRegisterProductWaterFilter: M_RequestRegisterProductWaterFilter) {
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        connect.setDialog(false)
        val service = connect.service()!!
        connect.callService(service.reqRegisterProduct(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY, "RegisterProduct",  mRequestRegisterProductWaterFilter), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                Log.e("onCallService",response.result_desc)
                if (response.result_code == "000")
                    nextActivity(Intent(applicationContext, ActivityRegisterProductSuccess::class.java), Constant.REQUEST_CODE_DEFAULT)
                else
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {
                Log.e("onCallService",t.message.toString())
            }

        })

    }
    /**
     * The rule screen and the success screen are both opened with REQUEST_CODE_DEFAULT, so
     * RESULT_REFRESH_PRODUCT from either closes this screen and passes the same code back to its
     * caller. Any other result leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_REFRESH_PRODUCT) {
            previousActivity(Constant.RESULT_REFRESH_PRODUCT)
        }
    }

}
