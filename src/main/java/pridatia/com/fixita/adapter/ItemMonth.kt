/*
 * A small view that inflates item_month into itself and shows a month number in tvMonth.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import pridatia.com.fixita.customer.R

class ItemMonth(activity: Activity) : LinearLayout(activity) {
    init {
        init()
    }

    private fun init() {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_month, null)
        val layoutparams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(view, layoutparams)
    }

    fun setContent(month: Int) {
        // The month is taken as zero-based, so 0 shows "1" and 11 shows "12".
        findViewById<TextView>(R.id.tvMonth).text = (month + 1).toString()
    }
}
