/*
 * Shows the state of five filters at once, each as a picture. setContent reads the five status
 * fields of a part-status model and sets a background on the matching image. Each filter position
 * has its own picture set, and within a set status 1 and 2 pick the first two pictures and any
 * other status picks the third. No state is kept between calls, so calling setContent again simply
 * overwrites all five pictures.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ProductPartStatus

/**
 * The Activity is used only as the view's Context and is not stored.
 */
class ItemWaterFilter(activity: Activity) : LinearLayout(activity) {

    init {
        init()
    }

    private fun init() {
        // Inflating with a null root drops the layout root's params, so the MATCH_PARENT params
        // passed to addView decide its size.
        val view = LayoutInflater.from(context).inflate(R.layout.item_water_filter, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setContent(product_part_status: M_ProductPartStatus) {
        // A status of 0, 3 or any value other than 1 or 2 falls to the third picture of the set.
        if (product_part_status.filter1_status == 1) {
            findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.img_safety_01_stat01)
        } else if (product_part_status.filter1_status == 2) {
            findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.img_safety_01_stat02)
        } else {
            findViewById<ImageView>(R.id.ivFilter1Status).setBackgroundResource(R.drawable.img_safety_01_stat03)
        }

        // The second filter reuses the first filter's picture set, so filters 1 and 2 look the
        // same for the same status.
        if (product_part_status.filter2_status == 1) {
            findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.img_safety_01_stat01)
        } else if (product_part_status.filter2_status == 2) {
            findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.img_safety_01_stat02)
        } else {
            findViewById<ImageView>(R.id.ivFilter2Status).setBackgroundResource(R.drawable.img_safety_01_stat03)
        }

        if (product_part_status.filter3_status == 1) {
            findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.img_safety_03_stat01)
        } else if (product_part_status.filter3_status == 2) {
            findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.img_safety_03_stat02)
        } else {
            findViewById<ImageView>(R.id.ivFilter3Status).setBackgroundResource(R.drawable.img_safety_03_stat03)
        }

        // Filters 3, 4 and 5 each use their own picture set, matching the sets the warranty rows
        // show for the same positions.
        if (product_part_status.filter4_status == 1) {
            findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.img_safety_04_stat01)
        } else if (product_part_status.filter4_status == 2) {
            findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.img_safety_04_stat02)
        } else {
            findViewById<ImageView>(R.id.ivFilter4Status).setBackgroundResource(R.drawable.img_safety_04_stat03)
        }

        if (product_part_status.filter5_status == 1) {
            findViewById<ImageView>(R.id.ivFilter5Status).setBackgroundResource(R.drawable.img_safety_05_stat01)
        } else if (product_part_status.filter5_status == 2) {
            findViewById<ImageView>(R.id.ivFilter5Status).setBackgroundResource(R.drawable.img_safety_05_stat02)
        } else {
            findViewById<ImageView>(R.id.ivFilter5Status).setBackgroundResource(R.drawable.img_safety_05_stat03)
        }
    }
}
