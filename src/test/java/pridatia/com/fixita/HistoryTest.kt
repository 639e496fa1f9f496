/*
 * Exercises the customer's job history: the two tabs of the list, a job's detail screen, and
 * signing and rating a job the technician opened by hand. rows() waits until all requests are
 * answered and then idles 20 ms, so the RecyclerView has laid out its children before a test reads
 * them. The first tab lists jobs made in the app and the other, chosen with rbnJobCreateByAgent,
 * lists the technician's jobs. RESULT_TO_REFRESH_HISTORY is handed back from rating to signature
 * to detail to the main screen through receiveResult, and only the main screen reloads its list.
 */
package pridatia.com.fixita

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pridatia.com.fixita.customer.ActivityAgentProfile
import pridatia.com.fixita.customer.ActivityHistoryDetail
import pridatia.com.fixita.customer.ActivityRatingAgent
import pridatia.com.fixita.customer.ActivitySignature
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.customview.SquareView
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.request.M_RequestCancelJob
import pridatia.com.fixita.models.request.M_RequestCreateJob
import pridatia.com.fixita.models.request.M_RequestFinishJob
import java.io.ByteArrayInputStream
import java.time.Duration
import javax.imageio.ImageIO

class HistoryTest : AppTest() {

    @Test
    fun `history lists the in-app and the technician's jobs and a job opens its detail`() {
        val custid = loggedIn()
        val jobs = service(URLRequest.ENDPOINT_PRODUCTION_JOBS)
        // Sets up a job that AG001 finishes with a rating of 4, a cancelled job and a manual job
        // by AG004; the first two are in-app jobs and the last belongs to the other tab.
        jobs.reqCreateJob(M_RequestCreateJob("12 Sukhumvit", custid, "13.74", "100.64", "", "0811111111", "Dish install", "01")).execute()
        val finished = api.acceptJob(custid, "AG001")
        jobs.reqFinishJob(M_RequestFinishJob(custid, finished.jobid, "4", "Good")).execute()
        jobs.reqCreateJob(M_RequestCreateJob("12 Sukhumvit", custid, "13.74", "100.64", "", "0811111111", "Air cleaning", "03")).execute()
        jobs.reqCancelJob(M_RequestCancelJob(custid, api.jobs.last().jobid)).execute()
        api.openManualJob(custid, "AG004", "Filter change")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.layoutHistory)
        waitFor("the in-app jobs") { rows(main).size == 2 }
        // The cancelled job has no technician, so its name line holds only the label.
        assertEquals(listOf("ชื่อ : ", "ชื่อ : Somchai"), rows(main).map { it.text(R.id.txt_name) })
        rows(main)[1].performClick()
        val opened = nextStarted(main)
        assertEquals(ActivityHistoryDetail::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(ActivityHistoryDetail::class.java, opened).setup().get()
        assertEquals(finished.jobid, detail.text(R.id.tvJobCode))
        assertEquals("Dish install", detail.text(R.id.tvServiceName))
        assertEquals("เลขที่สมาชิก AG001", detail.text(R.id.txtCode))
        // A rating of 4 gives four children in layoutRating.
        assertEquals(4, detail.findViewById<LinearLayout>(R.id.layoutRating).childCount)
        // An in-app job offers no signature.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btSignature).visibility)
        waitFor("the technician's photo") { detail.findViewById<ImageView>(R.id.imgProfile).drawable != null }

        click(main, R.id.rbnJobCreateByAgent)
        waitFor("the technician's job") { rows(main).map { it.text(R.id.txt_name) } == listOf("ชื่อ : Nok") }
        assertEquals(View.VISIBLE, rows(main)[0].findViewById<View>(R.id.tvNotLinkJob).visibility)
    }

    @Test
    fun `technician's profile opens from a job before his photo has arrived`() {
        val custid = loggedIn()
        api.openManualJob(custid, "AG004", "Filter change")
        val job = service(URLRequest.ENDPOINT_PRODUCTION_JOBS).reqHistoryManualJob(custid).execute().body()!!._jobinfos[0]
        // The click happens while this thread holds api's monitor; the profile intent is expected
        // to carry an empty agentimage, meaning no photo has arrived yet.
        val detail = synchronized(api) {
            Robolectric.buildActivity(ActivityHistoryDetail::class.java, Intent(RuntimeEnvironment.getApplication(), ActivityHistoryDetail::class.java).putExtra("mHistory", job)).setup().get()
                .also { click(it, R.id.btAgetProfile) }
        }

        val profile = nextStarted(detail)
        assertEquals(ActivityAgentProfile::class.java.name, profile.component!!.className)
        assertEquals("AG004", (profile.getSerializableExtra("mHistory") as M_History).agentcode)
        assertEquals("", profile.getStringExtra("agentimage"))
    }

    @Test
    fun `a technician's job is signed and rated from history with no job in progress`() {
        val custid = loggedIn()
        val job = api.openManualJob(custid, "AG004", "Filter change")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.layoutHistory)
        // Called only for its wait, so the first tab's requests are answered before the tab
        // changes.
        rows(main)
        click(main, R.id.rbnJobCreateByAgent)
        waitFor("the technician's job") { rows(main).size == 1 }
        rows(main)[0].performClick()
        val toDetail = nextStarted(main)
        val detail = Robolectric.buildActivity(ActivityHistoryDetail::class.java, toDetail).setup().get()

        click(detail, R.id.btSignature)
        val toSignature = nextStarted(detail)
        assertEquals(ActivitySignature::class.java.name, toSignature.component!!.className)
        val signature = Robolectric.buildActivity(ActivitySignature::class.java, toSignature).setup().get()
        val pad = signature.findViewById<SquareView>(R.id.signatureView)
        sign(pad)
        click(signature, R.id.btConfirm)
        val toRating = nextStarted(signature)
        assertEquals(ActivityRatingAgent::class.java.name, toRating.component!!.className)

        val rating = Robolectric.buildActivity(ActivityRatingAgent::class.java, toRating).setup().get()
        click(rating, R.id.mBtnOk)
        assertEquals("รบกวนให้คะแนนประเมินช่างก่อนจบงาน", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // The refused rating left the manual job unchanged.
        assertEquals("MCREATE", job.jobstatus)
        rating.findViewById<RatingBar>(R.id.rating).rating = 5f
        rating.findViewById<EditText>(R.id.edtComment).setText("Clean work")
        click(rating, R.id.mBtnOk)
        waitFor("the rating screen to close") { rating.isFinishing }

        assertEquals("FINISH", job.jobstatus)
        assertEquals(5, job.rating)
        assertEquals("Clean work", job.ratingcomment)
        // signimage is a Base64 PNG; its size equals the pad's size, so the whole pad is saved.
        val png = ImageIO.read(ByteArrayInputStream(java.util.Base64.getDecoder().decode(job.signimage)))
        assertEquals(listOf(pad.width, pad.height), listOf(png.width, png.height))

        assertEquals(Constant.RESULT_TO_REFRESH_HISTORY, shadowOf(rating).resultCode)
        // Passes the rating's result back step by step, as Android would when each screen closes;
        // each screen must hand the same code on to its caller.
        shadowOf(signature).receiveResult(toRating, Constant.RESULT_TO_REFRESH_HISTORY, null)
        assertEquals(Constant.RESULT_TO_REFRESH_HISTORY, shadowOf(signature).resultCode)
        shadowOf(detail).receiveResult(toSignature, Constant.RESULT_TO_REFRESH_HISTORY, null)
        assertEquals(Constant.RESULT_TO_REFRESH_HISTORY, shadowOf(detail).resultCode)
        shadowOf(main).receiveResult(toDetail, Constant.RESULT_TO_REFRESH_HISTORY, null)
        // After the refresh, the signed job no longer shows as not linked.
        waitFor("the job to show as signed") { rows(main)[0].findViewById<View>(R.id.tvNotLinkJob).visibility == View.GONE }
    }

    @Test
    fun `a refresh asked by a job's detail reloads the tab the job was opened from`() {
        val custid = loggedIn()
        createJob(custid)
        service(URLRequest.ENDPOINT_PRODUCTION_JOBS).reqCancelJob(M_RequestCancelJob(custid, api.jobs.last().jobid)).execute()
        api.openManualJob(custid, "AG004", "Filter change")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main, R.id.layoutHistory)
        waitFor("the in-app job") { rows(main).size == 1 }
        rows(main)[0].performClick()
        shadowOf(main).receiveResult(nextStarted(main), Constant.RESULT_TO_REFRESH_HISTORY, null)
        // Only the in-app tab the job was opened from is reloaded; the manual job stays out of
        // this list.
        assertEquals(listOf("ชื่อ : "), rows(main).map { it.text(R.id.txt_name) })
    }

    /**
     * Draws one horizontal stroke across the middle, from 20% to 80% of the width, with a down,
     * two moves and an up 10 ms apart, so the pad records a line to save.
     */
    private fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat(); val h = pad.height.toFloat()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w * 0.5f, h / 2, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.8f, h / 2, 0))
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.8f, h / 2, 0))
    }

    /** The history rows on screen once every request has been answered, laid out as the next frame would. */
    private fun rows(main: Activity): List<View> {
        // The wait comes first, so every request is answered before the list is read.
        waitFor("the history's requests") { requestsAnswered() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Returns an empty list while the history fragment is not shown.
        val list = main.findViewById<RecyclerView>(R.id.rvHistory) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
