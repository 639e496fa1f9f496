/*
 * Collects the customer's contact details for a new job and forwards them, with the job data
 * received from the previous step, to ActivityCallJobStep5. On create it reads the stored profile
 * and the incoming extras, then prefills the name and phone fields from the profile. Pressing next
 * checks the phone length. A valid entry starts step five with every value passed as an extra;
 * otherwise a dialog asks for the phone again. When a later step returns RESULT_MAIN, this screen
 * passes the same result back and closes.
 */
package pridatia.com.fixita.customer

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.maps.model.LatLng
import com.pridatia.helper.Constant
import com.pridatia.helper.SavedInstance

import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.receive.M_ServiceList

class ActivityCallJobStep4 : FixitCustomerActivity(), View.OnClickListener {
    private var jobtype: String? = ""
    private var latLng: LatLng? = null
    private lateinit var mProfile: M_Profile
    private var mServiceList: M_ServiceList? = null
    private var servicesAddress: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step4)
        // The profile must already be stored in SavedInstance.map under KEY_PROFILE; a missing
        // entry or one of another type makes this cast throw.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile
        // Each incoming extra is asserted non-null, and the M_ServiceList cast below also fails on
        // null, so starting this screen without all four extras throws during onCreate.
        jobtype = intent.getStringExtra("jobtype")!!
        latLng = intent.getParcelableExtra<LatLng>("latLng")!!
        mServiceList = intent.getSerializableExtra("mServiceList") as M_ServiceList
        servicesAddress = intent.getStringExtra("servicesAddress")!!
        initToolbar()
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        findViewById<EditText>(R.id.etFullName).setText(mProfile.custname)
        findViewById<EditText>(R.id.etPhone).setText(mProfile.telephone)
    }

    private fun initToolbar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar2)
        val mTitle = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                previousActivity()
            }
        })
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        mTitle.text = getString(R.string.information_detail)
    }

    override fun onClick(view: View) {
        if (view == findViewById<View>(R.id.btnNext)) {
            // The raw text must be longer than 8 characters, counting every character typed:
            // "081234567" (9) passes, while "08123456" (8) falls through to the dialog.
            if (findViewById<EditText>(R.id.etPhone).text.toString() != "" && findViewById<EditText>(R.id.etPhone).text.toString().length > 8) {
                val mIntent = Intent(this@ActivityCallJobStep4, ActivityCallJobStep5::class.java)
                mIntent.putExtra("fullName", findViewById<EditText>(R.id.etFullName).text.toString())
                mIntent.putExtra("phone", findViewById<EditText>(R.id.etPhone).text.toString())
                mIntent.putExtra("remark", findViewById<EditText>(R.id.etRemark).text.toString())
                mIntent.putExtra("mServiceList", mServiceList)
                mIntent.putExtra("jobtype", jobtype)
                mIntent.putExtra("latLng", latLng)
                mIntent.putExtra("servicesAddress", servicesAddress)
                // Tells step five to show its confirm button, which stays hidden when this flag is
                // absent.
                mIntent.putExtra("isShowBTNConfirm", true)
                nextActivity(mIntent, Constant.REQUEST_CODE_DEFAULT)
                return
            }
            doShowInfo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing RESULT_MAIN back and finishing lets a result from further along close each step
        // in turn.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_MAIN) {
            setResult(Constant.RESULT_MAIN)
            finish()
        }
    }

    private fun doShowInfo() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("กรุณากรอกเบอร์โทรศัพท์มากกว่า 8 หลัก")
        builder.setPositiveButton("ตกลง", null)
        builder.create().show()
    }
}
