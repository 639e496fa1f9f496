/*
 * Builds one entry of a product timeline from an M_ProductTimeline. The view inflates
 * item_product_timeline into itself once, and setContent fills in the date parts, title and
 * description.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.helper.DateUtil
import pridatia.com.fixita.models.receive.M_ProductTimeline

class ItemProductTimeline(private val activity: Activity) : LinearLayout(activity) {
    init {
        init()
    }

    private fun init() {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_product_timeline, null)
        val layoutparams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(view, layoutparams)
    }

    fun setContent(mProductTimeline: M_ProductTimeline) {
        // All three DateUtil calls receive the same full date string, so splitting it into day,
        // month and year is left to DateUtil; only the month text is upper-cased here.
        findViewById<TextView>(R.id.txtDay).text = DateUtil.getDayByEgg(mProductTimeline.date)
        findViewById<TextView>(R.id.txtMonth).text = DateUtil.getTextMonthByEgg(mProductTimeline.date).toUpperCase()
        findViewById<TextView>(R.id.txtYear).text = DateUtil.getYearByEgg(mProductTimeline.date)
        findViewById<TextView>(R.id.tvTitle).text = mProductTimeline.title
        findViewById<TextView>(R.id.tvDesc).text = mProductTimeline.description
    }
}
