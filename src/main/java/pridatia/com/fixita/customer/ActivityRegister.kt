/*
 * Registers a new customer account. onClick checks the username, the two password fields, the
 * names and the email, marks each field's background, and builds one password message and one
 * general message. Only when every check passes does it call onCallService, which posts the
 * registration. A "000" reply stores the returned customer id in GlobalVar and starts
 * onCallServiceProfile, which fetches that profile, caches it in SavedInstance.map and calls
 * previousActivity with RESULT_TO_MAIN. The two requests must run in this order because the
 * profile request is built from GlobalVar.custId.
 */
package pridatia.com.fixita.customer

import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import kotlinx.android.synthetic.main.activity_register.*
import retrofit2.Call
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Login
import pridatia.com.fixita.models.receive.P_Profile
import pridatia.com.fixita.models.request.M_RequestRegister

class ActivityRegister : FixitCustomerActivity(), View.OnClickListener {

    // Rejects the whole input if it contains any character other than letters and digits
    private val filter = InputFilter { source, start, end, _, _, _ ->
        val filteredStringBuilder = StringBuilder()

        // Characters outside A-Z, a-z and 0-9 are collected here. Typing "a" leaves the builder
        // empty, but pasting "ab_1" collects "_" (code 95). Letters outside ASCII, such as
        // accented ones, are collected as well.
        for (i in start until end) {

            val c = source[i]
            val ASCII = c.toInt()

            if (!(ASCII in 65..90 || // A-Z
                ASCII in 97..122 || // a-z
                ASCII in 48..57)
            ) //0-9
                filteredStringBuilder.append(c)
        }
        // Returning "" drops the whole inserted text, while null keeps it unchanged, so "ab_1"
        // inserts nothing at all.
        if (filteredStringBuilder.any()) "" else null
    }

    private var isComplete = false // Checking validate all data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initToolbar()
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
        toolbarTitle.text = getString(R.string.register)

        // Set here so the filter covers every edit of the username field, typed or pasted.
        edtUsername.filters = arrayOf(filter)

        btnRegister.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            btnRegister -> {
                // Reset to true on each press, and any failed check below clears it, so the
                // outcome reflects only this attempt.
                isComplete = true
                val passMismatch: Boolean
                val emailMismatch: Boolean
                val passShort: Boolean
                var passErrMsg = ""
                var mainErrMsg = ""

                val usernameFail: Boolean = isEmptyString(this.edtUsername.text.toString())
                edtUsername.setBackgroundResource(if (usernameFail) R.drawable.bg_white_corner_color_accent else R.drawable.bg_white_corner_color_primary)
                if (usernameFail) {
                    isComplete = false
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                // Length is measured after trimming, so "  abc  " counts as 3 and is too short. An
                // empty password is also under 6, so passShort clears isComplete even though the
                // empty check below only sets the general message.
                passShort = edtPassword.text.toString().trim().length < 6
                val passwordFail: Boolean = isEmptyString(edtPassword.text.toString())
                if (passwordFail) {
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                if (passShort) {
                    isComplete = false
                    passErrMsg = getString(R.string.error_password_length)
                }
                passMismatch =
                    edtPassword.text.toString().trim() != edtPasswordConfirm.text.toString().trim()
                val passwordConfirmFail: Boolean =
                    isEmptyString(edtPasswordConfirm.text.toString())
                if (passwordConfirmFail) {
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                edtPassword.setBackgroundResource(if (!passMismatch && !passShort) R.drawable.bg_white_corner_color_primary else R.drawable.bg_white_corner_color_accent)// Check if both passwords don't mismatch, then color remains normal
                edtPasswordConfirm.setBackgroundResource(if (!passMismatch && !passShort) R.drawable.bg_white_corner_color_primary else R.drawable.bg_white_corner_color_accent)
                // The length message set above takes precedence. The mismatch text is used only
                // while passErrMsg is still empty, so a 4-character password that also differs
                // shows only the length error.
                if (passMismatch) {
                    isComplete = false
                    if (isEmptyString(passErrMsg)) {
                        passErrMsg = getString(R.string.error_password_no_match)
                    }
                }
                val firstNameFail: Boolean = isEmptyString(this.edtFirstName.text.toString())
                edtFirstName.setBackgroundResource(if (firstNameFail) R.drawable.bg_white_corner_color_accent else R.drawable.bg_white_corner_color_primary)
                if (firstNameFail) {
                    isComplete = false
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                val lastNameFail: Boolean = isEmptyString(this.edtLastName.text.toString())
                edtLastName.setBackgroundResource(if (lastNameFail) R.drawable.bg_white_corner_color_accent else R.drawable.bg_white_corner_color_primary)
                if (lastNameFail) {
                    isComplete = false
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                val emailFail: Boolean = isEmptyString(this.edtEmail.text.toString())
                edtEmail.setBackgroundResource(if (emailFail) R.drawable.bg_white_corner_color_accent else R.drawable.bg_white_corner_color_primary)
                if (emailFail) {
                    isComplete = false
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                // The pattern also fails empty input, and its background overwrites the one set
                // just above, so the pattern alone decides the email field's final colour.
                emailMismatch = !Patterns.EMAIL_ADDRESS.matcher(this.edtEmail.text.toString().trim()).matches()
                edtEmail.setBackgroundResource(if (!emailMismatch) R.drawable.bg_white_corner_color_primary else R.drawable.bg_white_corner_color_accent)
                if (emailMismatch) {
                    isComplete = false
                    mainErrMsg = getString(R.string.error_fill_all)
                }
                // Both labels are hidden first, so a passing attempt also clears errors left by an
                // earlier one.
                txtPasswordError.visibility = View.GONE
                txtMainError.visibility = View.GONE
                if (isComplete) {
                    this.onCallService()
                } else {
                    // mainErrMsg only ever holds error_fill_all, so any failure in username, names
                    // or email shows that one message, while password problems use the separate
                    // label.
                    txtPasswordError.text = passErrMsg
                    txtPasswordError.visibility = if (isEmptyString(passErrMsg)) View.GONE else View.VISIBLE
                    txtMainError.text = mainErrMsg
                    txtMainError.visibility = if (isEmptyString(mainErrMsg)) View.GONE else View.VISIBLE
                    doShowError("กรุณาระบุข้อมูลให้ครบถ้วน")
                    // Focus returns to the username field whichever check failed.
                    edtUsername.requestFocus()
                }
            }
            else -> {}
        }
    }

    private fun onCallService() {
        val connect = NetworkConnect(
            this,
            URLRequest.ENDPOINT_PRODUCTION_CUSTOMER,
            CallService::class.java
        )
        // service() is asserted non-null, so a null result throws before any request is built.
        val service = connect.service()!!
        val body =
            M_RequestRegister(
                this.edtUsername.text.toString(),
                this.edtPassword.text.toString(),
                this.edtFirstName.text.toString() + " " + this.edtLastName.text.toString(),
                this.edtEmail.text.toString(),
                "email",
                ""
            )
        connect.callService(service.reqRegister(body), object :
            CallBack<M_Login> {
            override fun onSuccess(call: Call<M_Login>, response: M_Login) {
                // Only "000" counts as success. Any other code shows result_desc as a short toast,
                // and the screen stays open.
                if (response.result_code == "000") {
                    GlobalVar.custId = response.custid
                    onCallServiceProfile()
                } else Toast.makeText(
                    applicationContext,
                    response.result_desc,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // A failed request reaches this empty handler, so the screen stays as it is.
            override fun onError(call: Call<M_Login>, t: Throwable) {}
        })
    }

    /**
     * Builds its request from GlobalVar.custId, so it is called only from onCallService's success
     * branch, after that id is stored.
     */
    private fun onCallServiceProfile() {
        val connect = NetworkConnect(
            this,
            URLRequest.ENDPOINT_PRODUCTION_CUSTOMER,
            CallService::class.java
        )
        val service = connect.service()!!
        connect.callService(service.reqProfile(GlobalVar.custId), object :
            CallBack<P_Profile> {
            override fun onSuccess(call: Call<P_Profile>, response: P_Profile) {
                if (response.GetUserProfileResult.result_code == "000") {
                    // The profile is cached before leaving, so it is already in SavedInstance.map
                    // when previousActivity(RESULT_TO_MAIN) runs.
                    SavedInstance.map[SavedInstance.KEY_PROFILE] =
                        response.GetUserProfileResult
                    previousActivity(Constant.RESULT_TO_MAIN)
                } else Toast.makeText(
                    applicationContext,
                    response.GetUserProfileResult.result_desc,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

            override fun onError(call: Call<P_Profile>, t: Throwable) {}
        })
    }
}
