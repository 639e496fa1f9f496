/*
 * Lists the warranty of every filter part of one water filter. onCreate takes the M_ProductList
 * from the intent and then requests the part details from the CARE2 endpoint, keyed by the
 * product's serial number. Each part in the answer becomes one row made by createPartView, which a
 * subclass may override to use its own row type. A RESULT_REFRESH_PRODUCT returned from a screen
 * started here is passed straight back to the product detail.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.adapter.ItemProductWaterFilterWarranty
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.M_ProductPartWarranty
import pridatia.com.fixita.models.receive.P_ProductPartDetail
import pridatia.com.fixita.models.request.M_GetCustomerProductDetail

/**
 * The warranty of each filter part of a water filter (PWT), one row per part. A part changed from
 * its row sends RESULT_REFRESH_PRODUCT back to the product detail.
 */
open class ActivityProductWaterFilterWarranty : FixitCustomerActivity() {

    /**
     * Set in onCreate before the request is sent; both the toolbar title and the request's serial
     * number come from it.
     */
    private lateinit var mProductDetail: M_ProductList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_water_filter_warranty)
        // The screen cannot run without the "mProductDetail" extra; when it is missing, the !!
        // throws.
        mProductDetail = intent.getParcelableExtra("mProductDetail")!!
        setUpToolbar(mProductDetail.productname)
        onCallServicePartDetail()
    }

    /**
     * The row of one part; index counts the parts from 1.
     */
    protected open fun createPartView(part: M_ProductPartWarranty, index: Int): View {
        val item = ItemProductWaterFilterWarranty(this)
        item.setContent(part, index)
        return item
    }

    private fun onCallServicePartDetail() {
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        val service = connect.service()!!
        // This endpoint takes the header credentials from Constant and names the operation as a
        // string, unlike the customer endpoint's calls.
        connect.callService(service.reqCustomerProductPartDetail(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY,
                "GetCustomerProductPartDetail", M_GetCustomerProductDetail(mProductDetail.serialno)), object : CallBack<P_ProductPartDetail> {
            override fun onSuccess(call: Call<P_ProductPartDetail>, response: P_ProductPartDetail) {
                if (response.result_code == "000") {
                    val layoutPart = findViewById<LinearLayout>(R.id.layoutPart)
                    // Clearing the container first means a repeated answer replaces the rows
                    // instead of adding a second set.
                    layoutPart.removeAllViews()
                    for (i in response.product_part_warranty.indices) {
                        // Rows are numbered from 1: the third part in the list, at i = 2, is shown
                        // as 3.
                        layoutPart.addView(createPartView(response.product_part_warranty[i], i + 1))
                    }
                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<P_ProductPartDetail>, t: Throwable) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A part changed from a row reports RESULT_REFRESH_PRODUCT, and this screen then closes
        // with the same code so the product detail reloads.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_REFRESH_PRODUCT) {
            previousActivity(Constant.RESULT_REFRESH_PRODUCT)
        }
    }
}
