/*
 * Drives the login screen under Robolectric against the test server in api. A registered
 * customer's login must end on MainActivity with the server's customer id in GlobalVar.custId and
 * the profile kept in SavedInstance. The update offer is a dialog raised during setup. The last
 * test rebuilds the screen once for each store version and keeps only the versions that produced a
 * dialog.
 */
package pridatia.com.fixita

import android.content.DialogInterface
import android.content.Intent
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Profile

class LoginTest : AppTest() {

    @Test
    fun `a registered customer logs in and reaches the main screen`() {
        // registerCustomer returns the id the server assigned, and the same id must appear in
        // GlobalVar.custId once the login succeeds.
        val custid = registerCustomer("somchai", "secret123")
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        type(login, R.id.edtUsername, "somchai")
        type(login, R.id.edtPassword, "secret123")
        click(login, R.id.btnLogin)

        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertEquals(custid, GlobalVar.custId)
        assertEquals("somchai", (SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile).username)
    }

    @Test
    fun `the login screen offers the store's newer version, and OK opens the store page`() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        // No input happens before this line, so any dialog here was raised by setup itself.
        val offer = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("เวอร์ชัน 1.1 พร้อมให้อัปเดตแล้วใน Play Store", shadowOf(offer).message.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val store = nextStarted(login)
        assertEquals(Intent.ACTION_VIEW to "https://play.google.com/store/apps/details?id=${login.packageName}", store.action to store.dataString)
    }

    @Test
    fun `an update is offered only when a part of the store's version is newer and the parts above it are equal`() {
        val offered = listOf("2.0.0", "1.0.1", "1.0", "0.10.5", "beta").filter { store ->
            api.storeVersion = store
            // Without this reset, the dialog from an earlier store value would still be the latest
            // one, and every later value would count as offered.
            ShadowAlertDialog.reset()
            Robolectric.buildActivity(ActivityLogin::class.java).setup()
            ShadowAlertDialog.getLatestAlertDialog() != null
        }
        // The expected list sets the rule. 2.0.0 and 1.0.1 raise the dialog. 1.0, 0.10.5 (a larger
        // middle part under a smaller first part) and the non-numeric beta do not.
        assertEquals(listOf("2.0.0", "1.0.1"), offered)
    }
}
