/*
 * Shows the customer's registered products, fetched from the product-care service, but only when
 * the first returned record's warranty ended at least one full day ago. onCreateView inflates the
 * layout, and initInstance binds the views, creates the adapter over dataList, starts the request
 * and selects the warranty segment. The success callback stores the response list and hands it to
 * setActivitesList. That method fills the adapter, attaches it to the RecyclerView and opens a
 * detail screen matching each clicked item's product type. Detail and register screens are opened
 * for a result, and a refresh result code triggers a new request.
 */
package pridatia.com.fixita.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest

import info.hoang8f.android.segmented.SegmentedGroup

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call

import pridatia.com.fixita.adapter.AdapterMyProductExprie
import pridatia.com.fixita.customer.ActivityProductDetail
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetail
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetailWE2
import pridatia.com.fixita.customer.ActivityRegisterProduct
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.P_ProductList

class FragmentMyProductExprie : Fragment(), View.OnClickListener {
    private lateinit var adapterMyProduct: AdapterMyProductExprie
    /**
     * Last list received from the service; the segment listener and pull-to-refresh both redisplay
     * this list rather than fetching again.
     */
    private var dataList: ArrayList<M_ProductList> = ArrayList()

    private lateinit var rvMyproduct: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var btnRegisProduct: Button
    private lateinit var segmented: SegmentedGroup
    private lateinit var rbnSortWarranty: RadioButton
    private lateinit var rbnSortProductName: RadioButton
    /**
     * Records which segment is selected; it is set by the segment listener and passed along on
     * each call to setActivitesList.
     */
    private var isSortProductName: Boolean = false;
    /**
     * Maps the checked radio id to the flag and redisplays dataList; any id other than the two
     * sort buttons is ignored.
     */
    private var onCheckChange: RadioGroup.OnCheckedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, i: Int) {
            when (i) {
                R.id.rbnSortProductName -> {
                    isSortProductName=true
                    setActivitesList(dataList,isSortProductName)
                }
                R.id.rbnSortWarranty -> {
                    isSortProductName=false
                    setActivitesList(dataList,isSortProductName)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        val rootView = inflater.inflate(R.layout.fragment_my_product, container, false)
        initInstance(rootView)
        return rootView
    }

    private fun initInstance(rootView: View) {
//        findViewById
        rvMyproduct = rootView.findViewById(R.id.rvMyproduct)
        swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        btnRegisProduct = rootView.findViewById(R.id.btnRegisProduct)
        segmented = rootView.findViewById(R.id.segmented)
        rbnSortWarranty = rootView.findViewById(R.id.rbnSortWarranty)
        rbnSortProductName = rootView.findViewById(R.id.rbnSortProductName)


        //        set adapter
        adapterMyProduct = AdapterMyProductExprie(context!!, dataList)

        //        event click
        btnRegisProduct.setOnClickListener(this)

        //        call service
        onCallServiceProductList()

        // The listener is attached before check so that the selection change made by check passes
        // through it.
        segmented.setOnCheckedChangeListener(onCheckChange)
        segmented.check(rbnSortWarranty.id)
    }





    /**
     * Called on every load, segment change and pull-to-refresh: it stops the refresh spinner,
     * hands the list to the adapter and reinstalls the layout manager, adapter and click and
     * refresh listeners each time.
     */
    private fun setActivitesList(dataList: ArrayList<M_ProductList>, isSortProductName: Boolean) {
        this.isSortProductName=isSortProductName
        swipeRefreshLayout.isRefreshing = false
        adapterMyProduct.addAll(dataList)
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMyproduct.layoutManager = mLayoutManager
        rvMyproduct.adapter = adapterMyProduct
        adapterMyProduct.setOnItemClickListener(object : AdapterMyProductExprie.ClickListener {
            override fun onItemClick(position: Int, view: View?) {
                // Product type is uppercased before comparing, so "pwt" and "PWT" both open the
                // water filter screen, "WE2" opens its own screen and any other type opens the
                // generic detail. The clicked record goes as extra "mProductDetail".
                if (dataList[position].producttype.toUpperCase() == "PWT") {
                    val intent = Intent(context, ActivityProductWaterFilterDetail::class.java)
                    intent.putExtra("mProductDetail", dataList[position])
                    startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
                } else if (dataList[position].producttype.toUpperCase() == "WE2") {
                    val intent = Intent(context, ActivityProductWaterFilterDetailWE2::class.java)
                    intent.putExtra("mProductDetail", dataList[position])
                    startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
                } else {
                    val intent = Intent(context, ActivityProductDetail::class.java)
                    intent.putExtra("mProductDetail", dataList[position])
                    startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
                }
            }
        })
        // Pull-to-refresh reuses the in-memory list; it does not call the service again.
        swipeRefreshLayout.setOnRefreshListener {
            setActivitesList(dataList,isSortProductName)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            btnRegisProduct -> {
                startActivityForResult(Intent(context, ActivityRegisterProduct::class.java), Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }

    private fun onCallServiceProductList() {
        // activity!! and service()!! throw if the fragment is detached or no service is returned.
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE, CallService::class.java)
        connect.callService(connect.service()!!.reqProductList(GlobalVar.custId), object : CallBack<P_ProductList> {

            override fun onSuccess(call: Call<P_ProductList>, response: P_ProductList) {
                // Only the first record's expire_warranty is tested. Expiry 1.5 days ago gives
                // ceil(-1.5) = -1, so the list is shown; expiry 0.5 days ago gives ceil(-0.5) = 0,
                // so nothing changes. An empty response is also ignored.
                if (response.ProductWarrantyInfos.size > 0 && printDaysBetweenTwoDates(response.ProductWarrantyInfos.get(0).expire_warranty)<0) {
                    dataList = response.ProductWarrantyInfos
                    setActivitesList(response.ProductWarrantyInfos,isSortProductName)
                }
            }

            override fun onError(call: Call<P_ProductList>, t: Throwable) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is refetched only when a screen opened with REQUEST_CODE_DEFAULT returns
        // RESULT_REFRESH_PRODUCT; other results leave it as it is.
        if ((requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_REFRESH_PRODUCT)) onCallServiceProductList()
    }

    /**
     * Returns whole days from now until endDate, rounded up, and negative once endDate has passed.
     * endDate must match dd/MM/yyyy HH:mm:ss, otherwise parse throws ParseException.
     */
    fun printDaysBetweenTwoDates(endDate: String): Int {
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
        val date_now = Date()
        // Formatting now and parsing it back drops the milliseconds, so both times have the same
        // second precision.
        val str_date_now = formatter.format(date_now) // date to string



        //Dates to compare
        val CurrentDate = str_date_now
        val FinalDate = endDate
        var date_now_time: Date?
        var date_warranty: Date?

        val dates = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)

        //Setting dates
        date_warranty = dates.parse(FinalDate)
        val date1 = date_warranty!!.time

        date_now_time = dates.parse(CurrentDate)
        val date2 = date_now_time!!.time

        //Comparing dates
        val numberOfDays = getNumberOfDaysBetweenDates(date2, date1)
        return numberOfDays
    }

    private fun getNumberOfDaysBetweenDates(date2: Long, date1: Long): Int {
        // Positive when endDate is later than now. For example, 36 hours ahead gives 1.5, which
        // ceil rounds to 2.
        val difference = date1 - date2
        return Math.ceil(difference / (1000.0 * 60 * 60 * 24)).toInt()
    }
}
