/*
 * Builds one entry of a product's service-history timeline from a ProductScheduleServiceInfo. The
 * view inflates item_history_timeline into itself once, and setContent fills in the day, month,
 * year, title and detail. The date parts are cut from sv_date and passed to DateUtil for display.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.text.SimpleDateFormat

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.helper.DateUtil
import pridatia.com.fixita.models.receive.ProductScheduleServiceInfo

class ItemProductHistory(private val activity: Activity) : LinearLayout(activity) {
    init {
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_history_timeline, null)
        val layoutparams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(view, layoutparams)
    }

    /**
     * sv_date must be non-null and match dd/MM/yyyy HH:mm:ss, or parse throws.
     */
    fun setContent(serviceInfo: ProductScheduleServiceInfo) {
        val mDateString = serviceInfo.sv_date
        val dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        val monthYearFormat = SimpleDateFormat("MMM yyyy")
        val date = dateTimeFormat.parse(mDateString)
        // The day comes from the raw text: splitting on "/" leaves the two-digit day as the first
        // element.
        val mDaySplit = mDateString.split("/")
        // Reformatting to "MMM yyyy" and splitting on the space puts the month abbreviation at
        // index 0 and the four-digit year at index 1. The abbreviation follows the default locale.
        val mMonthYear = monthYearFormat.format(date).split(" ")

        findViewById<TextView>(R.id.txtDay).text = DateUtil.getDayByEgg(mDaySplit[0])
        findViewById<TextView>(R.id.txtMonth).text = DateUtil.getTextMonthByEgg(mMonthYear[0]).toUpperCase()
        findViewById<TextView>(R.id.txtYear).text = DateUtil.getYearByEgg(mMonthYear[1])
        findViewById<TextView>(R.id.tvTitle).text = serviceInfo.sv_title
        findViewById<TextView>(R.id.tvDesc).text = serviceInfo.sv_detail
    }
}
