/*
 * Lets a signed-in user change their password. onCreate reads the stored profile and fills in the
 * username, and the OK button runs local checks on the three password fields. Only when those
 * checks pass does onCallService send the old and new passwords to the customer endpoint. The
 * server's result code decides whether the screen closes through previousActivity or stays open,
 * and the returned description is shown in a toast either way.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_change_password.*

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestChangePW

class ActivityChangePassword : FixitCustomerActivity(), View.OnClickListener {
    private lateinit var mProfile: M_Profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // The profile must already be stored in SavedInstance.map under KEY_PROFILE before this
        // screen opens, because a missing entry makes this non-null cast throw.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile

        initToolbar()

        btOk.setOnClickListener(this)

        edtUsername.setText(mProfile.username)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.tool_bar)
        val tvTitle: TextView = toolbar.findViewById(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvTitle.text = getString(R.string.change_password)
    }

    override fun onClick(v: View) {
        when (v) {
            btOk -> {
                // The checks run in the order mismatch, length, empty, and each later failing
                // check overwrites strError, so the most basic problem wins. For example, new
                // "abc" with confirm "abd" reports the length error, not the mismatch.
                var strError = ""
                val isEmpty = isEmpty(edtOldPassword) || isEmpty(edtNewPassword) || isEmpty(edtConfirmPassword)
                // The old password must also be at least 8 trimmed characters, so a shorter
                // existing password never passes this check.
                val isLessLength = isLengthLess8(edtOldPassword) || isLengthLess8(edtNewPassword) || isLengthLess8(edtConfirmPassword)
                // Trimming drops leading and trailing spaces and control characters, so " secret12
                // " matches "secret12", and the trimmed form is what gets sent.
                val pass = edtNewPassword.text.toString().trim { it <= ' ' }
                val cfPass = edtConfirmPassword.text.toString().trim { it <= ' ' }

                if (pass != cfPass) {
                    strError = getString(R.string.error_password_no_match)
                }

                if (isLessLength)
                    strError = getString(R.string.error_password_length)
                if (isEmpty)
                    strError = getString(R.string.error_fill_all)

                if (strError.isEmpty()) {
                    val oldPass = edtOldPassword.text.toString().trim { it <= ' ' }
                    val newPass = edtNewPassword.text.toString().trim { it <= ' ' }

                    onCallService(oldPass, newPass)
                } else {
                    runOnUiThread { doShowError(strError) }
                }
            }
        }
    }

    private fun isEmpty(etText: EditText): Boolean {
        return etText.text.toString().trim { it <= ' ' }.isEmpty()
    }

    private fun isLengthLess8(etText: EditText): Boolean {
        return etText.text.toString().trim { it <= ' ' }.length < 8
    }

    private fun onCallService(oldPassword: String, newPassword: String) {
        val connect: NetworkConnect<CallService> = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)

        val service = connect.service()!!

        // The request pairs both passwords with GlobalVar.custId, so that value must belong to the
        // current customer.
        connect.callService(service.reqChangePW(M_RequestChangePW(oldPassword, GlobalVar.custId, newPassword)), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {

                // Only the exact code "0" closes the screen, and any other code leaves the form
                // open for another try.
                if (response.result_code == "0") {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                    previousActivity()
                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {

            }
        })
    }
}
