/*
 * Shows the customer's registered products in a list that can be refreshed and opened.
 * initInstance binds the views, builds the adapter and requests the product list. A successful
 * response replaces dataList and passes it to setActivitesList, which fills the adapter and
 * attaches the click and swipe handlers. Detail and register screens are started with the default
 * request code, and a refresh result from any of them fetches the list again.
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
import retrofit2.Call
import pridatia.com.fixita.adapter.AdapterMyProduct
import pridatia.com.fixita.customer.ActivityProductDetail
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetail
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetailWE2
import pridatia.com.fixita.customer.ActivityRegisterProduct
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.P_ProductList

class FragmentMyProduct : Fragment(),View.OnClickListener {

    private lateinit var rvMyproduct        : RecyclerView
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout
    private lateinit var adapterMyProduct   : AdapterMyProduct
    private lateinit var btnRegisProduct     : Button
    private lateinit var segmented           : SegmentedGroup
    private lateinit var rbnSortWarranty     : RadioButton
    private lateinit var rbnSortProductName  : RadioButton
    /**
     * Set by the segmented control and stored again on every setActivitesList call.
     */
    private var isSortProductName            : Boolean = false
    /**
     * Starts empty and is replaced only when the service returns at least one product.
     */
    private var dataList                    = ArrayList<M_ProductList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_product, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(rootView: View) {
        rvMyproduct         = rootView.findViewById(R.id.rvMyproduct)
        swipeRefreshLayout  = rootView.findViewById(R.id.swipeRefreshLayout)
        btnRegisProduct      = rootView.findViewById(R.id.btnRegisProduct)
        segmented           = rootView.findViewById(R.id.segmented)
        rbnSortWarranty     = rootView.findViewById(R.id.rbnSortWarranty)
        rbnSortProductName  = rootView.findViewById(R.id.rbnSortProductName)

        // The adapter starts with the empty list, so nothing shows until a response arrives.
        // context!! throws if the fragment is not attached.
        adapterMyProduct    = AdapterMyProduct(context!!,dataList)
        btnRegisProduct      .setOnClickListener(this)

        onCallServiceProductList()
        // The listener is registered before check is called so that the initial check reaches
        // onCheckChange.
        segmented.setOnCheckedChangeListener(onCheckChange)
        segmented.check(rbnSortWarranty.id)
    }

    /**
     * The parameter dataList hides the field of the same name. The click and refresh handlers
     * below capture the list passed in. They do not use the field.
     */
    private fun setActivitesList(dataList: ArrayList<M_ProductList>,isSortProductName:Boolean) {
        this.isSortProductName = isSortProductName
        swipeRefreshLayout.isRefreshing = false
        // This runs on every call from the network callback, the sort control and swipe refresh.
        // The same list is handed to addAll each time.
        adapterMyProduct.addAll(dataList)
        rvMyproduct.layoutManager       = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMyproduct.adapter             = adapterMyProduct

        adapterMyProduct.setOnItemClickListener(object : AdapterMyProduct.ClickListener {
            override fun onItemClick(position: Int, v: View) {
                // Matching ignores case, so a type of "pwt" becomes "PWT" and opens the water
                // filter screen. Any type other than PWT or WE2 opens the general detail screen.
                if(dataList[position].producttype.toUpperCase() == "PWT"){
                    val intent = Intent(context, ActivityProductWaterFilterDetail::class.java)
                    intent.putExtra("mProductDetail",dataList[position])
                    startActivityForResult(intent,Constant.REQUEST_CODE_DEFAULT)
                }else if(dataList[position].producttype.toUpperCase() == "WE2"){
                    val intent = Intent(context, ActivityProductWaterFilterDetailWE2::class.java)
                    intent.putExtra("mProductDetail",dataList[position])
                    startActivityForResult(intent,Constant.REQUEST_CODE_DEFAULT)
                }else{
                    val intent = Intent(context, ActivityProductDetail::class.java)
                    intent.putExtra("mProductDetail",dataList[position])
                    // Only the general detail screen also receives the serial number as its own
                    // extra.
                    intent.putExtra("serialno",dataList[position].serialno)
                    startActivityForResult(intent,Constant.REQUEST_CODE_DEFAULT)
                }
            }
        })

        // A swipe reapplies the captured list and the current sort flag without calling the
        // service again.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setActivitesList(dataList,isSortProductName)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            btnRegisProduct -> {
                // This uses the same request code as the detail screens, so a refresh result from
                // registering also reloads the list.
                startActivityForResult(Intent(context, ActivityRegisterProduct::class.java),Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }

    /**
     * Both branches store the chosen flag and rebuild the list from the current dataList field.
     */
    private val onCheckChange = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            R.id.rbnSortProductName -> {
                isSortProductName = true
                setActivitesList(dataList,isSortProductName)
            }
            R.id.rbnSortWarranty -> {
                isSortProductName = false
                setActivitesList(dataList,isSortProductName)
            }
        }
    }

    private fun onCallServiceProductList() {
        // activity!! throws if the fragment is detached when a refresh is requested.
        NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE, CallService::class.java).run {
            callService(service()!!.reqProductList(GlobalVar.custId), object : CallBack<P_ProductList> {
                override fun onSuccess(call: Call<P_ProductList>, response: P_ProductList) {
                    // When the service returns an empty list, the old list and adapter stay as
                    // they are.
                    if(response.ProductWarrantyInfos.size > 0){
                        dataList = response.ProductWarrantyInfos!!
                        setActivitesList(response.ProductWarrantyInfos!!,isSortProductName)
                    }
                }
                // Failures are ignored, so the list keeps its previous contents and no message is
                // shown.
                override fun onError(call: Call<P_ProductList>, t: Throwable) {}
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with the default request code and RESULT_REFRESH_PRODUCT trigger a new
        // fetch. All other results are ignored.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT) {
            when (resultCode) {
                Constant.RESULT_REFRESH_PRODUCT -> {
                    onCallServiceProductList()
                }
            }
        }
    }
}
