/*
 * Checks single rules of the app one at a time: date splitting and signed day counts, job-type
 * icons, the network wrapper's offline and error paths, passwords kept out of logs, video
 * resizing, certificate loading, the stored customer id and the API base url. Tests that start a
 * loopback HttpServer or attach a root log handler remove them in finally blocks. Several tests
 * set or clear the fixit.api.url system property, which decides where NetworkConnect sends
 * requests.
 */
package pridatia.com.fixita

import android.app.Activity
import android.app.ProgressDialog
import android.net.ConnectivityManager
import android.view.ViewGroup
import com.pridatia.connection.HttpClient
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.customview.ResizeSurfaceView
import pridatia.com.fixita.fragment.FragmentMyProductExprie
import pridatia.com.fixita.helper.DateUtil
import pridatia.com.fixita.helper.JobTypeUtil
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_Result
import retrofit2.Call

class RulesTest : AppTest() {

    @Test
    fun `history and timeline dates split into day, month and year, and a product is expired once its expiry has passed`() {
        val history = "05/03/2024 14:30:00"
        val timeline = "2024-03-05 14:30:00"
        // History dates are day/month/year with slashes, and DateUtil gives the day, the English
        // month abbreviation (compared upper-cased) and the year.
        assertEquals(listOf("05", "MAR", "2024"), listOf(DateUtil.getDay(history), DateUtil.getTextMonth(history).uppercase(), DateUtil.getYear(history)))
        // The ByEgg variants read the year-month-day form used by timeline dates and give the same
        // three parts.
        assertEquals(listOf("05", "MAR", "2024"), listOf(DateUtil.getDayByEgg(timeline), DateUtil.getTextMonthByEgg(timeline).uppercase(), DateUtil.getYearByEgg(timeline)))
        // A bare day number comes back unchanged from getDayByEgg.
        assertEquals("15", DateUtil.getDayByEgg("15"))

        // Dates are written in the warranty format so that printDaysBetweenTwoDates can parse
        // them.
        val warranty = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH)
        val now = System.currentTimeMillis()
        val expired = FragmentMyProductExprie()
        // The count is signed: two days back gives -2 (expired) and two days ahead gives 2.
        assertEquals(-2, expired.printDaysBetweenTwoDates(warranty.format(Date(now - 2 * 86400000L))))
        assertEquals(2, expired.printDaysBetweenTwoDates(warranty.format(Date(now + 2 * 86400000L))))
    }

    @Test
    fun `each of the seven service types has its own icon, by job code and by home-screen tab`() {
        // Job codes "01" to "07" map, in order, to the seven large icons: dish, ocs, air, elec,
        // water, ozone and solar.
        assertEquals(listOf(R.drawable.button_dish_active, R.drawable.button_ocs_active, R.drawable.button_air_active,
            R.drawable.button_elec_active, R.drawable.button_water_active, R.drawable.button_ozone_active, R.drawable.button_solar_active),
            (1..7).map { JobTypeUtil.getDrawableJobType("0$it") })
        // Tab indexes 0 to 6 map to the small icons in the same order, so tab 0 matches job code
        // "01" (dish) and tab 6 matches "07" (solar).
        assertEquals(listOf(R.drawable.button_dish_active_small, R.drawable.button_ocs_active_small, R.drawable.button_air_active_small,
            R.drawable.button_elec_active_small, R.drawable.button_water_active_small, R.drawable.button_ozone_active_small,
            R.drawable.button_solar_active_small),
            (0..6).map { JobTypeUtil.getDrawableJobType2(it) })
    }

    @Test
    fun `no request goes out without a connection, and an error status ends the loading with an error`() {
        val requests = AtomicInteger()
        // Port 0 takes a free loopback port, and the server answers every path with status 500 and
        // no body while counting requests.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { requests.incrementAndGet(); it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        try {
            // Points the app's API base url at this failing server.
            System.setProperty("fixit.api.url", "http://127.0.0.1:${failing.address.port}")
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val answers = mutableListOf<String>()
            val callBack = object : CallBack<M_Result> {
                override fun onSuccess(call: Call<M_Result>, response: M_Result) { answers += "success" }
                override fun onError(call: Call<M_Result>, t: Throwable) { answers += "error" }
            }
            val manager = activity.getSystemService(ConnectivityManager::class.java)
            val network = manager.activeNetworkInfo
            val connectivity = shadowOf(manager)
            val connect = NetworkConnect(activity, URLRequest.ENDPOINT_PRODUCTION_CUSTOMER, CallService::class.java)

            // With no active network, callService shows the not-connected alert, and the single
            // request counted later shows this call never reached the server.
            connectivity.setActiveNetworkInfo(null)
            connect.callService(connect.service()!!.reqLogout("1001"), callBack)
            assertEquals(activity.getString(R.string.text_dialog_notconnect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

            // Restoring the saved NetworkInfo lets the second call go out, and it shows a
            // ProgressDialog while the request runs.
            connectivity.setActiveNetworkInfo(network)
            connect.callService(connect.service()!!.reqLogout("1001"), callBack)
            val loading = ShadowDialog.getLatestDialog() as ProgressDialog
            // The wait ends once the request has arrived and the loading dialog has closed;
            // exactly one request and one onError follow, with no onSuccess.
            waitFor("the error answer") { requests.get() > 0 && !loading.isShowing }
            assertEquals(1, requests.get())
            assertEquals(listOf("error"), answers)
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            failing.stop(0)
        }
    }

    @Test
    fun `a login leaves no password in the log`() {
        registerCustomer("somchai", "secret123")
        // A concurrent queue is used because records may be published from request threads.
        val logged = ConcurrentLinkedQueue<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // The handler is attached to the root logger so that records from every propagating logger
        // reach it.
        Logger.getLogger("").addHandler(log)
        try {
            val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
            type(login, R.id.edtUsername, "somchai")
            type(login, R.id.edtPassword, "secret123")
            click(login, R.id.btnLogin)
            // Waiting for the next screen means the login request has finished before the handler
            // is removed.
            nextStarted(login)
        } finally {
            Logger.getLogger("").removeHandler(log)
        }
        // A non-empty log shows the handler really saw the login traffic, so the password check
        // below is not vacuous.
        assertTrue(logged.isNotEmpty())
        assertEquals(emptyList<String>(), logged.filter { "secret123" in it })
    }

    @Test
    fun `a wide video on a landscape screen fits within the screen`() {
        RuntimeEnvironment.setQualifiers("w780dp-h360dp-land")
        val surface = ResizeSurfaceView(Robolectric.buildActivity(Activity::class.java).setup().get())
        surface.layoutParams = ViewGroup.LayoutParams(0, 0)
        // A 3840×2160 (16:9) video on 780×360 fits by height: 360 × 16/9 = 640, which is within
        // 780, so the view becomes 640×360.
        surface.adjustSize(780, 360, 3840, 2160)
        assertEquals(640 to 360, surface.layoutParams.width to surface.layoutParams.height)
    }

    @Test
    fun `a certificate stream with no certificate is refused`() {
        // An empty stream holds no certificates, and the IllegalArgumentException reaches the
        // caller instead of a client being built.
        val empty = assertThrows(IllegalArgumentException::class.java) { HttpClient.getOkHttpClient(ByteArrayInputStream(ByteArray(0))) }
        assertEquals("expected non-empty set of trusted certificates", empty.message)
    }

    @Test
    fun `the stored customer survives a new GlobalVar and is gone after delCustId`() {
        // Dropping the singleton after setting custId forces getInstance to build a new GlobalVar,
        // which must still see the stored id.
        GlobalVar.custId = "1001"
        GlobalVar.instance = null
        GlobalVar.getInstance(RuntimeEnvironment.getApplication())
        assertEquals("1001", GlobalVar.custId)
        // delCustId reports success and leaves custId as an empty string, not null.
        assertTrue(GlobalVar.delCustId())
        assertEquals("", GlobalVar.custId)
    }

    @Test
    fun `job requests go to the configured API server, and without one to the company's over https`() {
        // With fixit.api.url set, apiUrl is that base followed by the endpoint's path.
        assertEquals("${api.url}/ARMJsonWcfService/GetJobs.svc/api/", NetworkConnect.apiUrl(URLRequest.ENDPOINT_PRODUCTION_JOBS))
        // Clearing the property makes apiUrl fall back to the built-in https host, keeping the
        // same endpoint path.
        System.clearProperty("fixit.api.url")
        assertEquals("https://www.api-main.example/ARMJsonWcfService/GetJobs.svc/api/", NetworkConnect.apiUrl(URLRequest.ENDPOINT_PRODUCTION_JOBS))
    }
}
