/*
 * Settings screen that wires its menu rows to one click handler, which opens the profile,
 * change-password or policy screen, sends a problem report by email, or logs the user out.
 * initInstance runs from onCreateView and sets every lateinit field, so it must finish before any
 * click arrives. onClick tells the rows apart by comparing the clicked view with those fields. The
 * stored profile decides whether the change-password row is shown.
 */
package pridatia.com.fixita.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance

import pridatia.com.fixita.customer.ActivityChangePassword
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.ActivityPolicy
import pridatia.com.fixita.customer.ActivityProfile
import pridatia.com.fixita.customer.File_Confix_Data
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Profile

class FragmentSetting : Fragment(), View.OnClickListener {

    /**
     * Read from SavedInstance when the view is built. Only its username is used here, to decide
     * whether password change is offered.
     */
    private lateinit var mProfile: M_Profile
    private lateinit var layoutPolicy: LinearLayout
    private lateinit var layoutChangePassword: LinearLayout
    private lateinit var layoutProfileSetting: LinearLayout
    private lateinit var layoutlogyout: LinearLayout
    private lateinit var layoutReport: LinearLayout
    private lateinit var layoutLogout: RelativeLayout

    private lateinit var lineChangePassword: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(view: View) {
        // The profile must already be stored under KEY_PROFILE. A missing entry makes this cast
        // throw, and the view fails to build.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile

        layoutLogout = view.findViewById(R.id.layout_logout)
        layoutProfileSetting = view.findViewById(R.id.layout_profile_setting)
        layoutChangePassword = view.findViewById(R.id.layout_change_password)
        layoutReport = view.findViewById(R.id.layoutReport)
        layoutPolicy = view.findViewById(R.id.layoutPolicy)
        lineChangePassword = view.findViewById(R.id.change_password_layout)
        layoutlogyout = view.findViewById(R.id.layoutlogyout)

        layoutProfileSetting.setOnClickListener(this)
        layoutChangePassword.setOnClickListener(this)
        layoutReport.setOnClickListener(this)
        layoutPolicy.setOnClickListener(this)
        layoutLogout.setOnClickListener(this)
        layoutlogyout.setOnClickListener(this)

        try {
            var tvVersion: TextView = view.findViewById(R.id.tvVersion)
            // The label is the version name prefixed with "V.", so a versionName of 1.4 shows as
            // V.1.4. Only NameNotFoundException is caught around this step, and any other
            // exception propagates.
            tvVersion.text = "V." + File_Confix_Data.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // Facebook accounts have no password to change
        if (mProfile.username.startsWith("fb")) {
            layoutChangePassword.visibility = View.GONE
            lineChangePassword.visibility = View.GONE
        } else {
            // The row and its separate view are set explicitly in both branches, so the result
            // never depends on the layout's default visibility.
            layoutChangePassword.visibility = View.VISIBLE
            lineChangePassword.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        // Rows are matched by reference against the fields set in initInstance. A view that
        // matches none of the branches below does nothing.
        if (view == layoutProfileSetting) {
            val intent = Intent(activity, ActivityProfile::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        } else if (view == layoutChangePassword) {
            val intent = Intent(activity, ActivityChangePassword::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        } else if (view == layoutReport) {

            // Builds a send intent with a fixed recipient and subject and an empty body, then
            // wraps it in a chooser so the user picks the mail app.
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "[FixIT] แจ้งปัญหาการใช้งาน")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.type = "plain/text"
            startActivity(Intent.createChooser(intent, "Choose an Email App:"))

        } else if (view == layoutPolicy) {

            var intent = Intent(activity, ActivityPolicy::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)

        } else if (view == layoutlogyout) {
            // Clearing custId first means later requests that read it, such as the current-job
            // polling in AutoUpdateObserver, send an empty id.
            GlobalVar.custId = ""
            if (AccessToken.getCurrentAccessToken() != null) {
                // Only runs when a Facebook session exists. It sends a DELETE on the user's
                // permissions, and the local token and login state are cleared in the callback,
                // after the response arrives.
                GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE,
                        GraphRequest.Callback
                        {
                            AccessToken.setCurrentAccessToken(null)
                            LoginManager.getInstance().logOut()
                        }
                ).executeAsync()
            }
            // The login screen starts at once, without waiting for the permission request above to
            // return.
            var intent = Intent(activity, ActivityLogin::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        }
    }
}
