/*
 * Exercises the customer's product screens against the api test server. These are the in-warranty
 * and expired tabs, the plain product detail, and the water-filter detail and warranty screens in
 * their PWT and WE2 forms. Products are registered directly through the care or care2 service.
 * detailIntent then fetches the product list and hands one entry to a screen under the
 * mProductDetail extra, just as the list does. Screens load over the network, so each check waits
 * with waitFor, and the tests that rewrite server state do it under api's monitor. Result codes
 * are replayed with receiveResult to walk the refresh chain: part change, then warranty screen,
 * then detail.
 */
package pridatia.com.fixita

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBitmapFactory
import pridatia.com.fixita.adapter.ItemProductWaterFilterWarrantyWE2
import pridatia.com.fixita.adapter.ItemWaterFilter
import pridatia.com.fixita.adapter.ItemWaterFilterWE2
import pridatia.com.fixita.customer.ActivityProductDetail
import pridatia.com.fixita.customer.ActivityProductTab
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetail
import pridatia.com.fixita.customer.ActivityProductWaterFilterDetailWE2
import pridatia.com.fixita.customer.ActivityProductWaterFilterWarranty
import pridatia.com.fixita.customer.ActivityProductWaterFilterWarrantyWE2
import pridatia.com.fixita.customer.ActivityRegisterProduct
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.fragment.FragmentMyProduct
import pridatia.com.fixita.fragment.FragmentMyProductExprie
import pridatia.com.fixita.models.receive.M_ProductList
import pridatia.com.fixita.models.receive.M_ProductPartWarranty
import pridatia.com.fixita.models.request.M_RequestRegisterProduct
import pridatia.com.fixita.models.request.M_RequestRegisterProductWaterFilter
import pridatia.com.fixita.models.request.M_RequestResetProductPartWarranty
import standin.Registration
import standin.plusMonths
import java.time.Duration
import java.util.Date

class ProductTest : AppTest() {

    @Test
    fun `my products show under in warranty and, once run out, under expired`() {
        val custid = loggedIn()
        // register looks each serial up in api.catalogue and throws if it is absent, so only
        // catalogue serials can be used.
        register(custid, "AIR0000001")
        register(custid, "NET0000001")

        val tab = Robolectric.buildActivity(ActivityProductTab::class.java).setup().get()
        // rows waits until both tab fragments exist and every request is answered, so reading the
        // two lists one after the other sees settled data.
        assertEquals(listOf("Inverter Air Conditioner 12000 BTU", "Wi-Fi Router AC1200"),
            rows<FragmentMyProduct>(tab).map { it.text(R.id.tvProductName) })
        assertEquals(0, rows<FragmentMyProductExprie>(tab).size)
        // A row click must hand its product to ActivityProductDetail under mProductDetail, the
        // same extra that detailIntent builds, and the serial must survive the parcel.
        rows<FragmentMyProduct>(tab)[0].performClick()
        val opened = nextStarted(tab)
        assertEquals(ActivityProductDetail::class.java.name, opened.component!!.className)
        assertEquals("AIR0000001", opened.getParcelableExtra<M_ProductList>("mProductDetail")!!.serialno)

        // runOut rewrites both registrations so that their warranties have ended. A new tab
        // activity is built because the first one has already loaded its lists.
        runOut("AIR0000001")
        runOut("NET0000001")
        val later = Robolectric.buildActivity(ActivityProductTab::class.java).setup().get()
        // On the expired list, tvDateWarranty carries the serial number, so the rows are matched
        // by serial in the order shown.
        assertEquals(listOf("AIR0000001", "NET0000001"), rows<FragmentMyProductExprie>(later).map { it.text(R.id.tvDateWarranty) })
        rows<FragmentMyProductExprie>(later)[1].performClick()
        // The intent started by the expired row is replayed into a real detail screen, which must
        // show the expired status text.
        val expired = Robolectric.buildActivity(ActivityProductDetail::class.java, nextStarted(later)).setup().get()
        assertEquals("สิ้นสุดการรับประกัน", expired.text(R.id.tvStatus))
    }

    @Test
    fun `a product's detail shows its warranty and service history`() {
        val custid = loggedIn()
        register(custid, "AIR0000001")

        // detailIntent with the default index 0 picks the only product this customer registered.
        val detail = Robolectric.buildActivity(ActivityProductDetail::class.java, detailIntent(ActivityProductDetail::class.java, custid)).setup().get()

        assertEquals("Inverter Air Conditioner 12000 BTU", detail.text(R.id.tvProductName))
        assertEquals("AIR0000001", detail.text(R.id.tvSerialNo))
        assertEquals("อยู่ในการรับประกัน", detail.text(R.id.tvStatus))
        val history = detail.findViewById<LinearLayout>(R.id.layoutProductTimeline)
        // The service history arrives after setup, so its row count is polled. One entry is
        // expected for this product.
        waitFor("the service history") { history.childCount == 1 }
        assertEquals("Cleaning", history.getChildAt(0).text(R.id.tvTitle))
        assertEquals("Indoor and outdoor units cleaned", history.getChildAt(0).text(R.id.tvDesc))
    }

    @Test
    fun `water-filter details show filters, months, timeline and technician for PWT and WE2`() {
        val custid = loggedIn()
        registerWaterFilter(custid, "PWT0000001")
        registerWaterFilter(custid, "WE20000001")

        // Index 0 is taken as the PWT product and 1 as the WE2 product, which relies on the list
        // keeping registration order.
        val pwt = Robolectric.buildActivity(ActivityProductWaterFilterDetail::class.java, detailIntent(ActivityProductWaterFilterDetail::class.java, custid, 0)).setup().get()
        // Technician AG004 must appear once the detail has loaded. The photo is awaited separately
        // below because it arrives later than the name.
        waitFor("the PWT technician") { pwt.text(R.id.txtName) == "Nok" }
        assertEquals("เลขที่สมาชิก AG004", pwt.text(R.id.txtCode))
        // The PWT timeline has 24 month entries and the WE2 one has 12, so each screen must build
        // its own length.
        assertEquals(24, pwt.findViewById<LinearLayout>(R.id.layoutTimeline).childCount)
        // The filter panel is checked by view type: ItemWaterFilter for PWT and ItemWaterFilterWE2
        // for WE2.
        assertTrue(pwt.findViewById<ViewGroup>(R.id.layoutWaterFilter).children().any { it is ItemWaterFilter })
        val timeline = pwt.findViewById<LinearLayout>(R.id.layoutProductTimeline)
        assertEquals(listOf("Product registered"), timeline.children().map { it.text(R.id.tvTitle) })
        waitFor("the PWT technician's photo") { pwt.findViewById<ImageView>(R.id.imgProfile).drawable != null }

        val we2 = Robolectric.buildActivity(ActivityProductWaterFilterDetailWE2::class.java, detailIntent(ActivityProductWaterFilterDetailWE2::class.java, custid, 1)).setup().get()
        waitFor("the WE2 technician") { we2.text(R.id.txtName) == "Malee" }
        assertEquals(12, we2.findViewById<LinearLayout>(R.id.layoutTimeline).childCount)
        assertTrue(we2.findViewById<ViewGroup>(R.id.layoutWaterFilter).children().any { it is ItemWaterFilterWE2 })
    }

    @Test
    fun `a changed filter part restarts its warranty and the detail reloads`() {
        val custid = loggedIn()
        registerWaterFilter(custid, "PWT0000001")
        registerWaterFilter(custid, "WE20000001")
        val detail = Robolectric.buildActivity(ActivityProductWaterFilterDetail::class.java, detailIntent(ActivityProductWaterFilterDetail::class.java, custid, 0)).setup().get()

        click(detail, R.id.btWarranty)
        val toWarranty = nextStarted(detail)
        assertEquals(ActivityProductWaterFilterWarranty::class.java.name, toWarranty.component!!.className)
        val warranty = Robolectric.buildActivity(ActivityProductWaterFilterWarranty::class.java, toWarranty).setup().get()
        val parts = warranty.findViewById<LinearLayout>(R.id.layoutPart)
        // Five PWT parts are expected, with the sediment filter first. The WE2 warranty screen
        // below has four.
        waitFor("the filter parts") { parts.childCount == 5 }
        assertEquals("Sediment filter", parts.getChildAt(0).text(R.id.tvName))
        parts.getChildAt(0).findViewById<View>(R.id.btChangeFillter).performClick()
        val toChange = nextStarted(warranty)
        assertEquals(ActivityRegisterProduct::class.java.name, toChange.component!!.className)
        // isRegisPart tells ActivityRegisterProduct that it is changing a part rather than
        // registering a product.
        assertTrue(toChange.getBooleanExtra("isRegisPart", false))

        val change = Robolectric.buildActivity(ActivityRegisterProduct::class.java, toChange).setup().get()
        type(change, R.id.etSerial, "SED-NEW-0001")
        click(change, R.id.btnRegisProduct)
        // Confirmation is asked first, and the message names the part being changed.
        assertEquals("ต้องการเปลี่ยน Sediment filter หรือไม่?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining sends nothing, so api.partResets stays empty. The second press below is
        // confirmed.
        assertEquals(0, api.partResets.size)
        click(change, R.id.btnRegisProduct)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The change screen finishes only after the server has answered, so isFinishing is polled.
        waitFor("the part change to close") { change.isFinishing }

        val part = toChange.getSerializableExtra("myProductPartWarranty") as M_ProductPartWarranty
        // Exactly one reset must be recorded. It pairs the part id from the M_ProductPartWarranty
        // that the warranty screen passed as a serializable extra with the barcode typed above.
        assertEquals(listOf(part.product_part_id to "SED-NEW-0001"), api.partResets.map { it.partId to it.barcode })
        // The result code is passed up by hand at each level. The change screen sets
        // RESULT_REFRESH_PRODUCT, the warranty screen must set it again on receipt, and the detail
        // screen reloads on it.
        assertEquals(Constant.RESULT_REFRESH_PRODUCT, shadowOf(change).resultCode)
        shadowOf(warranty).receiveResult(toChange, Constant.RESULT_REFRESH_PRODUCT, null)
        assertEquals(Constant.RESULT_REFRESH_PRODUCT, shadowOf(warranty).resultCode)
        shadowOf(detail).receiveResult(toWarranty, Constant.RESULT_REFRESH_PRODUCT, null)
        val timeline = detail.findViewById<LinearLayout>(R.id.layoutProductTimeline)
        // The reload shows as the server's new timeline entry for the replaced part.
        waitFor("the change on the timeline") { timeline.children().any { it.text(R.id.tvTitle) == "Sediment filter replaced" } }

        val we2 = Robolectric.buildActivity(ActivityProductWaterFilterDetailWE2::class.java, detailIntent(ActivityProductWaterFilterDetailWE2::class.java, custid, 1)).setup().get()
        click(we2, R.id.btWarranty)
        val we2Warranty = Robolectric.buildActivity(ActivityProductWaterFilterWarrantyWE2::class.java, nextStarted(we2)).setup().get()
        val we2Parts = we2Warranty.findViewById<LinearLayout>(R.id.layoutPart)
        waitFor("the WE2 filter parts") { we2Parts.childCount == 4 }
        // Every WE2 warranty row must be the WE2 row type, not the PWT one.
        assertTrue(we2Parts.children().all { it is ItemProductWaterFilterWarrantyWE2 })
    }

    @Test
    fun `the phone button does nothing while a water-filter detail has not loaded`() {
        val custid = loggedIn()
        registerWaterFilter(custid, "PWT0000001")
        registerWaterFilter(custid, "WE20000001")
        val pwt = detailIntent(ActivityProductWaterFilterDetail::class.java, custid, 0)
        val we2 = detailIntent(ActivityProductWaterFilterDetailWE2::class.java, custid, 1)
        // api is stopped only after both intents are built, since detailIntent itself calls the
        // server.
        api.stop()

        click(Robolectric.buildActivity(ActivityProductWaterFilterDetail::class.java, pwt).setup().get(), R.id.btnPhone)
        click(Robolectric.buildActivity(ActivityProductWaterFilterDetailWE2::class.java, we2).setup().get(), R.id.btnPhone)
        // With nothing loaded, neither phone button may raise a dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun `a WE2 detail reloaded after a part change shows one filter panel, and a technician photo that is no image stays empty`() {
        val custid = loggedIn()
        registerWaterFilter(custid, "WE20000001")
        // Every technician's png bytes are zeroed and invalid image data is refused. Decoding the
        // photo then yields no bitmap, and the BitmapDrawable must hold null.
        api.technicians.values.forEach { it.png.fill(0) }
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val we2 = Robolectric.buildActivity(ActivityProductWaterFilterDetailWE2::class.java, detailIntent(ActivityProductWaterFilterDetailWE2::class.java, custid)).setup().get()
        // requestsAnswered is included in the wait so that the photo request has finished before
        // the drawable is read.
        waitFor("the technician's photo") { we2.text(R.id.txtName) == "Malee" && requestsAnswered() }
        assertEquals(null, (we2.findViewById<ImageView>(R.id.imgProfile).drawable as BitmapDrawable).bitmap)

        val part = api.registrations["WE20000001"]!!.parts[0]
        // The first part is reset directly through care2, as the change screen would do it. The
        // warranty round trip is then replayed with receiveResult.
        service(URLRequest.ENDPOINT_PRODUCTION_CARE2).reqResetProductPartWarranty(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD,
            Constant.HEADER_SECRETKEY, "ResetProductPartWarranty", M_RequestResetProductPartWarranty(part.id, "UF-NEW-0001")).execute()
        click(we2, R.id.btWarranty)
        shadowOf(we2).receiveResult(nextStarted(we2), Constant.RESULT_REFRESH_PRODUCT, null)
        val timeline = we2.findViewById<LinearLayout>(R.id.layoutProductTimeline)
        waitFor("the change on the timeline") { timeline.children().any { it.text(R.id.tvTitle) == "${part.name} replaced" } }
        // After the reload, the filter container must hold one panel, not a second panel added
        // beside the first.
        assertEquals(1, we2.findViewById<ViewGroup>(R.id.layoutWaterFilter).childCount)
    }

    @Test
    fun `a WE2 filter part past its warranty shows its run-out picture`() {
        val custid = loggedIn()
        registerWaterFilter(custid, "WE20000001")
        // Expiry is set to now under api's monitor, so the third part is already past warranty
        // when the screen loads it.
        synchronized(api) { api.registrations["WE20000001"]!!.parts[2].expire = Date() }

        val warranty = Robolectric.buildActivity(ActivityProductWaterFilterWarrantyWE2::class.java, detailIntent(ActivityProductWaterFilterWarrantyWE2::class.java, custid)).setup().get()
        val parts = warranty.findViewById<LinearLayout>(R.id.layoutPart)
        waitFor("the WE2 filter parts") { parts.childCount == 4 }
        // The row at index 2 is the part that expired above. Its image background must be built
        // from we2_03_3.
        assertEquals(R.drawable.we2_03_3, shadowOf(parts.getChildAt(2).findViewById<ImageView>(R.id.ivFillter).background).createdFromResId)
    }

    private fun register(custid: String, serial: String) {
        val productid = api.catalogue.products[serial]!!.productid
        // Plain products go through the care service, while water filters below go through care2
        // with the header constants and a method name. Both calls block until the server replies.
        service(URLRequest.ENDPOINT_PRODUCTION_CARE).regRegisterProduct(M_RequestRegisterProduct(custid, productid, serial)).execute()
    }

    private fun registerWaterFilter(custid: String, serial: String) {
        val productid = api.catalogue.products[serial]!!.productid
        service(URLRequest.ENDPOINT_PRODUCTION_CARE2).reqRegisterProduct(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD,
            Constant.HEADER_SECRETKEY, "RegisterProduct", M_RequestRegisterProductWaterFilter(custid, productid, serial, "1")).execute()
    }

    /** The warranty ran out a year ago. */
    private fun runOut(serial: String) = synchronized(api) {
        // Worked numbers: the start is 60 months ago and the end is 48 months after it, so the
        // warranty ended 12 months ago. The registration is replaced whole, keeping serial,
        // customer, product, ppm and parts.
        val r = api.registrations[serial]!!
        val start = plusMonths(Date(), -60)
        api.registrations[serial] = Registration(r.serialno, r.custid, r.productid, r.ppm, start, plusMonths(start, 48), r.parts)
    }

    /** A product screen opened with the customer's product as the product list hands it over. */
    private fun detailIntent(screen: Class<out Activity>, custid: String, index: Int = 0): Intent {
        // The list is fetched synchronously, and index picks the entry. An index past the list's
        // end throws before any screen is built.
        val product = service(URLRequest.ENDPOINT_PRODUCTION_CARE).reqProductList(custid).execute().body()!!.ProductWarrantyInfos[index]
        return Intent(RuntimeEnvironment.getApplication(), screen).putExtra("mProductDetail", product)
    }

    /** The rows of a product tab once its list has been answered, laid out as the next frame would. */
    private inline fun <reified F : Fragment> rows(tab: FragmentActivity): List<View> {
        // Each poll advances the main looper by 20 ms. It stops once both tab fragments are
        // attached and every request is answered.
        waitFor("the product lists") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            tab.supportFragmentManager.fragments.size == 2 && requestsAnswered()
        }
        // One more 20 ms lets the RecyclerView lay out its rows, so childCount counts rows on
        // screen. single() fails unless the tab holds exactly one fragment of type F.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val list = tab.supportFragmentManager.fragments.filterIsInstance<F>().single().requireView().findViewById<RecyclerView>(R.id.rvMyproduct)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
