/*
 * Lets a customer find a product either by typing a serial number or by scanning a QR code. It
 * does this by swapping FragmentSerialNumber and FragmentScanQRCode in frameLayoutWarranty.
 * onCreate reads isRegisPart from the intent and, when it is true, also the M_ProductPartWarranty
 * extra, which then goes into whichever fragment is shown through newInstance. The two tab layouts
 * restyle their icons and labels and replace the fragment on each click. onActivityResult passes a
 * RESULT_REFRESH_PRODUCT result on through previousActivity.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pridatia.helper.Constant
import kotlinx.android.synthetic.main.activity_regis_product.*
import pridatia.com.fixita.fragment.FragmentScanQRCode
import pridatia.com.fixita.fragment.FragmentSerialNumber
import pridatia.com.fixita.models.receive.M_ProductPartWarranty

class ActivityRegisterProduct : FixitCustomerActivity(), View.OnClickListener {

    /**
     * When true, onCreate fills myProductPartWarranty, and the !! uses in onClick rely on that
     * having happened.
     */
    private var isRegisPart = false
    private var myProductPartWarranty: M_ProductPartWarranty? = null

    private val TAG = "ActivityRegisterProduct"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_regis_product)
        initToolbar()

        isRegisPart = intent.getBooleanExtra("isRegisPart", false)
        if (isRegisPart) {
            // The cast targets a non-null type, so opening this screen with isRegisPart true but
            // no myProductPartWarranty extra throws here.
            myProductPartWarranty =
                intent.getSerializableExtra("myProductPartWarranty") as M_ProductPartWarranty
            replaceFragment(
                R.id.frameLayoutWarranty,
                FragmentSerialNumber().newInstance(isRegisPart, myProductPartWarranty!!)
            )
        } else {
            // Serial-number entry is the fragment shown first.
            replaceFragment(R.id.frameLayoutWarranty, FragmentSerialNumber())
        }

        layoutSerial.setOnClickListener(this)
        layoutScanQR.setOnClickListener(this)
    }


    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbarActivityWarranty)
        val toolbarTitle: TextView = toolbar.findViewById(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            previousActivity()
        }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.txt_search_product)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Every click replaces the fragment with a new instance, even when this tab is already
            // selected, so input in the current fragment is lost.
            layoutSerial -> {
                ibSerial.setBackgroundResource(R.drawable.icon_input_active)
                ibScanQR.setBackgroundResource(R.drawable.icon_scan_qr)
                tvSerial.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                tvScanQR.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary15))

                if (isRegisPart) {
                    replaceFragment(
                        R.id.frameLayoutWarranty,
                        FragmentSerialNumber().newInstance(isRegisPart, myProductPartWarranty!!)
                    )
                } else {
                    replaceFragment(R.id.frameLayoutWarranty, FragmentSerialNumber())
                }
            }
            // Mirrors the serial branch, giving the active icon and colorPrimary to the QR tab and
            // the inactive icon and colorPrimary15 to the serial tab.
            layoutScanQR -> {
                ibSerial.setBackgroundResource(R.drawable.icon_input)
                ibScanQR.setBackgroundResource(R.drawable.icon_scan_qr_active)
                tvSerial.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary15))
                tvScanQR.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

                if (isRegisPart) {
                    replaceFragment(
                        R.id.frameLayoutWarranty,
                        FragmentScanQRCode().newInstance(isRegisPart, myProductPartWarranty!!)
                    )
                } else {
                    replaceFragment(R.id.frameLayoutWarranty, FragmentScanQRCode())
                }
            }
        }
    }

    /**
     * A null fragment is logged under TAG and leaves the container unchanged. commit() schedules
     * the replacement, so it may not be applied when this method returns.
     */
    private fun replaceFragment(containerViewId: Int, fragment: Fragment?) {
        if (fragment != null) supportFragmentManager.beginTransaction().replace(
            containerViewId,
            fragment
        ).commit()
        else Log.e(TAG, "Error in replace fragment")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this pair is acted on. RESULT_REFRESH_PRODUCT for REQUEST_CODE_DEFAULT is passed on
        // with the same code, so the refresh signal moves back past this screen, and any other
        // result is ignored.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_REFRESH_PRODUCT) {
            previousActivity(Constant.RESULT_REFRESH_PRODUCT)
        }
    }
}
