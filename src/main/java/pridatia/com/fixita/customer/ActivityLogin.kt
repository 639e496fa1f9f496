/*
 * Runs the login screen. onCreate wires the three buttons, starts the store-version check
 * (answered in gotVersion) and, when a custid is already stored, loads the profile at once. The
 * login, profile and verify calls each build a NetworkConnect on the customer endpoint and answer
 * through a CallBack, where a result_code of "000" means success. A successful login stores the
 * custid, which onCallServiceProfile then reads. A loaded profile is kept in SavedInstance before
 * MainActivity replaces this screen. The forgotten-password path checks the e-mail in a dialog
 * before opening ActivityCreatePassword.
 */
package pridatia.com.fixita.customer

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Call

import pridatia.com.fixita.helper.GetVersioncode
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Login
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.P_Profile
import pridatia.com.fixita.models.request.M_RequestLogin
import pridatia.com.fixita.models.request.M_RequestVerifyCustomer

/**
 * The app's first screen: logs the customer in, stores the custid and the profile, then opens
 * MainActivity. A customer whose custid is still stored goes straight on. On opening it asks the
 * store for a newer version.
 */
class ActivityLogin : FixitCustomerActivity(), View.OnClickListener, GetVersioncode.VersionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btnLogin.setOnClickListener(this)
        btnRegister.setOnClickListener(this)
        btnForgotPassword.setOnClickListener(this)
        // The version answer comes back later through gotVersion, which is why this activity
        // passes itself as the listener.
        GetVersioncode(this, this).execute()

        // A stored custid skips the form. The profile is fetched again on every start, because
        // SavedInstance.map is not what proves the customer is logged in.
        if (!isEmptyString(GlobalVar.custId)) {
            onCallServiceProfile()
        }
    }

    override fun onClick(v: View?) {
        // The username is trimmed and read once because login and forgotten password both use it.
        // The password is left as typed, so spaces in it count.
        val username = edtUsername.text.toString().trim()
        when (v) {
            btnLogin -> {
                val password = edtPassword.text.toString()
                // Both fields are checked before any request, so an empty field only shows the
                // error dialog and sends nothing.
                if (isEmptyString(username) || isEmptyString(password)) {
                    doShowError(getString(R.string.error_fill_all))
                } else {
                    onCallServiceLogin(username, password)
                }
            }
            // ActivityRegister answers through onActivityResult with RESULT_TO_MAIN once it has
            // stored the new customer.
            btnRegister -> nextActivity(Intent(this, ActivityRegister::class.java), Constant.REQUEST_CODE_DEFAULT)
            btnForgotPassword -> {
                // The username is required here because the verify request is made for that
                // username with the e-mail typed into the dialog.
                if (isEmptyString(username)) {
                    doShowError("กรุณาระบุชื่อผู้ใช้")
                } else {
                    showVerifyCustomer(username)
                }
            }
        }
    }

    /**
     * The customer proves the account with its e-mail before a new password may be set.
     */
    private fun showVerifyCustomer(username: String) {
        val edtEmail = EditText(this)
        // The e-mail is trimmed only when OK is pressed, and it is sent even if empty; the server
        // decides whether it matches.
        edtEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        edtEmail.hint = "อีเมลที่ใช้สมัครสมาชิก"
        AlertDialog.Builder(this)
            .setTitle("ลืมรหัสผ่าน")
            .setView(edtEmail)
            .setNegativeButton("ยกเลิก", null)
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                onCallServiceVerifyCustomer(username, edtEmail.text.toString().trim())
            }
            .show()
    }

    /**
     * The store has a newer version: OK opens the app's store page, cancel lets the customer go on.
     */
    override fun gotVersion(shouldUpdate: Boolean, version: String) {
        // The answer can arrive after this screen has finished, for instance after a stored
        // customer was sent on to MainActivity, and then no dialog is built.
        if (shouldUpdate && !isFinishing) {
            AlertDialog.Builder(this)
                .setTitle("มีแอปเวอร์ชันใหม่")
                .setMessage("เวอร์ชัน $version พร้อมให้อัปเดตแล้วใน Play Store")
                .setNegativeButton("ยกเลิก", null)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
                .show()
        }
    }

    private fun onCallServiceLogin(username: String, password: String) {
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)
        val service = connect.service()!!
        connect.callService(service.reqLogin(M_RequestLogin("", username, password, "email")), object : CallBack<M_Login> {
            override fun onSuccess(call: Call<M_Login>, response: M_Login) {
                // A result_code of "000" is success. Any other code shows result_desc in the error
                // dialog, and custId stays as it was.
                if (response.result_code == "000") {
                    // custId must be set before the profile call, because onCallServiceProfile
                    // reads GlobalVar.custId rather than taking the id as an argument.
                    GlobalVar.custId = response.custid
                    onCallServiceProfile()
                } else {
                    doShowError(response.result_desc)
                }
            }

            override fun onError(call: Call<M_Login>, t: Throwable) {
            }
        })
    }

    private fun onCallServiceProfile() {
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)
        val service = connect.service()!!
        connect.callService(service.reqProfile(GlobalVar.custId), object : CallBack<P_Profile> {
            override fun onSuccess(call: Call<P_Profile>, response: P_Profile) {
                if (response.GetUserProfileResult.result_code == "000") {
                    // Later screens read the profile from SavedInstance under KEY_PROFILE instead
                    // of fetching it again.
                    SavedInstance.map[SavedInstance.KEY_PROFILE] = response.GetUserProfileResult
                    // Finishing the login screen takes it off the back stack, so Back from
                    // MainActivity does not return to the form.
                    nextActivityAndFinish(Intent(this@ActivityLogin, MainActivity::class.java), Constant.REQUEST_CODE_DEFAULT)
                } else {
                    Toast.makeText(applicationContext, response.GetUserProfileResult.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<P_Profile>, t: Throwable) {
            }
        })
    }

    private fun onCallServiceVerifyCustomer(username: String, email: String) {
        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)
        val service = connect.service()!!
        connect.callService(service.regVerifyCustomer(M_RequestVerifyCustomer(username, "email", email)), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                if (response.result_code == "000") {
                    // ActivityCreatePassword gets the username as the "username" extra, because it
                    // does not read this screen's fields.
                    nextActivity(Intent(this@ActivityLogin, ActivityCreatePassword::class.java).putExtra("username", username), Constant.REQUEST_CODE_DEFAULT)
                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {
            }
        })
    }

    /**
     * This handler covers only the register flow; other results, including those from
     * ActivityCreatePassword, are passed to super and change nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ActivityRegister has stored the new customer and the profile.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_TO_MAIN) {
            nextActivityAndFinish(Intent(this, MainActivity::class.java), Constant.REQUEST_CODE_DEFAULT)
        }
    }
}
