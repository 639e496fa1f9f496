/*
 * A LinearLayout that inflates item_water_filter_we2 and shows a status icon for each of four
 * filters. The init block inflates the layout once and adds it as a child that fills this view.
 * setContent must come after construction, because its findViewById lookups only find the
 * ImageViews inside that inflated child.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ProductPartStatus

class ItemWaterFilterWE2(activity: Activity) : LinearLayout(activity) {

    init {
        init()
    }

    private fun init() {
        val inflater = LayoutInflater.from(context)
        // The null root means the inflated layout's own root size attributes are ignored, so the
        // LayoutParams passed to addView below decide the size.
        val v = inflater.inflate(R.layout.item_water_filter_we2, null)
        addView(v, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Maps each filterN_status to one of three backgrounds for ivFilterNStatus: 1 gives we2_01_N,
     * 2 gives we2_02_N, and any other value gives we2_03_N. For example, filter3_status = 2 sets
     * ivFilter3Status to we2_02_3, and filter1_status = 0 sets ivFilter1Status to we2_03_1. Each
     * call replaces the previous backgrounds.
     */
    fun setContent(product_part_status: M_ProductPartStatus) {
        product_part_status.apply {
            // Filter 1
            if (filter1_status == 1) {
                findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.we2_01_1)
            } else if (filter1_status == 2) {
                findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.we2_02_1)
            } else {
                findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.we2_03_1)
            }

            // Filter 2
            if (filter2_status == 1) {
                findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.we2_01_2)
            } else if (filter2_status == 2) {
                findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.we2_02_2)
            } else {
                findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.we2_03_2)
            }

            // Filter 3
            if (filter3_status == 1) {
                findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.we2_01_3)
            } else if (filter3_status == 2) {
                findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.we2_02_3)
            } else {
                findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.we2_03_3)
            }

            // Filter 4
            if (filter4_status == 1) {
                findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.we2_01_4)
            } else if (filter4_status == 2) {
                findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.we2_02_4)
            } else {
                findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.we2_03_4)
            }
        }
    }

}
