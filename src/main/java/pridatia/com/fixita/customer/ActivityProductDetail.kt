/*
 * Shows one product that the launching intent passes under the key "mProductDetail". Its name,
 * serial number and warranty dates go straight into the views. The warranty status picks an icon,
 * label and text colour, and the product type picks the page background. onCreate then calls
 * onCallServiceRegis, which asks for the product's service history using the current customer id,
 * product id and serial number. On a "000" result it fills layoutProductTimeline with one
 * ItemProductHistory view per entry.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_product_detail.*

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemProductHistory
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.P_GetListHistory
import pridatia.com.fixita.models.request.M_RequestRegisterProduct

class ActivityProductDetail : FixitCustomerActivity() {

    private lateinit var mProductDetail:M_ProductList
    /**
     * Assigned only inside a successful history response, so reading it before one arrives throws,
     * because it is lateinit.
     */
    private lateinit var mProductHistory:P_GetListHistory
    private lateinit var serialno:String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_product_detail)
        initToolbar()

        // The !! throws if the activity was started without a parcelable under this key, so every
        // caller must supply one.
        mProductDetail = intent.getParcelableExtra("mProductDetail")!!
        serialno = mProductDetail.serialno

        tvProductName.text = mProductDetail.productname
        tvSerialNo.text = mProductDetail.serialno
        tvWarrantyStart.text = mProductDetail.start_warranty
        tvWarrantyEnd.text = mProductDetail.expire_warranty

        // Matching is case-insensitive through toUpperCase, so "normal" and "Normal" both count as
        // under warranty. Any other value, including an empty one, takes the expired branch.
        when(mProductDetail.warranty_status.toUpperCase()){
            "NORMAL"->{
                ivStatus.setBackgroundResource(R.drawable.icon_warranty)
                tvStatus.text = "อยู่ในการรับประกัน"
                tvStatus.setTextColor(ContextCompat.getColor(applicationContext,R.color.colorLightGreen))
            }else->{
            ivStatus.setBackgroundResource(R.drawable.icon_expire)
            tvStatus.text = "สิ้นสุดการรับประกัน"
            tvStatus.setTextColor(ContextCompat.getColor(applicationContext,R.color.colorMagentaRed))
                }
        }

        // The image address is the api base from NetworkConnect.apiUrl followed by the product's
        // image path, joined by plain concatenation, so any separator between them must come from
        // one of the two parts.
        Glide.with(applicationContext).load(NetworkConnect.apiUrl("http://api.service.example/")+mProductDetail.productimage).into(
            ivProduct
        )

        // background colour by product type
        when(mProductDetail.producttype.toUpperCase()){
            "NET" ->{
                // NET and SAT both map to color_sate, and any type not listed here falls through
                // to color_net.
                layoutParent.setBackgroundResource(R.color.color_sate)
            }

            "SAT"->{
                layoutParent.setBackgroundResource(R.color.color_sate)
            }

            "AIR"->{
                layoutParent.setBackgroundResource(R.color.color_air)
            }

            "SOL"->{
                layoutParent.setBackgroundResource(R.color.color_solar)
            }

            "OCS"->{
                layoutParent.setBackgroundResource(R.color.color_ocs)
            }else->{
            layoutParent.setBackgroundResource(R.color.color_net)
        }
        }


        Log.e("ghghghgh",GlobalVar.custId)

        // Runs last so the request is built only after mProductDetail and serialno have been set
        // above.
        onCallServiceRegis()

    }

    private fun onCallServiceRegis(){

        // Targets the production care endpoint through the CallService interface; setDialog(false)
        // is applied before service() and callService are used.
        val networkConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE, CallService::class.java)
        networkConnect.setDialog(false)
        val service = networkConnect.service()!!

        networkConnect.callService(
            service.getListservice(
                M_RequestRegisterProduct(
                    GlobalVar.custId,
                    mProductDetail.productid,
                    serialno
                )
            ),
            object : CallBack<P_GetListHistory> {
                override fun onSuccess(call: Call<P_GetListHistory>, response: P_GetListHistory) {
                    // Any other result code stores nothing in mProductHistory and leaves the
                    // timeline as it was.
                    if (response.result_code == "000") {

                        mProductHistory = response
                        // An empty list leaves the layout as it was; only a non-empty list clears
                        // it first. For example, 3 entries give exactly 3 ItemProductHistory rows
                        // in response order, replacing any earlier rows.
                        if (mProductHistory.ProductScheduleServiceInfos.size > 0) {
                            layoutProductTimeline.removeAllViewsInLayout()
                            for (i in 0 until response.ProductScheduleServiceInfos.size) {
                                val itemProductHistory: ItemProductHistory = ItemProductHistory(this@ActivityProductDetail)
                                itemProductHistory.setContent(response.ProductScheduleServiceInfos[i])
                                layoutProductTimeline.addView(itemProductHistory)
                            }
                        }

                    }
                }

                // Failures are only logged, so the timeline keeps the content it had before the
                // request.
                override fun onError(call: Call<P_GetListHistory>, t: Throwable) {
                    Log.e("onCallServiceRegis",t.message.toString())
                }
            }

        )

    }

    /**
     * Uses the layoutTop toolbar's own title TextView, so the action bar's built-in title is
     * switched off. The back arrow calls previousActivity.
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
        toolbarTitle.text = getString(R.string.txt_product_information)

    }

}
