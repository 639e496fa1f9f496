/*
 * Serves as the first step of calling a job: it shows a banner and a description for the chosen
 * job type code, then forwards that code and a map position to ActivityCallJobStep2. When a later
 * step returns RESULT_MAIN, this screen passes the same result to its own caller and closes, so
 * the result travels back through the chain of screens.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.pridatia.helper.Constant

import kotlinx.android.synthetic.main.activity_call_job_step1.*

class ActivityCallJobStep1 : FixitCustomerActivity(), View.OnClickListener {

    private lateinit var latLng: LatLng
    // Holds a two-digit job type code as a string, for example "03", which is forwarded unchanged
    // to step 2.
    private lateinit var jobtype: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step1)

        // A missing extra gives null, which toString turns into the text "null", so no branch of
        // the when below matches.
        jobtype = intent.getStringExtra("jobtype").toString()
        // Throws if the launching intent carries no "latLng".
        latLng = intent.getParcelableExtra<LatLng>("latLng")!!

        initToolbar()

        // Codes 01 to 05 and 07 each set a banner and a category text, and any other value leaves
        // the layout's defaults in place.
        when (jobtype) {
            "01" -> {
                ivJobType.setImageResource(R.drawable.banner_sat)
                tvJobTypeDesc.text = getString(R.string.handyman_category_sat)
            }

            "02" -> {
                ivJobType.setImageResource(R.drawable.banner_ocs)
                tvJobTypeDesc.text = getString(R.string.handyman_category_ocs)
            }

            "03" -> {
                ivJobType.setImageResource(R.drawable.banner_air)
                tvJobTypeDesc.text = getString(R.string.handyman_category_air)
            }

            "04" -> {
                ivJobType.setImageResource(R.drawable.banner_light)
                tvJobTypeDesc.text = getString(R.string.handyman_category_light)
            }

            "05" -> {
                ivJobType.setImageResource(R.drawable.banner_pwt)
                tvJobTypeDesc.text = getString(R.string.handyman_category_warter)
            }

            "07" -> {
                ivJobType.setImageResource(R.drawable.banner_solar)
                tvJobTypeDesc.text = getString(R.string.handyman_category_solar)
            }
        }

        btnNext.setOnClickListener(this)

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_white)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                previousActivity()
            }
        })

        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
        }
        toolbarTitle.text = getString(R.string.information_detail)
    }

    override fun onClick(v: View?) {
        when (v) {
            btnNext -> {
                // Forwards both values under the same keys this screen read them by.
                Intent(this, ActivityCallJobStep2::class.java).apply {
                    putExtra("jobtype", jobtype)
                    putExtra("latLng", latLng)
                }.also {
                    nextActivity(it, Constant.REQUEST_CODE_DEFAULT)
                }
            }
        }
    }


    // Handles only RESULT_MAIN for REQUEST_CODE_DEFAULT, and any other result leaves this screen
    // open.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_CODE_DEFAULT -> {
                when (resultCode) {
                    Constant.RESULT_MAIN -> {
                        setResult(Constant.RESULT_MAIN)
                        finish()
                    }
                }
            }
        }
    }
}
