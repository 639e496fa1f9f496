/*
 * Tests screens and views on their own, outside the usual navigation: the QR code screen, the help
 * and product web pages, the product tab pager and warranty row, and the agent card with its call
 * flow and map. host builds a bare FragmentActivity and adds fragments to its content frame with
 * commitNow, so their views exist when it returns. The card tests then drive dialogs, the
 * permission callback and the lifecycle by hand. The QR test decodes the drawn bitmap with ZXing
 * and expects the customer id.
 */
package pridatia.com.fixita

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pridatia.com.fixita.adapter.ProductTabAdapter
import pridatia.com.fixita.customer.ActivityCreateQRCode
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.customview.ChannelTVPage
import pridatia.com.fixita.customview.ItemProduceWarranty
import pridatia.com.fixita.fragment.AgentDetailFragment
import pridatia.com.fixita.fragment.FragmentOther
import pridatia.com.fixita.fragment.FragmentProduct

class QrAndOtherPartsTest : AppTest() {

    /**
     * A getter, so each use fetches the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun host(vararg fragments: Fragment): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so requireView() works on each fragment as soon
        // as host returns.
        host.supportFragmentManager.beginTransaction().apply { fragments.forEach { add(android.R.id.content, it) } }.commitNow()
        return host
    }

    @Test
    fun `my QR code, opened from the home screen, reads back as my customer id`() {
        val custid = loggedIn()
        // Location is granted without a planted fix. Only the home screen's QR button matters
        // here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The QR button belongs to content that appears after setup, so it is polled for.
        waitFor("the home screen") { main.findViewById<View>(R.id.btCreqteQR) != null }
        click(main, R.id.btCreqteQR)
        val intent = nextStarted(main)
        assertEquals(ActivityCreateQRCode::class.java.name, intent.component!!.className)

        val qr = Robolectric.buildActivity(ActivityCreateQRCode::class.java, intent).setup().get()
        val bitmap = (qr.findViewById<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        // Pixels are copied row by row with a stride equal to the width. RGBLuminanceSource turns
        // them into luminance, HybridBinarizer thresholds it, and QRCodeReader decodes it.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(custid, read.text)
    }

    @Test
    fun `back in the help and product web pages goes back in their page history`() {
        val help = FragmentOther()
        val product = FragmentProduct()
        host(help, product)
        val helpPage = help.requireView().findViewById<WebView>(R.id.webView)
        val productPage = product.requireView().findViewById<WebView>(R.id.webView1)
        assertEquals("http://help.example/index.html", helpPage.url)
        assertEquals("http://products.example/", productPage.url)
        // Each page's history is seeded with its current address and then one link, so a single
        // back step must return to the start page.
        listOf(helpPage to "http://help.example/contact.html", productPage to "http://products.example/filters").forEach { (page, link) ->
            shadowOf(page).pushEntryToHistory(page.url)
            shadowOf(page).pushEntryToHistory(link)
        }

        val back = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        // true means the help fragment consumed back by stepping back in its history.
        assertTrue(help.onKey(helpPage, KeyEvent.KEYCODE_BACK, back))
        (FragmentProduct::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(product) as Handler).sendEmptyMessage(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://help.example/index.html", helpPage.url)
        assertEquals("http://products.example/", productPage.url)
        // The history is now at its first entry, so a second back is not consumed and onKey
        // returns false.
        assertFalse(help.onKey(helpPage, KeyEvent.KEYCODE_BACK, back))
    }

    @Test
    fun `a product tab pager shows its pages under their titles, and a warranty row shows its number`() {
        loggedIn()
        val host = host()
        val pages = listOf(ChannelTVPage(host, 0), ChannelTVPage(host, 1))
        val pager = ViewPager(host).apply {
            id = View.generateViewId()
            // ProductTabAdapter takes page views with titles. After layout, the pager's children
            // must be those same objects, in order.
            adapter = ProductTabAdapter().apply { addPage(pages[0], "ทั้งหมด"); addPage(pages[1], "ล่าสุด") }
        }
        val tabs = TabLayout(host).apply { setupWithViewPager(pager) }
        // setContent(3) must show "3" in tvName.
        val row = ItemProduceWarranty(host).apply { setContent(3) }
        host.setContentView(LinearLayout(host).apply { orientation = LinearLayout.VERTICAL; addView(tabs); addView(row); addView(pager) })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("ทั้งหมด", "ล่าสุด"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(pages, (0 until pager.childCount).map { pager.getChildAt(it) })
        // Selecting the second tab must move the pager to item 1, which shows that
        // setupWithViewPager links both ways.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        assertEquals("3", row.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun `the agent card shows the shop and phone, and its call button calls the agent`() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION)
        // The card is built from the first technician in api, so the expected shop and phone texts
        // follow that record.
        val agent = api.technicians.values.first()
        val card = AgentDetailFragment.newInstance(JSONObject().put("agenttradename", agent.tradename)
            .put("agenttelephone", agent.telephone).put("agentlatitude", agent.latitude).put("agentlongtitude", agent.longitude)
            .put("agentname", agent.name).put("agentsurname", agent.surname).put("jobtype", "01").toString())
        val host = host(card)
        assertEquals("ร้าน : ${agent.tradename}", card.requireView().findViewById<TextView>(R.id.textView1).text.toString())
        assertEquals("โทร : ${agent.telephone}", card.requireView().findViewById<TextView>(R.id.textView3).text.toString())

        card.requireView().findViewById<View>(R.id.imageButtonCall).performClick()
        // Calling asks first. With CALL_PHONE already granted, confirming starts ACTION_CALL with
        // a tel: URI of the agent's number.
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("ต้องการโทรหา ${agent.telephone}", shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val call = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:${agent.telephone}", call.dataString)
    }

    /**
     * This card has only shop, phone and coordinates, enough for the call and map tests below.
     */
    private fun agentCard() = AgentDetailFragment.newInstance(JSONObject().put("agenttradename", "ร้านสมชาย")
        .put("agenttelephone", "0812345601").put("agentlatitude", 13.737).put("agentlongtitude", 100.641).toString())

    @Test
    fun `the agent card asks for the phone permission and calls once it is granted`() {
        val card = agentCard()
        val host = host(card)
        card.requireView().findViewById<View>(R.id.imageButtonCall).performClick()
        // CALL_PHONE is not granted here, so confirming makes the card request it. The request is
        // then answered by hand with its own code and permissions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the permission request") { shadowOf(host).lastRequestedPermission != null }
        val request = shadowOf(host).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("tel:0812345601", nextStarted(host).dataString)
    }

    @Test
    fun `the agent card left before its map is ready shows the agent on return`() {
        // phoneAt grants location. The host is paused and stopped right after the card is added,
        // the looper runs while it is stopped, and then it is restarted.
        phoneAt()
        val card = agentCard()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, card).commitNow()
        host.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        host.restart().resume()
        // After the return, the card's map must hold exactly one marker, the agent's.
        assertEquals(1, mapOf(card.requireView(), R.id.map).markers.size)
    }
}
