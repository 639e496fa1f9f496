/*
 * Tests the home screen's technician map and the reopening of a job in progress. The helpers at
 * the top of the file are shared with other test classes. Each test logs in first and places the
 * phone by granting fine location and planting a last known GPS fix. It then builds MainActivity
 * and polls with waitFor until the MapView's asynchronously delivered map shows exactly the
 * expected marker titles. Server state is changed directly: createJob posts a job and
 * api.acceptJob accepts it. One test holds api's monitor around main-looper steps, so that any api
 * code taking the same monitor waits until those steps finish.
 */
package pridatia.com.fixita

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.pridatia.helper.URLRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pridatia.com.fixita.customer.ActivityCallJobStep6
import pridatia.com.fixita.customer.ActivityCallJobStep8
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.fragment.FragmentMain
import pridatia.com.fixita.models.request.M_RequestCreateJob

/** Location granted, and the phone at [lat], [lng] (near the Bangkok technicians). */
internal fun phoneAt(lat: Double = 13.7365, lng: Double = 100.6405) {
    // The permission and the fix live in the application's shadows. They must be set before
    // building a screen that reads location. Calling this again later moves the fix, but an open
    // screen sees the new fix only when it asks again, as the my-location button does.
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
}

internal fun mainScreen(): MainActivity {
    phoneAt()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** A job the customer placed earlier, as step 5 places it. */
internal fun AppTest.createJob(custid: String, jobtype: String = "07") {
    // execute() blocks until the server replies, so the job exists before the next screen is
    // built. Its coordinates match phoneAt's default fix.
    service(URLRequest.ENDPOINT_PRODUCTION_JOBS).reqCreateJob(M_RequestCreateJob(
        "99 Sukhumvit Rd", custid, "13.7365", "100.6405", "", "0891234567", "ติดตั้งแผงและอินเวอร์เตอร์", jobtype)).execute()
}

/**
 * The cast throws if frameLayout holds another fragment type or none, so a test that reaches it
 * without the map fragment fails at once.
 */
internal fun MainActivity.fragmentMain(): Fragment =
    supportFragmentManager.findFragmentById(R.id.frameLayout) as FragmentMain

/** The map of a screen's MapView, as the app gets it. */
internal fun AppTest.mapOf(view: View, id: Int): GoogleMap {
    var map: GoogleMap? = null
    // getMapAsync hands the map over in a callback, so the local is filled later. The !! below is
    // reached only after waitFor has seen it set.
    view.findViewById<MapView>(id).getMapAsync { map = it }
    waitFor("the map") { map != null }
    return map!!
}

/** FragmentMain's map, once it shows exactly the technicians named. */
internal fun AppTest.technicianMarkers(main: MainActivity, vararg titles: String): GoogleMap {
    val map = mapOf(main.fragmentMain().view!!, R.id.map)
    // The title sets are compared, so order and repeated titles are ignored. With no titles, the
    // wait ends only when the map has no markers at all, because even an untitled marker adds null
    // to the set.
    waitFor("markers of ${titles.toList()}") { map.markers.map { it.title }.toSet() == titles.toSet() }
    return map
}

class MapTest : AppTest() {

    @Test
    fun `technicians near me show on the map, and a service tab asks again for its own`() {
        loggedIn()
        val main = mainScreen()
        val map = technicianMarkers(main, "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
        // Seven markers carry only four distinct titles, so several markers share a title. The set
        // check cannot see this, which is why the count is asserted separately.
        assertEquals(7, map.markers.size)
        assertEquals("ร้าน : 0812345601", map.markers.first { it.title == "Somchai Jaidee" }.snippet)

        // The ozone tab asks the server again for its own technicians. The GoogleMap held in map
        // is the same object, so the markers are replaced in place and three remain.
        main.fragmentMain().view!!.findViewById<View>(R.id.layout_tab_ozone).performClick()
        technicianMarkers(main, "Prasert Wongdee", "Nok Chaiyo")
        assertEquals(3, map.markers.size)
    }

    @Test
    fun `where no technician works the map empties and calling one opens nothing`() {
        loggedIn()
        val main = mainScreen()
        technicianMarkers(main, "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
        // The new fix is far from every technician. Pressing my-location searches again, and the
        // empty map must then keep the call-job button from starting any screen.
        phoneAt(7.88, 98.39)
        main.fragmentMain().view!!.findViewById<View>(R.id.btMyLocation).performClick()
        technicianMarkers(main)
        main.fragmentMain().view!!.findViewById<View>(R.id.btnCallJob).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun `the home screen left before its map is ready finds the technicians on return`() {
        loggedIn()
        phoneAt()
        // The lifecycle is stepped by hand: the screen is stopped before the looper runs its
        // queued work, then restarted. The technicians must still be found after the return.
        val home = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        home.restart().resume()
        technicianMarkers(home.get(), "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
    }

    @Test
    fun `technicians answering after the home screen is left change nothing`() {
        loggedIn()
        val main = mainScreen()
        technicianMarkers(main, "Somchai Jaidee", "Malee Srisuk", "Prasert Wongdee", "Wichai Thongdee")
        // Waiting for this toast means the current-job check has answered, so later requests come
        // only from the steps below.
        waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "No current job" }
        val looper = shadowOf(Looper.getMainLooper())
        // Clicking the ozone tab and idling the looper happen while api's monitor is held. The
        // next loop waits outside the lock until new work is queued on the main looper.
        synchronized(api) { main.fragmentMain().view!!.findViewById<View>(R.id.layout_tab_ozone).performClick(); looper.idle() }
        while (looper.isIdle) Thread.sleep(5) // the nearby technicians have answered
        // In one locked step the queued work runs, the history tab is opened and the looper is
        // idled again. The test then waits until every request has been answered.
        synchronized(api) { looper.idle(); click(main, R.id.layoutHistory); looper.idle() }
        waitFor("the online technicians") { requestsAnswered() }
    }

    @Test
    fun `without a location fix the map asks to check the GPS`() {
        loggedIn()
        val app = RuntimeEnvironment.getApplication()
        // Location is granted but no fix is planted, so the screen has no position. It must show
        // the GPS toast and a map with zero markers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the GPS message") { ShadowToast.showedToast(main.getString(R.string.check_gps)) }
        assertEquals(0, mapOf(main.fragmentMain().view!!, R.id.map).markers.size)
    }

    @Test
    fun `a refused location leaves the map out and says why`() {
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A denial is delivered straight to the activity's permission callback. The screen must
        // explain with a toast and leave frameLayout without any fragment.
        main.onRequestPermissionsResult(123, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please grant location permission to find technicians near you", ShadowToast.getTextOfLatestToast())
        assertNull(main.supportFragmentManager.findFragmentById(R.id.frameLayout))
    }

    @Test
    fun `the job in progress reopens when the app starts`() {
        val custid = loggedIn()
        // Each mainScreen() call builds a fresh MainActivity, so the start-up job check runs three
        // times. With no job nothing starts, a placed job reopens step 6, and a job accepted by
        // AG001 reopens step 8.
        val main = mainScreen()
        waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "No current job" }
        assertNull(shadowOf(main).nextStartedActivity)

        createJob(custid)
        assertEquals(ActivityCallJobStep6::class.java.name, nextStarted(mainScreen()).component!!.className)

        api.acceptJob(custid, "AG001")
        assertEquals(ActivityCallJobStep8::class.java.name, nextStarted(mainScreen()).component!!.className)
    }
}
