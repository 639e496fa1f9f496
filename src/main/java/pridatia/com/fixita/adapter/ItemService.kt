/*
 * Shows one service as a clickable row with its name and remark. Tapping it starts
 * ActivityCallJobStep3 for a result, passing the job type and location given at construction and
 * the service set by setContent.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.pridatia.helper.Constant
import pridatia.com.fixita.customer.ActivityCallJobStep3
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ServiceList

/**
 * The job type and location are not used by the row itself; they are only forwarded to the next
 * screen.
 */
class ItemService(private val activity: Activity, private var jobtype: String,
                                    private val latLng: LatLng) : LinearLayout(activity), View.OnClickListener {
    /**
     * Read by onClick, so setContent must run before the row is tapped or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var mServiceList: M_ServiceList

    init {
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_service, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The listener is on the whole row container, so a tap anywhere on it starts the next
        // step.
        findViewById<LinearLayout>(R.id.layoutParent).setOnClickListener(this)
    }

    fun setContent(mServiceList: M_ServiceList) {
        this.mServiceList = mServiceList
        findViewById<TextView>(R.id.tvServiceName).text = mServiceList.servicename
        findViewById<TextView>(R.id.tvServiceRemark).text = mServiceList.serviceremark
    }

    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.layoutParent)) {
            val intent = Intent(activity, ActivityCallJobStep3::class.java)
            intent.putExtra("jobtype", jobtype)
            // LatLng is Parcelable, which lets it travel as an intent extra.
            intent.putExtra("latLng", latLng)
            intent.putExtra("mServiceList", mServiceList)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        }
    }
}
