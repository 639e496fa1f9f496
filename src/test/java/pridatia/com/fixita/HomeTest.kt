/*
 * Checks the home screen: the drawer, the customer's name, the ad banner and promotion dialogs,
 * the outside links, logout, and the settings fragment. drawerOpen advances the clock and draws
 * the window repeatedly, because the drawer's slide only moves as the screen is drawn. shown()
 * waits for a dialog of one type and requires exactly one. Settings tests open FragmentSetting
 * first, which closes the drawer.
 */
package pridatia.com.fixita

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.StrictMode
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.FacebookSdk
import com.facebook.internal.FacebookInitProvider
import com.pridatia.helper.GlobalVar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.ActivityPolicy
import pridatia.com.fixita.customer.ActivityPromotionWebview
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.customview.DialogBanner
import pridatia.com.fixita.customview.DialogPromotionScreen
import pridatia.com.fixita.fragment.FragmentSetting
import java.time.Duration

class HomeTest : AppTest() {

    /** Lets the drawer's slide finish: it moves only as the screen is drawn. */
    private fun drawerOpen(main: MainActivity): Boolean {
        // A 1x1 bitmap is enough: drawing only drives the slide, and its output is not used.
        val screen = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Fifty 20 ms steps give the slide one second of clock.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            main.window.decorView.draw(screen)
        }
        return main.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.START)
    }

    /** The home screen's own dialog of that kind: the ad banner and the promotion both open on it. */
    private inline fun <reified D> shown(): D {
        waitFor("the ${D::class.java.simpleName}") { ShadowDialog.getShownDialogs().any { it is D } }
        // single() fails if two dialogs of that type are shown.
        return ShadowDialog.getShownDialogs().filterIsInstance<D>().single()
    }

    private fun openSettings(main: MainActivity) {
        click(main, R.id.layoutSetting)
        assertFalse(drawerOpen(main))
        // Choosing settings must close the drawer and put FragmentSetting in the frame.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frameLayout) is FragmentSetting)
    }

    @Test
    fun `the home menu shows the customer, the ad banner leads to its promotion page, and the outside links open`() {
        loggedIn("somchai")
        // Network detection with logging only, so the test can later check that loading the banner
        // left this policy as it was.
        val policy = StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build()
        StrictMode.setThreadPolicy(policy)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(drawerOpen(main))
        assertEquals("สมชาย", main.findViewById<TextView>(R.id.txtCusname).text.toString())

        val banner = shown<DialogBanner>()
        waitFor("the banner image") { banner.findViewById<ImageView>(R.id.ivAds).drawable != null }
        // Comparing strings checks that the same policy is still in force after the banner image
        // loaded.
        assertEquals(policy.toString(), StrictMode.getThreadPolicy().toString())
        banner.findViewById<View>(R.id.ivAds).performClick()
        // A click on the banner closes it before the promotion page opens.
        assertFalse(banner.isShowing)
        val toPromotion = nextStarted(main)
        assertEquals(ActivityPromotionWebview::class.java.name, toPromotion.component!!.className)
        val page = api.url + "/standin/img/banner-page.png"
        assertEquals(page, toPromotion.getStringExtra("mShowPromotionScreen"))
        assertTrue(toPromotion.getBooleanExtra("isBanner", false))
        val promotion = Robolectric.buildActivity(ActivityPromotionWebview::class.java, toPromotion).setup().get()
        assertEquals(page, shadowOf(promotion.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // Back closes the open drawer instead of finishing the activity.
        main.onBackPressed()
        assertFalse(drawerOpen(main))
        assertFalse(main.isFinishing)
        click(main, R.id.layoutPrice)
        val price = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW to "http://vendor.example/help/cost_rate/index.html", price.action to price.dataString)
        shadowOf(main).receiveResult(price, Activity.RESULT_CANCELED, null)
        // Returning from the outside link reopens the drawer.
        assertTrue(drawerOpen(main))
        click(main, R.id.layoutProductpsi)
        val products = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW to "http://products.vendor.example/", products.action to products.dataString)
    }

    @Test
    fun `the home screen shows the customer's promotion, and confirm opens its page`() {
        loggedIn("somchai")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val promotion = shown<DialogPromotionScreen>()
        assertEquals(listOf("ไว้ทีหลัง", "รับสิทธิ์", "ล้างแอร์ลด 20%", "ถึงสิ้นเดือนนี้"),
            listOf(R.id.btCancel, R.id.btConfirm, R.id.tvDetail, R.id.tvSubDetail).map { promotion.findViewById<TextView>(it).text.toString() })

        promotion.findViewById<View>(R.id.btConfirm).performClick()
        assertFalse(promotion.isShowing)
        val page = nextStarted(main)
        assertEquals(ActivityPromotionWebview::class.java.name, page.component!!.className)
        assertEquals(api.url + "/standin/img/promotion-page.png", page.getStringExtra("mShowPromotionScreen"))
        // The default is true, so this proves the promotion sets isBanner to false explicitly.
        assertFalse(page.getBooleanExtra("isBanner", true))
    }

    @Test
    fun `logging out from the drawer ends the session at the server and opens the login screen`() {
        val custid = loggedIn("somchai")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.layoutLogout)

        assertEquals(ActivityLogin::class.java.name, nextStarted(main).component!!.className)
        assertTrue(main.isFinishing)
        // The session ends both locally, with custId emptied, and at the server.
        assertEquals("", GlobalVar.custId)
        assertFalse(api.customers[custid]!!.loggedIn)
    }

    @Test
    fun `logging out from the settings forgets the customer and opens the login screen`() {
        loggedIn("somchai")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openSettings(main)
        // Android starts the Facebook SDK through the manifest's provider; its requests to Facebook are dropped.
        FacebookSdk.setExecutor { }
        // Starts the SDK as the manifest's provider would before the settings logout runs.
        Robolectric.buildContentProvider(FacebookInitProvider::class.java).create()
        click(main, R.id.layoutlogyout)

        assertEquals(ActivityLogin::class.java.name, nextStarted(main).component!!.className)
        assertEquals("", GlobalVar.custId)
    }

    @Test
    fun `the settings show the app version, open the policy and report a problem by e-mail`() {
        loggedIn("somchai")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openSettings(main)
        assertEquals("V.1.0", main.findViewById<TextView>(R.id.tvVersion).text.toString())
        // This customer did not log in through Facebook, so a password change is offered; the last
        // test checks the opposite.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_change_password).visibility)

        click(main, R.id.layoutPolicy)
        val toPolicy = nextStarted(main)
        assertEquals(ActivityPolicy::class.java.name, toPolicy.component!!.className)
        val policy = Robolectric.buildActivity(ActivityPolicy::class.java, toPolicy).setup().get()
        assertEquals(policy.getString(R.string.policy), policy.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals("https://help.example/policy/index.html", shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        click(main, R.id.layoutReport)
        val chooser = nextStarted(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("[FixIT] แจ้งปัญหาการใช้งาน", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun `a Facebook customer is offered no password change`() {
        loggedIn("fb10203040")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openSettings(main)
        // For the Facebook login, the settings hide the password change.
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_change_password).visibility)
    }
}
