/*
 * Shows one filter part's warranty as a row. The caller builds it with an Activity and then calls
 * setContent with the part model and a slot index. That call fills in the name, expiry text,
 * progress bar and month timeline, and chooses the filter picture. The index picks the picture set
 * and its size, while the part's status picks one of three pictures in that set. The model is kept
 * so the change-filter button can pass it to ActivityRegisterProduct, so setContent must run
 * before that button is pressed.
 */
package pridatia.com.fixita.adapter

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pridatia.helper.Constant
import pridatia.com.fixita.customer.ActivityRegisterProduct
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ProductPartWarranty

/**
 * The Activity is kept, not just a Context, because onClick starts the next screen for a result
 * through it and each month view is built from it.
 */
class ItemProductWaterFilterWarranty(var activity: Activity) : LinearLayout(activity), View.OnClickListener {

    /**
     * Written by setContent and read by onClick; a click before setContent throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myProductPartWarranty: M_ProductPartWarranty

    init {
        init()
    }

    private fun init() {
        // Inflating with a null root discards the layout root's own layout params, so the explicit
        // MATCH_PARENT params on the next line decide its size.
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_water_filter_warranty, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        findViewById<Button>(R.id.btChangeFillter).setOnClickListener(this)
    }

    fun setContent(myProductPartWarranty: M_ProductPartWarranty, index: Int) {
        this.myProductPartWarranty = myProductPartWarranty
        findViewById<TextView>(R.id.tvName).text = myProductPartWarranty.part_name
        findViewById<TextView>(R.id.tvExpire).text = myProductPartWarranty.warranty_expire

        findViewById<ProgressBar>(R.id.pbTimeline).progress = myProductPartWarranty.passed_percent.toInt()
        // The weight sum equals the month count and each month view gets weight 1, so each gets an
        // equal share; with max_month 12 each month takes one twelfth, and with 0 the loop adds no
        // months.
        findViewById<LinearLayout>(R.id.layoutTimeline).weightSum = myProductPartWarranty.max_month.toFloat()
        // One params object is shared by every month view; the zero width lets the weight alone
        // set each width.
        val param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        param.gravity = Gravity.RIGHT
        for (i in 0 until myProductPartWarranty.max_month) {
            val itemMonth = ItemMonth(activity)
            itemMonth.setContent(i)
            findViewById<LinearLayout>(R.id.layoutTimeline).addView(itemMonth, param)
        }
        // Indexes 1 and 2 share the first picture set and 3 and 4 each have their own; any other
        // value, such as 0 or 5, falls to the last set. In every set, status 1 and 2 pick the
        // first two pictures and any other status picks the third.
        if (index == 1 || index == 2) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._24sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._80sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_01_stat01)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_01_stat02)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_01_stat03)
            }
        } else if (index == 3) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._24sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._80sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_03_stat01)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_03_stat02)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_03_stat03)
            }
        } else if (index == 4) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            // Index 4 uses a wide, short box of 127 by 40 sdp, where indexes 1 to 3 use a narrow,
            // tall 24 by 80.
            mParam.width = resources.getDimension(R.dimen._127sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._40sdp).toInt()
            // Only this branch makes the remark visible, and setContent never hides it again.
            findViewById<TextView>(R.id.tvRemark).visibility = View.VISIBLE
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_04_stat01)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_04_stat02)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_04_stat03)
            }
        } else {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._95sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._21sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_05_stat01)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_05_stat02)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.img_safety_05_stat03)
            }
        }
    }

    override fun onClick(v: View) {
        // The view identity check makes only the change-filter button start the registration
        // screen.
        if (v == findViewById<View>(R.id.btChangeFillter)) {
            val intent = Intent(activity, ActivityRegisterProduct::class.java)
            intent.putExtra("isRegisPart", true)
            // Putting the model in an extra requires it to be Parcelable or Serializable.
            intent.putExtra("myProductPartWarranty", myProductPartWarranty)
            // The result goes to the hosting Activity's onActivityResult under
            // REQUEST_CODE_DEFAULT, not to this view.
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        }
    }
}
