package pridatia.com.fixita

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import java.net.ContentHandler
import java.net.URLConnection
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import pridatia.com.fixita.models.request.M_RequestRegister
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.ApiStandIn

/**
 * Runs the app in Robolectric against a fresh API stand-in on a free loopback port, reached
 * through the app's own setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var api: ApiStandIn

    @Before
    fun startStandIn() {
        api = ApiStandIn()
        api.start()
        System.setProperty("fixit.api.url", api.url)
        GlobalVar.instance = null
        GlobalVar.getInstance(RuntimeEnvironment.getApplication())
        SavedInstance.map.clear()
        readImagesAsAndroidDoes()
        // The login screen's store-version check answers while the screen opens, before a test acts on it.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun stopStandIn() {
        api.stop()
    }

    /** Lets the stand-in's answers reach the main thread until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /** No loading dialog still shows: every request the screens sent has been answered. */
    fun requestsAnswered() = ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }

    /** The next screen an activity started, once the stand-in has answered; the system's permission prompt is not one. */
    fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor("the next screen") {
            intent = generateSequence { shadowOf(activity).nextStartedActivity }
                .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
            intent != null
        }
        return intent!!
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    /** The app's own CallService, called synchronously, for what happened before a test begins. */
    fun service(baseUrl: String): CallService = Retrofit.Builder()
        .baseUrl(NetworkConnect.apiUrl(baseUrl))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CallService::class.java)

    fun registerCustomer(username: String, password: String = "secret123"): String =
        service(URLRequest.ENDPOINT_PRODUCTION_CUSTOMER)
            .reqRegister(M_RequestRegister(username, password, "สมชาย", "$username@mail.example", "email", ""))
            .execute().body()!!.custid

    /** A registered customer, logged in as ActivityLogin leaves one: custid and profile stored. */
    fun loggedIn(username: String = "somchai"): String {
        val custid = registerCustomer(username)
        GlobalVar.custId = custid
        SavedInstance.map[SavedInstance.KEY_PROFILE] =
            service(URLRequest.ENDPOINT_PRODUCTION_CUSTOMER).reqProfile(custid).execute().body()!!.GetUserProfileResult
        return custid
    }

    companion object {
        /** Android's URL.getContent hands images over as a stream; the JDK's would decode them. */
        private fun readImagesAsAndroidDoes() {
            if (System.getProperty("fixit.test.images") != null) return
            System.setProperty("fixit.test.images", "stream")
            URLConnection.setContentHandlerFactory { type ->
                if (type.startsWith("image/")) object : ContentHandler() {
                    override fun getContent(connection: URLConnection) = connection.getInputStream()
                } else null
            }
        }
    }
}
