/*
 * Runs the customer's call-a-technician flow under Robolectric, screen by screen, then checks the
 * job records held by `api`. Each test builds the next activity from the intent the previous
 * screen started, so what one step puts into its intent is what the next step reads.
 * GeocoderAnswer replaces Geocoder.getFromLocation for every test here, and its companion fields
 * choose the address, or a single failure, that step 3 will find. The fields are static, so a test
 * sets them before the screen looks an address up. Steps 6 and 8 poll on a timer, so those tests
 * advance the main looper's clock with waitPolling instead of only idling it.
 */
package pridatia.com.fixita

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.pridatia.helper.Constant
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import java.io.IOException
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pridatia.com.fixita.customer.ActivityCallJobStep1
import pridatia.com.fixita.customer.ActivityCallJobStep2
import pridatia.com.fixita.customer.ActivityCallJobStep3
import pridatia.com.fixita.customer.ActivityCallJobStep4
import pridatia.com.fixita.customer.ActivityCallJobStep5
import pridatia.com.fixita.customer.ActivityCallJobStep6
import pridatia.com.fixita.customer.ActivityCallJobStep7
import pridatia.com.fixita.customer.ActivityCallJobStep8
import pridatia.com.fixita.customer.ActivityRatingAgent
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_ServiceList

/** The address the geocoder finds at any point, or none; or, once, the failure of an unreachable service. */
@Implements(Geocoder::class)
class GeocoderAnswer {
    /**
     * Replaces the framework lookup and ignores the coordinates and maxResults. A pending failure
     * is cleared and then thrown, so exactly one lookup fails and the next one answers normally.
     * Otherwise the lookup returns one Thai-locale address whose only line is `address`, or an
     * empty list when `address` is null.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        failure?.let { failure = null; throw it }
        // listOfNotNull turns a null `address` into an empty list, which step 3 treats as no
        // address and so hides its next button (the second test relies on this).
        return listOfNotNull(address?.let { line -> Address(Locale("th")).apply { setAddressLine(0, line) } })
    }

    /**
     * These are static fields shared by every test in the JVM, so a test that depends on them sets
     * them itself before it builds step 3.
     */
    companion object {
        var address: String? = null
        var failure: IOException? = null
    }
}

/**
 * Registers the shadow for each test in this class, so every Geocoder the screens create answers
 * from GeocoderAnswer.
 */
@Config(shadows = [GeocoderAnswer::class])
class CallJobTest : AppTest() {

    /**
     * Checks that the intent targets A before building it, so an unexpected screen fails with a
     * readable class-name mismatch rather than a cast error. setup() carries the activity through
     * create, start and resume.
     */
    private inline fun <reified A : Activity> open(intent: Intent): A {
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /** Step 6's endless pulse would otherwise run the test's clock on at every idle. */
    @Before
    fun noAnimations() = ValueAnimator.setDurationScale(0f)

    /** Lets the app's clock run a second at a time, with the stand-in's answers, until the condition holds. */
    private fun waitPolling(what: String, condition: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); condition() }

    /** The job accepted by AG001, as step 6 stores it once it hears of the acceptance; the phone is located. */
    private fun technicianOnTheWay(): String {
        // Order matters: the phone is located before login, a job must exist before AG001 can
        // accept it, and the current job is read only after the acceptance, so the stored copy
        // already names the technician.
        phoneAt()
        val custid = loggedIn()
        createJob(custid)
        api.acceptJob(custid, "AG001")
        // Steps 7 and 8 are built here without extras and read the job from this map entry. These
        // tests never run step 6, so they must put the entry there themselves.
        SavedInstance.map[SavedInstance.KEY_CURRENT_JOB] =
            service(URLRequest.ENDPOINT_PRODUCTION_JOBS).reqCurrentJob(custid).execute().body()!!
        return custid
    }

    /**
     * Built from a bare intent rather than through open(), since the tests that use it skip step 7
     * and have no started intent to follow.
     */
    private fun stepEight(): ActivityCallJobStep8 =
        Robolectric.buildActivity(ActivityCallJobStep8::class.java, Intent(app(), ActivityCallJobStep8::class.java)).setup().get()

    @Test
    fun `calling a technician goes through type, service, address on the map and contact to a new job`() {
        val custid = loggedIn()
        // Set before the main screen opens, so step 3's first lookup already finds this address.
        GeocoderAnswer.address = "99 ถนนสุขุมวิท กรุงเทพฯ"
        val main = mainScreen()
        technicianMarkers(main, "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
        // The call button lives in the main fragment's view, not in the activity's layout.
        main.fragmentMain().view!!.findViewById<View>(R.id.btnCallJob).performClick()

        val step1 = open<ActivityCallJobStep1>(nextStarted(main))
        // The main screen chooses the job type that every later step carries forward in its
        // intent.
        assertEquals("07", step1.intent.getStringExtra("jobtype"))
        click(step1, R.id.btnNext)
        val step2 = open<ActivityCallJobStep2>(nextStarted(step1))
        val services = step2.findViewById<LinearLayout>(R.id.layoutService)
        // Services arrive asynchronously, so the list is empty until the request is answered;
        // exactly one service is expected.
        waitFor("the services") { services.childCount == 1 }
        assertEquals("ติดตั้งโซลาร์เซลล์", services.getChildAt(0).findViewById<TextView>(R.id.tvServiceName).text.toString())
        services.getChildAt(0).findViewById<View>(R.id.layoutParent).performClick()

        val step3 = open<ActivityCallJobStep3>(nextStarted(step2))
        val address = step3.findViewById<TextView>(R.id.tvAddress)
        // The address shows only after the geocoder lookup that step 3 makes for the map position.
        waitFor("the address") { address.text.toString() == "99 ถนนสุขุมวิท กรุงเทพฯ" }
        click(step3, R.id.btnNext)

        val step4 = open<ActivityCallJobStep4>(nextStarted(step3))
        // The name is prefilled from the logged-in customer, so only the phone and the remark are
        // typed.
        assertEquals("สมชาย", step4.findViewById<TextView>(R.id.etFullName).text.toString())
        type(step4, R.id.etPhone, "0891234567")
        type(step4, R.id.etRemark, "หลังคากระเบื้อง")
        click(step4, R.id.btnNext)

        val step5 = open<ActivityCallJobStep5>(nextStarted(step4))
        assertEquals("99 ถนนสุขุมวิท กรุงเทพฯ", step5.findViewById<TextView>(R.id.tvServiceAddress).text.toString())
        click(step5, R.id.btnNext)
        // Step 6 is not built here; the job was already created when step 5 confirmed.
        assertEquals(ActivityCallJobStep6::class.java.name, nextStarted(step5).component!!.className)

        // single() also proves that the confirmation created exactly one job.
        val job = api.jobs.single()
        assertEquals(listOf(custid, "07", "CREATE", "99 ถนนสุขุมวิท กรุงเทพฯ", "0891234567", "หลังคากระเบื้อง", "ติดตั้งแผงและอินเวอร์เตอร์"),
            listOf(job.custid, job.jobtype, job.jobstatus, job.custaddress, job.custtelephone, job.custremark, job.jobdesc))
        // The coordinates are stored as strings, so they are compared as doubles and their
        // formatting does not matter.
        assertEquals(13.7365 to 100.6405, job.custlatitude.toDouble() to job.custlongtitude.toDouble())
    }

    @Test
    fun `a job needs an address, a phone of more than 8 digits, and no other open job`() {
        val custid = loggedIn()
        phoneAt()
        val service = M_ServiceList("07", "0701", "ติดตั้งโซลาร์เซลล์", "ติดตั้งแผงและอินเวอร์เตอร์")
        val here = LatLng(13.7365, 100.6405)
        // Gives each step the extras its previous step would have passed, so steps 3 to 5 open
        // directly.
        fun intent(cls: Class<*>) = Intent(app(), cls).putExtra("jobtype", "07").putExtra("latLng", here).putExtra("mServiceList", service)

        GeocoderAnswer.address = "99 ถนนสุขุมวิท"
        val step3 = Robolectric.buildActivity(ActivityCallJobStep3::class.java, intent(ActivityCallJobStep3::class.java)).setup().get()
        val next = step3.findViewById<View>(R.id.btnNext)
        waitFor("the address") { next.visibility == View.VISIBLE }
        val map = mapOf(step3.window.decorView, R.id.mMapView)
        // Each move goes to a different latitude (13.70, 13.71, 13.72), so every call really
        // changes the camera and starts a fresh lookup.
        fun moveTo(lat: Double) = map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(lat, 100.60)).build()))
        // An empty lookup result must hide the next button.
        GeocoderAnswer.address = null
        moveTo(13.70)
        waitFor("no address") { next.visibility == View.GONE }
        GeocoderAnswer.address = "99 ถนนสุขุมวิท"
        moveTo(13.71)
        waitFor("the address") { next.visibility == View.VISIBLE }
        // Only this lookup fails; `address` stays set, so the check shows that the failure alone
        // hides the button.
        GeocoderAnswer.failure = IOException("Service not Available")
        moveTo(13.72)
        waitFor("no address after a failed lookup") { next.visibility == View.GONE }

        val step4 = Robolectric.buildActivity(ActivityCallJobStep4::class.java,
            intent(ActivityCallJobStep4::class.java).putExtra("servicesAddress", "99 ถนนสุขุมวิท")).setup().get()
        // This number has exactly 8 digits, so it is refused because the rule needs more than 8.
        type(step4, R.id.etPhone, "08912345")
        click(step4, R.id.btnNext)
        assertEquals("กรุณากรอกเบอร์โทรศัพท์มากกว่า 8 หลัก", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The refusal shows only a dialog and starts nothing.
        assertNull(shadowOf(step4).nextStartedActivity)

        // This open job is what makes step 5 refuse a second one.
        createJob(custid)
        val step5 = Robolectric.buildActivity(ActivityCallJobStep5::class.java, intent(ActivityCallJobStep5::class.java)
            .putExtra("servicesAddress", "99 ถนนสุขุมวิท").putExtra("phone", "0891234567").putExtra("remark", "")
            .putExtra("isShowBTNConfirm", true)).setup().get()
        click(step5, R.id.btnNext)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.startsWith("You already have an open job") == true }
        assertNull(shadowOf(step5).nextStartedActivity)
        // The only job is the one made by createJob; the refused confirmation added none.
        assertEquals(1, api.jobs.size)
    }

    @Test
    fun `without location permission step 3 keeps the position it was given`() {
        // No phoneAt() and no permission here, so step 3 cannot locate the phone and must keep the
        // latLng extra.
        GeocoderAnswer.address = "99 ถนนสุขุมวิท"
        val here = LatLng(13.7365, 100.6405)
        val step3 = Robolectric.buildActivity(ActivityCallJobStep3::class.java, Intent(app(), ActivityCallJobStep3::class.java).putExtra("jobtype", "07")
            .putExtra("latLng", here).putExtra("mServiceList", M_ServiceList("07", "0701", "ติดตั้งโซลาร์เซลล์", ""))).setup().get()
        waitFor("the address") { step3.findViewById<TextView>(R.id.tvAddress).text.toString() == "99 ถนนสุขุมวิท" }
        click(step3, R.id.btnNext)
        // The position handed on to step 4 is exactly the one step 3 was given.
        assertEquals(here, nextStarted(step3).getParcelableExtra<LatLng>("latLng"))
    }

    @Test
    fun `waiting, the customer sees step 7 once a technician accepts`() {
        val custid = loggedIn()
        createJob(custid)
        val step6 = Robolectric.buildActivity(ActivityCallJobStep6::class.java).setup().get()
        // Twelve seconds of polling with no acceptance must not move on to step 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        assertNull(shadowOf(step6).nextStartedActivity)

        api.acceptJob(custid, "AG001")
        // peek leaves the intent in place, so the assertion below can still take it with
        // nextStartedActivity.
        waitPolling("step 7") { shadowOf(step6).peekNextStartedActivity() != null }
        assertEquals(ActivityCallJobStep7::class.java.name, shadowOf(step6).nextStartedActivity.component!!.className)
    }

    @Test
    fun `while waiting, the customer can cancel the job`() {
        val custid = loggedIn()
        createJob(custid)
        val step6 = Robolectric.buildActivity(ActivityCallJobStep6::class.java).setup().get()
        // The click is repeated on each poll until a dialog appears, since step 6 may not respond
        // to cancel before its first answer arrives.
        waitPolling("the cancel to respond") { click(step6, R.id.btnCancelJob); ShadowDialog.getLatestDialog() != null }
        waitFor("the cancel") { step6.isFinishing }
        assertEquals("CANCEL", api.jobs.single().jobstatus)
        // RESULT_MAIN tells the caller to return to the main screen.
        assertEquals(Constant.RESULT_MAIN, shadowOf(step6).resultCode)
    }

    @Test
    fun `step 6 waits quietly while the first answer has not come`() {
        createJob(loggedIn())
        val step6 = Robolectric.buildActivity(ActivityCallJobStep6::class.java).setup().get()
        // Calls update with nulls, as if no answer had come yet; step 6 must neither fail nor move
        // on.
        step6.update(null, null)
        assertNull(shadowOf(step6).nextStartedActivity)
    }

    @Test
    fun `the accepted technician shows, then step 8 follows the technician's car`() {
        technicianOnTheWay()
        val step7 = Robolectric.buildActivity(ActivityCallJobStep7::class.java).setup().get()
        // Only the first name of the accepting technician is shown.
        assertEquals("Somchai", step7.findViewById<TextView>(R.id.tvNameTechnicians).text.toString())
        val photo = step7.findViewById<ImageView>(R.id.imgProfile)
        waitFor("the photo") { photo.drawable != null }

        // Step 7 moves on to step 8 by itself once its timer runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val step8 = open<ActivityCallJobStep8>(nextStarted(step7))
        click(step8, R.id.btnAgentCurrent)
        val map = mapOf(step8.window.decorView, R.id.mMapView)
        // The car marker appears at AG001's stored position only after step 8 has polled for it.
        waitPolling("the car") { map.markers.singleOrNull()?.position == LatLng(13.7370, 100.6410) }

        api.moveTechnician("AG001", 13.7400, 100.6420)
        waitPolling("the car to move") { map.markers.singleOrNull()?.position == LatLng(13.7400, 100.6420) }
        click(step8, R.id.btnAgentCurrent)
        // Pressing the button again centres the camera on the car's latest position.
        assertEquals(LatLng(13.7400, 100.6420), map.cameraPosition.target)
    }

    @Test
    fun `on step 8 the customer calls the technician, or is routed to the shop`() {
        technicianOnTheWay()
        // Granted first, because the confirmed dialog places an ACTION_CALL straight to the
        // technician's number.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE)
        val step8 = stepEight()
        click(step8, R.id.tvContact)
        waitFor("the call dialog") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = nextStarted(step8)
        assertEquals(Intent.ACTION_CALL to "tel:0812345601", call.action to call.dataString)

        val map = mapOf(step8.window.decorView, R.id.mMapView)
        waitPolling("the car") { map.markers.isNotEmpty() }
        // Clicking the car's info window offers the route to the technician's shop.
        map.clickInfoWindow(map.markers[0])
        waitFor("the route dialog") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title == "นำทางไปยัง ร้านสมชายจานดาวเทียม โดย Google Map" }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val route = nextStarted(step8)
        // The shop is at 13.7370, 100.6410; Double formatting drops the trailing zeros, which
        // gives 13.737 and 100.641 in the query.
        assertEquals("google.navigation:q=13.737,100.641", route.dataString)
        assertEquals("com.google.android.apps.maps", route.`package`)
    }

    @Test
    fun `the customer rates the technician, which finishes the job and returns to the main screen`() {
        technicianOnTheWay()
        val step8 = stepEight()
        click(step8, R.id.btnNext)
        val ratingIntent = nextStarted(step8)
        val rating = open<ActivityRatingAgent>(ratingIntent)

        // OK with no rating shows this message and does not finish the job.
        click(rating, R.id.mBtnOk)
        assertEquals("รบกวนให้คะแนนประเมินช่างก่อนจบงาน", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())

        rating.findViewById<RatingBar>(R.id.rating).rating = 5f
        type(rating, R.id.edtComment, "สุภาพ ทำงานเร็ว")
        click(rating, R.id.mBtnOk)
        waitFor("the job to finish") { rating.isFinishing }
        assertEquals(Constant.RESULT_MAIN, shadowOf(rating).resultCode)
        val job = api.jobs.single()
        assertEquals(listOf<Any?>("FINISH", 5, "สุภาพ ทำงานเร็ว"), listOf(job.jobstatus, job.rating, job.ratingcomment))

        // Delivering the rating screen's RESULT_MAIN makes step 8 finish with the same code,
        // passing it on down the stack.
        shadowOf(step8).receiveResult(ratingIntent, Constant.RESULT_MAIN, null)
        assertTrue(step8.isFinishing)
        assertEquals(Constant.RESULT_MAIN, shadowOf(step8).resultCode)
    }
}
