/*
 * Hosts the customer's main screen: a full-width navigation drawer whose rows swap fragments into
 * the frame, open other activities or web pages, or log out. onCreate reads the stored profile,
 * wires every row to onClick and fires the ad and promotion requests. It shows FragmentMain only
 * once fine location permission is held, and otherwise leaves that to onRequestPermissionsResult.
 * The drawer is opened at launch and reopened by onActivityResult whenever a child started with
 * Constant.REQUEST_CODE_DEFAULT returns, so the menu is the hub the user comes back to. Network
 * replies arrive through CallBack objects, and each handler branches on whether the result code is
 * "000".
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import kotlinx.android.synthetic.main.activity_main_new.*

import retrofit2.Call

import pridatia.com.fixita.customview.DialogBanner
import pridatia.com.fixita.customview.DialogPromotionScreen
import pridatia.com.fixita.fragment.FragmentHistory
import pridatia.com.fixita.fragment.FragmentMain
import pridatia.com.fixita.fragment.FragmentSetting
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.M_ShowAdScreen
import pridatia.com.fixita.models.receive.M_ShowPromotionScreen

/**
 * Acts as its own click and navigation listener, so every drawer row is routed through onClick by
 * comparing the clicked view against each layout.
 */
class   MainActivity : FixitCustomerActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private val TAG = "MainActivity"
    /**
     * Filled once in onCreate from SavedInstance and used only for the name shown in the drawer.
     */
    private lateinit var mProfile: M_Profile

    private lateinit var txtCusname : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)
        setSupportActionBar(toolbar)

        //Get App Version
        File_Confix_Data.versionName = packageManager.getPackageInfo(packageName, 0).versionName

        // The profile must already be stored under KEY_PROFILE before this activity starts; the
        // cast throws if the entry is missing or of another type.
        mProfile = SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile

        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)


        // Drawer takes the full screen width
        val params = navigation.layoutParams as DrawerLayout.LayoutParams
        params.width = displayMetrics.widthPixels
        navigation.layoutParams = params

        toolbar.setNavigationIcon(R.drawable.menu_icon_grid_white)
        navigation.setNavigationItemSelectedListener(this)

        //Binding View
        txtCusname = findViewById(R.id.txtCusname)
        txtCusname.text = mProfile.custname


        ivLogoFixit.setOnClickListener(this)
        layoutFind.setOnClickListener(this)
        layoutRegisProduct.setOnClickListener(this)
        layoutHistory.setOnClickListener(this)
        layoutTVOnline.setOnClickListener(this)
        layoutPrice.setOnClickListener(this)
        layoutSetting.setOnClickListener(this)
        layoutProductpsi.setOnClickListener(this)
        layoutLogout.setOnClickListener(this)
        btnLogout.setOnClickListener(this)

        // Both requests run independently and asynchronously, so the banner and the promotion
        // dialog may both appear, in whichever order their replies arrive.
        onCallServiceShowAd()
        onCallServiceShowPromotion()

        // Without the grant the frame stays empty here; FragmentMain is placed later from
        // onRequestPermissionsResult if the user allows access.
        if (ContextCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSION)
        } else {
            replaceFragment(R.id.frameLayout, FragmentMain())
        }

        // Opened on every launch so the menu is the first thing seen over the main fragment.
        drawerLayout.openDrawer(Gravity.START)
    }

    override fun onClick(v: View?) {
        // Rows that swap a fragment close the drawer themselves; rows that open an activity or
        // page leave it open and rely on onActivityResult to reopen it on return.
        when(v){
            layoutLogout,btnLogout -> {
                onCallService()
            }
            layoutFind -> {
                replaceFragment(R.id.frameLayout, FragmentMain())
                drawerLayout.closeDrawer(Gravity.START)
            }
            layoutRegisProduct -> {
                // Started for result with the default request code so that coming back reopens the
                // drawer.
                startActivityForResult(Intent(this@MainActivity, ActivityProductTab::class.java), Constant.REQUEST_CODE_DEFAULT)
            }
            layoutHistory -> {
                replaceFragment(R.id.frameLayout, FragmentHistory())
                drawerLayout.closeDrawer(Gravity.START)
            }
            layoutTVOnline -> {
                startActivityForResult(Intent(this@MainActivity, ActivityPSITV::class.java), Constant.REQUEST_CODE_DEFAULT)
            }
            layoutPrice -> {
                // Web pages are also started for result with the default code, so the drawer is
                // reopened after the user returns from the browser.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/help/cost_rate/index.html"))
                startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
            }
            layoutProductpsi -> {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://products.vendor.example/"))
                startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
            }
            layoutSetting -> {
                replaceFragment(R.id.frameLayout, FragmentSetting())
                drawerLayout.closeDrawer(Gravity.START)
            }
            ivLogoFixit -> {

            }
        }

    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Always reports the item as handled; navigation comes from the row click listeners in
        // onClick, not from menu items.
        return true
    }

    override fun onBackPressed() {
        // Back first closes an open drawer; only a back press with it closed leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START)
        else
            super.onBackPressed()
    }

    private fun addFragment(id: Int, frm: Fragment) {
        supportFragmentManager.beginTransaction().add(id, frm).commit()
    }

    private fun replaceFragment(id: Int, frm: Fragment) {
        // commitAllowingStateLoss lets this run from the permission callback even after state is
        // saved, where commit would throw IllegalStateException; a transaction made at that point
        // can be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(id, frm).commitAllowingStateLoss()
    }

    private fun onCallService() {
        val connectService = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)
        // Sends the stored customer id; on "000" the id is cleared and the login screen replaces
        // this activity, any other code shows the server's description, and a transport failure
        // shows the not-connected dialog.
        connectService.callService(connectService.service()!!.reqLogout(GlobalVar.custId), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                if (response.result_code == "000") {
                    GlobalVar.delCustId()
                    nextActivityAndFinish(Intent(applicationContext, ActivityLogin::class.java), Constant.REQUEST_CODE_DEFAULT)
                }
                else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {
                doShowError(getString(R.string.text_dialog_notconnect))
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSION -> {
                // grantResults is empty when the request is interrupted; checking index 0 is
                // enough because only one permission is requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    replaceFragment(R.id.frameLayout, FragmentMain())
                } else {
                    // After a denial the frame has no fragment until a row such as layoutFind or
                    // layoutHistory is tapped, since those replace the fragment without checking
                    // the permission.
                    Toast.makeText(this@MainActivity, "Please grant location permission to find technicians near you", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child started with the default code reopens the drawer, whatever its result code.
        if (requestCode == Constant.REQUEST_CODE_DEFAULT)
            drawerLayout.openDrawer(Gravity.START)
    }

    companion object {
        /**
         * Links the request made in onCreate to the branch in onRequestPermissionsResult.
         */
        private const val MY_PERMISSION = 123

    }

    private fun onCallServiceShowAd() {
        try {
            val connectService = NetworkConnect(this@MainActivity, URLRequest.ENDPOINT_PRODUCTION_CONFIG, CallService::class.java)
            connectService.callService(connectService.service()!!.reqShowAdScreen(), object : CallBack<M_ShowAdScreen> {
                override fun onSuccess(call: Call<M_ShowAdScreen>, response: M_ShowAdScreen) {
                    // Only "000" inspects the flag; isShowAds is compared upper-cased, so "t" or
                    // "T" shows the banner while "F" or any other value shows nothing.
                    when (response.result_code) {
                        "000" -> {
                            val showAd = response.isShowAds
                            when (showAd.toUpperCase()) {
                                "T" -> {
                                    DialogBanner(this@MainActivity, response).show()
                                }
                                "F" -> {

                                }
                            }
                        }
                        else -> {
                            Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onError(call: Call<M_ShowAdScreen>, t: Throwable) {
                }
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * The customer's own promotion, shown full screen when it is active.
     */
    private fun onCallServiceShowPromotion() {
        try {
            val connectService = NetworkConnect(this@MainActivity, URLRequest.ENDPOINT_PRODUCTION_CONFIG, CallService::class.java)
            connectService.callService(connectService.service()!!.reqShowPromotionScreen(GlobalVar.custId), object : CallBack<M_ShowPromotionScreen> {
                override fun onSuccess(call: Call<M_ShowPromotionScreen>, response: M_ShowPromotionScreen) {
                    // Unlike the ad request this one sends the customer id; a non-"000" code shows
                    // the description, and isActive_Promotion, upper-cased, must equal "T" for the
                    // dialog to open.
                    if (response.result_code != "000") {
                        Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                    } else if (response.isActive_Promotion.toUpperCase() == "T") {
                        DialogPromotionScreen(this@MainActivity, response).show()
                    }
                }

                override fun onError(call: Call<M_ShowPromotionScreen>, t: Throwable) {
                }
            })
        } catch (ex: Exception) {
        }
    }


}
