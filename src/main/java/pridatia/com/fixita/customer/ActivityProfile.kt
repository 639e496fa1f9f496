/*
 * Shows the signed-in customer's cached profile for editing, saves changes to the customer
 * endpoint, and asks the backend to schedule deletion of the account. onCreate fills the fields
 * from the M_Profile held in SavedInstance.map. The Ok button is validated in onClick and then
 * posted by onCallService. The delete button goes through showConfirmDelete, onCallDelete and
 * showAlert in that order, with each step triggered by a dialog button or a network callback.
 * GlobalVar.custId identifies the customer in both requests and is cleared once deletion succeeds.
 */
package pridatia.com.fixita.customer

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_BodyUpdateStatus
import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.M_ResultStatus
import pridatia.com.fixita.models.request.M_RequestUpdateProfile

class ActivityProfile : FixitCustomerActivity(), View.OnClickListener {

    /**
     * Holds the same object that is stored in SavedInstance.map, since the cast does not copy it,
     * so edits made after a successful save are visible to other screens that read that map.
     */
    private lateinit var mProfile: M_Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_setting)

        // The cast throws if the map has no profile under this key, so a profile must be stored
        // before this activity starts.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile
        initToolbar()
        findViewById<Button>(R.id.btOk).setOnClickListener(this)

        var mEdit = findViewById<EditText>(R.id.mEditUserName)
        mEdit.setText(mProfile.username)

        mEdit = findViewById(R.id.mEditFirstName)
        mEdit.setText(mProfile.custname)

        mEdit = findViewById(R.id.mEditAddress)
        mEdit.setText(mProfile.custaddress)

        mEdit = findViewById(R.id.mEditTelephone)
        mEdit.setText(mProfile.telephone)

        mEdit = findViewById(R.id.mEditEmail)
        mEdit.setText(mProfile.email)

    }

    private fun initToolbar() {
        var mToolbar = findViewById<Toolbar>(R.id.layoutTop)
        val toolbarTitle = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        mToolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                previousActivity()
            }
        })
        // Non-null assertion holds because setSupportActionBar was called just above with the
        // toolbar.
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        toolbarTitle.text = getString(R.string.profile_setting)

        findViewById<Button>(R.id.btDelete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                showConfirmDelete()
            }
        })

    }

    /**
     * Builds the message from fixed text plus today's date moved 15 days ahead, for example 01-03
     * becomes 16-03, or 25-02 rolls over into March. The request is sent only after the positive
     * button is pressed.
     */
    private fun showConfirmDelete() {
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("dd-MM-yyyy")
        c.add(Calendar.DAY_OF_MONTH, 15)
        val message = "หลังจากที่คุณยืนยันลบบัญชีนี้ ข้อมูลทุกอย่างของบัญชีนี้จะถูกลบทั้งหมดอย่างถาวร " +
                "วันที่" + df.format(c.time) + " ถ้าคุณต้องการใช้บัญชีนี้ต่อ หลังจากยืนยันลบบัญชีแล้ว ให้ทำการล๊อกอินเข้าสู่ระบบก่อนเวลาดังกล่าว"
        val builder = AlertDialog.Builder(this)
        builder.setTitle("ยืนยันความต้องการลบบัญชีผู้ใช้งาน")
        builder.setMessage(message)
                .setPositiveButton("ตกลง",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // The request is fired before the dialog closes, and its result
                                // arrives later through the callbacks in onCallDelete.
                                onCallDelete()
                                dialog.dismiss()
                            }
                        })
                .setNegativeButton("ยกเลิก",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // User cancelled the dialog
                                dialog.dismiss()
                            }
                        })
        builder.show()
    }

    /**
     * Posts the customer's delete status to the Fixit endpoint. On a true status it opens
     * showAlert; otherwise it toasts the server's description.
     */
    fun onCallDelete(){
        val mNetworkConnect = NetworkConnect(
                this,
                URLRequest.ENDPOINT_PRODUCTION_FIXIT,
                CallService::class.java)
        mNetworkConnect.service()!!.reqPostDeleteUser( "YOUR_USERNAME",
                "YOUR_PASSWORD",
                "YOUR_CLIENT_KEY",
                "UpdateFixITCustomerDeleteStatus",
                M_BodyUpdateStatus(GlobalVar.custId,"2")).let{

            mNetworkConnect.callService(it,object :
                CallBack<M_ResultStatus> {
                override fun onSuccess(call: Call<M_ResultStatus>, response: M_ResultStatus) {
                    Log.e("onCallServiceRegis",Gson().toJson(response))
                    response.apply {
                        // Inside apply, status and result_desc are read from the response object.
                        if(status){
                            showAlert()
                        } else {
                            Toast.makeText(applicationContext, result_desc, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onError(call: Call<M_ResultStatus>, t: Throwable) {
                    // Failures are only logged, so the user gets no message and the dialog is
                    // already gone.
                    Log.e("onCallServiceRegis", t.message, t)
                }
            })
        }
    }

    /**
     * Confirms deletion. Pressing OK clears custId before opening the login screen, so later
     * requests from this session carry an empty id.
     */
    fun showAlert(){
        val builder = AlertDialog.Builder(this)
        builder.setMessage("อัพเดพ สถานะการลบสำเร็จ")
                .setPositiveButton("ตกลง",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                GlobalVar.custId = ""

                                // This activity is not finished here and stays on the back stack
                                // beneath the login screen.
                                startActivityForResult(Intent(this@ActivityProfile,ActivityLogin::class.java),Constant.REQUEST_CODE_DEFAULT)
                                dialog.dismiss()
                            }
                        })
        builder.show()
    }



    override fun onClick(view: View?) {
        // Only the Ok button uses this listener. The view is compared by reference against the
        // looked-up button.
        if (view == findViewById<Button>(R.id.btOk)) {
            var mEdit = findViewById<EditText>(R.id.mEditFirstName)
            // The trim predicate removes spaces and every control character at both ends, so a
            // field holding only whitespace or tabs counts as empty.
            val strCustName = mEdit.getText().toString().trim { it <= ' ' }

            mEdit = findViewById<EditText>(R.id.mEditAddress)
            val strCustAddress = mEdit.getText().toString().trim { it <= ' ' }

            mEdit = findViewById<EditText>(R.id.mEditTelephone)
            val strCustTelephone = mEdit.getText().toString().trim { it <= ' ' }

            var showError = false
            var strErr = ""
            // Fields are checked in the order name, telephone, address. All three give the same
            // message, so only the first empty field matters.
            if (strCustName.isEmpty()) {
                strErr = "กรอกข้อมูลให้ครบถ้วน"
                showError = true
            } else if (strCustTelephone.isEmpty()) {
                strErr = "กรอกข้อมูลให้ครบถ้วน"
                showError = true
            } else if (strCustAddress.isEmpty()) {
                strErr = "กรอกข้อมูลให้ครบถ้วน"
                showError = true
            }

            if (showError) {
                doShowError(strErr)
            } else {
                onCallService(strCustName, strCustAddress, strCustTelephone)
            }
        }
    }

    /**
     * Sends the trimmed name, address and telephone with GlobalVar.custId. Username and email are
     * shown but never sent.
     */
    private fun onCallService(cusName: String, cusAddress: String, cusTelephone: String) {
        val networkConnect = NetworkConnect(
                this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER,
                CallService::class.java)
        networkConnect.service()!!.reqUpdateProfile(
                M_RequestUpdateProfile(
                        GlobalVar.custId,
                        cusName,
                        cusAddress, cusTelephone)).let {request->
            networkConnect.callService(request, object : CallBack<M_Result> {
                override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                    // Only result_code "000" is treated as success. Any other code leaves the
                    // cached profile untouched and just shows the server's description.
                    if (response.result_code == "000") {
                        // Updates the shared cached profile so that reopening this screen shows
                        // the saved values without a reload.
                        mProfile.custname = cusName
                        mProfile.custaddress = cusAddress
                        mProfile.telephone = cusTelephone
                        Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                        // The intent carries the new name and telephone back as result data. The
                        // ActivityLogin target comes from this intent's construction.
                        val i = Intent(applicationContext, ActivityLogin::class.java)
                                .putExtra("cusName", cusName)
                                .putExtra("cusTelephone", cusTelephone)
                        // Returns with RESULT_CHANGE_PROFILE so the caller can tell that the
                        // profile changed.
                        previousActivityAndFinish(i, Constant.RESULT_CHANGE_PROFILE)
                    } else {
                        Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                    }

                }

                // Transport failures show the generic not-connected dialog, unlike the delete
                // request, which only logs them.
                override fun onError(call: Call<M_Result>, t: Throwable) {
                    doShowError(getString(R.string.text_dialog_notconnect))
                }
            })
        }
    }
}
