/*
 * Shows one filter part's warranty as a row using the same layout and flow as the other warranty
 * row, but with the WE2 picture sets. After construction, setContent fills the name, expiry text,
 * progress bar and month timeline from the part model. It also uses the slot index and status to
 * choose the filter picture and its size. The model is kept so the change-filter button can send
 * it to ActivityRegisterProduct for a result, so setContent has to be called before any click.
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
 * The Activity is needed both to build the month views and to start the next screen for a result.
 */
class ItemProductWaterFilterWarrantyWE2(var activity: Activity) : LinearLayout(activity), View.OnClickListener {

    /**
     * Set only by setContent; onClick reads it, so a click before setContent throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var myProductPartWarranty: M_ProductPartWarranty

    init {
        init()
    }

    private fun init() {
        // With a null root the inflated layout's own params are dropped, so the MATCH_PARENT
        // params passed to addView set its size.
        val view = LayoutInflater.from(context).inflate(R.layout.item_product_water_filter_warranty, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        findViewById<Button>(R.id.btChangeFillter).setOnClickListener(this)
    }

    fun setContent(myProductPartWarranty: M_ProductPartWarranty, index: Int) {
        this.myProductPartWarranty = myProductPartWarranty
        findViewById<TextView>(R.id.tvName).text = myProductPartWarranty.part_name
        findViewById<TextView>(R.id.tvExpire).text = myProductPartWarranty.warranty_expire

        findViewById<ProgressBar>(R.id.pbTimeline).progress = myProductPartWarranty.passed_percent.toInt()
        // Each month view has weight 1 against a weight sum of max_month, so each month takes one
        // equal share; with max_month 6 each gets one sixth.
        findViewById<LinearLayout>(R.id.layoutTimeline).weightSum = myProductPartWarranty.max_month.toFloat()
        val param = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        param.gravity = Gravity.RIGHT
        // Months are numbered from 0 up to max_month minus 1, and a max_month of 0 adds none.
        for (i in 0 until myProductPartWarranty.max_month) {
            val itemMonth = ItemMonth(activity)
            itemMonth.setContent(i)
            findViewById<LinearLayout>(R.id.layoutTimeline).addView(itemMonth, param)
        }
        // Drawable names follow we2_0{status}_{index}. Status 1 and 2 give the 01 and 02 pictures,
        // and any other status gives 03. For example, index 2 with status 2 shows we2_02_2, and
        // index 7 with status 5 falls to the last branch and shows we2_03_4.
        if (index == 1) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._24sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._80sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_01_1)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_02_1)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_03_1)
            }
        } else if (index == 2) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._24sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._80sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_01_2)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_02_2)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_03_2)
            }
        } else if (index == 3) {
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._24sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._80sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_01_3)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_02_3)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_03_3)
            }
        } else if (index == 4) {
            // Only index 4 shows the remark, and nothing in setContent hides it afterwards.
            findViewById<TextView>(R.id.tvRemark).visibility = View.VISIBLE
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            // Index 4 gets a larger 30 by 100 sdp box than the 24 by 80 used by indexes 1 to 3.
            mParam.width = resources.getDimension(R.dimen._30sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._100sdp).toInt()
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_01_4)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_02_4)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_03_4)
            }
        } else {
            // Indexes outside 1 to 4 use a wide, short 95 by 21 sdp box.
            var mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.width = resources.getDimension(R.dimen._95sdp).toInt()
            mParam = findViewById<ImageView>(R.id.ivFillter).layoutParams
            mParam.height = resources.getDimension(R.dimen._21sdp).toInt()
            // This branch shows the same index-4 pictures as the branch above, only in the
            // different box size.
            if (myProductPartWarranty.status == 1) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_01_4)
            } else if (myProductPartWarranty.status == 2) {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_02_4)
            } else {
                findViewById<ImageView>(R.id.ivFillter).setBackgroundResource(R.drawable.we2_03_4)
            }
        }
    }

    override fun onClick(v: View) {
        // The identity check limits the reaction to the change-filter button.
        if (v == findViewById<View>(R.id.btChangeFillter)) {
            val intent = Intent(activity, ActivityRegisterProduct::class.java)
            intent.putExtra("isRegisPart", true)
            // The part model travels as an extra, which requires it to be Parcelable or
            // Serializable.
            intent.putExtra("myProductPartWarranty", myProductPartWarranty)
            // The result is delivered to the hosting Activity's onActivityResult under
            // REQUEST_CODE_DEFAULT.
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        }
    }
}
