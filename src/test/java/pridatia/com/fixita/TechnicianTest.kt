/*
 * Drives the technician list and profile screens against the test API: reaching the list from the
 * main screen, reading a profile and its reviews, checking recycled rows for stars and pictures,
 * and calling a technician. Jobs are created, accepted and finished through api and service so
 * that profiles have reviews. The recycling test sends the app's traffic through slowPicturesOf, a
 * forwarding HttpServer. It holds one technician's picture answers until the shared latch held is
 * released and counts in-flight requests in pending, so late answers land after their rows have
 * been reused.
 */
package pridatia.com.fixita

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pridatia.helper.General
import com.pridatia.helper.URLRequest
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pridatia.com.fixita.customer.ActivityAgent
import pridatia.com.fixita.customer.ActivityAgentProfile
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.request.M_RequestFinishJob

class TechnicianTest : AppTest() {

    @Test
    fun `the list of technicians leads to a profile with the shop, its phone and its reviews`() {
        val custid = loggedIn()
        createJob(custid)
        api.acceptJob(custid, "AG002")
        // A job finished with rating "4" and a comment gives AG002 exactly one review to show on
        // its profile.
        service(URLRequest.ENDPOINT_PRODUCTION_JOBS).reqFinishJob(M_RequestFinishJob(custid, api.jobs.last().jobid, "4", "มาตรงเวลา งานเรียบร้อย")).execute()

        val main = mainScreen()
        // The main screen shows these four technicians before the list is opened.
        technicianMarkers(main, "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
        main.fragmentMain().view!!.findViewById<View>(R.id.btn_agent).performClick()
        val listIntent = nextStarted(main)
        // The agent button opens the list with job type 6.
        assertEquals(6, listIntent.getIntExtra("jobType", -1))

        val list = Robolectric.buildActivity(ActivityAgent::class.java, listIntent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvAgent)
        waitFor("the list") { rows.childCount > 0 }
        // All four nearby technicians are listed, and the first row is numbered and shows just a
        // first name.
        assertEquals(4, rows.adapter!!.itemCount)
        assertEquals("1. Malee", rows.getChildAt(0).findViewById<TextView>(R.id.textView3).text.toString())
        // Tapping the first row opens that technician's profile.
        rows.getChildAt(0).performClick()

        val profile = Robolectric.buildActivity(ActivityAgentProfile::class.java, nextStarted(list)).setup().get()
        // The shop name and the phone number are shown after their Thai labels.
        assertEquals("ร้าน : ร้านมาลีแอร์และไฟฟ้า", profile.findViewById<TextView>(R.id.textView1).text.toString())
        assertEquals("โทร : 0812345602", profile.findViewById<TextView>(R.id.textView3).text.toString())
        click(profile, R.id.rbn_review_and_rating)
        // The reviews tab is page 1 of the profile's ViewPager.
        assertEquals(1, profile.findViewById<ViewPager>(R.id.page).currentItem)
        val reviews = profile.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the review") { reviews.childCount == 1 }
        assertEquals("1. สมชาย", reviews.getChildAt(0).findViewById<TextView>(R.id.textView1).text.toString())
        assertEquals("มาตรงเวลา งานเรียบร้อย", reviews.getChildAt(0).findViewById<TextView>(R.id.mTextDescription).text.toString())
        // The rating layout holds one child per star, so the rating "4" gives four children.
        assertEquals(4, reviews.getChildAt(0).findViewById<ViewGroup>(R.id.layoutRating).childCount)
    }

    @Test
    fun `technician and review rows scrolled into view show only their own stars and picture`() {
        val custid = loggedIn()
        repeat(12) { i ->
            createJob(custid)
            // AG002 gets twelve finished jobs: the first six rated 0, the last six rated 4, each
            // finishedAt a second apart, so their order is fixed.
            api.acceptJob(custid, "AG002").apply { jobstatus = "FINISH"; rating = if (i < 6) 0 else 4; finishedAt = Date(i * 1000L) }
        }
        val technicians = service(URLRequest.ENDPOINT_PRODUCTION_AGENT_JSON).reqAgentNear("07X13D74_100D64").execute().body()!!.GetAgentsNearResult
        // Each technician is repeated three times so the list is long enough to scroll and reuse
        // row holders.
        val list = ArrayList(technicians.flatMap { t -> List(3) { t } })
        // The expected picture for each technician is the first pixel colour of its decoded image.
        val pictures = technicians.associate { it.agentcode to colour(service(URLRequest.ENDPOINT_PRODUCTION_AGENT).reqAgentImage(it.agentcode).execute().body()!!.agentimage) }
        // Picture answers for the first row's technician are held back until held is released.
        val slow = slowPicturesOf(list[0].agentcode)
        val screen = Robolectric.buildActivity(ActivityAgent::class.java,
            Intent(RuntimeEnvironment.getApplication(), ActivityAgent::class.java).putExtra("mAgentNear", list).putExtra("jobType", 6)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rvAgent)
        waitFor("the list") { rows.childCount > 0 }
        // Scrolling to the end reuses the first rows' holders for later positions, and each row on
        // view must show its own technician's rating.
        val shown = starsAfterScrolling(rows)
        assertEquals(shown.map { (at, _) -> at to list[at].agentrating }, shown)
        // The first rows' pictures answer only now, when their holders show other technicians.
        held.countDown()
        // Waits until every forwarded request is done, then pauses and runs the main looper so
        // late image callbacks are applied before checking.
        waitFor("the pictures") { pending.get() == 0 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // Every row on view must show its own technician's picture, not the held-back one that
        // answered late.
        assertEquals(shown.map { (at, _) -> pictures[list[at].agentcode] },
            shown.map { (at, _) -> ((rows.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<ImageView>(R.id.imageView2).drawable as BitmapDrawable).bitmap.getPixel(0, 0)) })
        slow.stop(0)
        // Once the forwarder is stopped, the app is pointed back at the api server directly.
        System.setProperty("fixit.api.url", api.url)

        val profile = Robolectric.buildActivity(ActivityAgentProfile::class.java,
            Intent(RuntimeEnvironment.getApplication(), ActivityAgentProfile::class.java).putExtra("mHistory", list[0]).putExtra("jobType", 6)).setup().get()
        click(profile, R.id.rbn_review_and_rating)
        val reviews = profile.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the reviews") { reviews.childCount > 0 }
        val reviewed = starsAfterScrolling(reviews)
        // Reviews come newest first: positions 0–5 are the later jobs rated 4 and positions 6
        // onward the earlier ones rated 0, so a 0 row must not keep stars from a reused 4 row.
        assertEquals(reviewed.map { (at, _) -> at to if (at < 6) 4 else 0 }, reviewed)
    }

    /**
     * Decodes the base64 image to a bitmap and takes its top-left pixel.
     */
    private fun colour(base64: String) = General.decodeBase64(base64)!!.getPixel(0, 0)

    /**
     * Counts forwarded requests still being answered, and the test waits for it to reach zero.
     */
    private val pending = AtomicInteger()
    /**
     * Released once by the test to let the held pictures through.
     */
    private val held = CountDownLatch(1)

    /** Sends the app's requests on to the stand-in, holding back [agentcode]'s pictures until [held] is let go. */
    private fun slowPicturesOf(agentcode: String): HttpServer {
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A cached thread pool lets other requests be answered while a held picture request blocks
        // on the latch.
        slow.executor = Executors.newCachedThreadPool()
        slow.createContext("/") { ex ->
            pending.incrementAndGet()
            // Waits at most ten seconds, so a run that never releases held still ends.
            if (ex.requestURI.path.endsWith("agentimage/$agentcode")) held.await(10, TimeUnit.SECONDS)
            // Forwards the method, the POST body and the path with its query to the api server,
            // then relays the reply bytes with status 200.
            val reply = (URL(api.url + ex.requestURI).openConnection() as HttpURLConnection)
                .apply { requestMethod = ex.requestMethod; doOutput = ex.requestMethod == "POST"; if (doOutput) outputStream.use { it.write(ex.requestBody.readBytes()) } }
                .inputStream.readBytes()
            ex.sendResponseHeaders(200, reply.size.toLong())
            ex.responseBody.use { it.write(reply) }
            pending.decrementAndGet()
        }
        slow.start()
        // From here on, the app's requests go through this forwarder.
        System.setProperty("fixit.api.url", "http://127.0.0.1:${slow.address.port}")
        return slow
    }

    /** Each row on view once the list is scrolled to its end: its position and the stars it shows. */
    private fun starsAfterScrolling(rows: RecyclerView): List<Pair<Int, Int>> {
        // A very large scroll reaches the end of the list, and positions are read from the
        // children still attached.
        rows.scrollBy(0, 100000)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .map { rows.getChildAdapterPosition(it) to it.findViewById<ViewGroup>(R.id.layoutRating).childCount }
    }

    @Test
    fun `calling a technician asks for the phone, then records the call and dials`() {
        loggedIn()
        // Takes the first nearby technician as the one to call.
        val technician: M_History = service(URLRequest.ENDPOINT_PRODUCTION_AGENT_JSON).reqAgentNear("07X13D74_100D64").execute().body()!!.GetAgentsNearResult[0]
        phoneAt()
        val profile = Robolectric.buildActivity(ActivityAgentProfile::class.java,
            Intent(RuntimeEnvironment.getApplication(), ActivityAgentProfile::class.java).putExtra("mHistory", technician).putExtra("jobType", 6)).setup().get()

        click(profile, R.id.imageButtonCall)
        waitFor("the call dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Confirming the call dialog makes the profile ask for CALL_PHONE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the permission request") { shadowOf(profile).lastRequestedPermission != null }
        val request = shadowOf(profile).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), request.requestedPermissions.toList())
        shadowOf(profile.application).grantPermissions(Manifest.permission.CALL_PHONE)
        // The grant is set on the shadow application first, then delivered with the request's own
        // code.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val call = nextStarted(profile)
        // The call dials the technician's number directly with ACTION_CALL.
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:0812345602", call.dataString)
        // The call record is polled under synchronized(api) until one exists, tagged with the
        // agent code and the screen state AGENTDETAIL.
        waitFor("the call record") { synchronized(api) { api.trackingCalls.size } == 1 }
        assertEquals("AG002" to "AGENTDETAIL", api.trackingCalls[0].let { it.agentcode to it.state })
    }
}
