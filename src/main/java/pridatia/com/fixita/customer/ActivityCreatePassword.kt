/*
 * Sets a new password for a username passed in by the launching intent. onCreate keeps the screen
 * on and reads the username, and the OK button validates the password and confirmation fields.
 * When they pass, onCallService posts the username and trimmed password to the second customer
 * endpoint. A result code of "000" closes the screen, any other code keeps it open, and the
 * server's description is toasted either way.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_create_password.*

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestResetPassword

class ActivityCreatePassword : FixitCustomerActivity(), View.OnClickListener {
    private lateinit var username: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_create_password)

        // The launching intent must carry a "username" extra, because without it this non-null
        // assertion throws during onCreate.
        username = intent.getStringExtra("username")!!

        initToolbar()

        btnOK.setOnClickListener(this)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.tool_bar)
        val tvTitle: TextView = toolbar.findViewById(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvTitle.text = getString(R.string.txt_change_password)
    }

    override fun onClick(v: View) {
        when (v) {
            btnOK -> {
                // Later failing checks overwrite strError, so fill-all beats length, and length
                // beats mismatch. For example, password "abc" with confirm "xyz" reports the
                // length error.
                var strError = ""
                var isEmpty = isEmpty(edtPassword) || isEmpty(edtConfirmPassword)
                var isLessLength = isLengthLess8(edtPassword) || isLengthLess8(edtConfirmPassword)
                // Both fields are trimmed of leading and trailing spaces and control characters
                // before comparing, and the trimmed password is the one sent.
                val pass = edtPassword.text.toString().trim { it <= ' ' }
                val cfPass = edtConfirmPassword.text.toString().trim { it <= ' ' }

                if (pass != cfPass) {
                    strError = getString(R.string.error_password_no_match)
                }

                if (isLessLength)
                    strError = getString(R.string.error_password_length)
                if (isEmpty)
                    strError = getString(R.string.error_fill_all)

                if (strError.isEmpty()) {
                    val newPass = edtPassword.text.toString().trim { it <= ' ' }

                    onCallService(username, newPass)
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

    private fun onCallService(username: String, password: String) {
        // Unlike the change-password screen, this call uses ENDPOINT_PRODUCTION_CUSTOMER_2 and
        // identifies the account only by username, with no old password or customer id.
        val connect: NetworkConnect<CallService> = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER_2, CallService::class.java)

        val service = connect.service()!!

        connect.callService(service.regResetPassword(M_RequestResetPassword(username, password)), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {

                // The success code checked here is "000", not the "0" that the change-password
                // screen checks.
                if (response.result_code == "000") {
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
