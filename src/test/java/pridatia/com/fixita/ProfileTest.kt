/*
 * Checks the profile screen against api's customer records. A complete edit sent with OK must
 * reach the server record, the profile saved in SavedInstance and the activity's result code. A
 * form without a telephone is stopped by a dialog and never sent. Deletion is a two-dialog flow:
 * confirm, then acknowledge the server's success, after which the screen returns to login with
 * GlobalVar.custId emptied.
 */
package pridatia.com.fixita

import android.app.AlertDialog
import android.widget.TextView
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.ActivityProfile
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Profile

class ProfileTest : AppTest() {

    @Test
    fun `a customer edits the profile and the server keeps it`() {
        val custid = loggedIn("somchai")
        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        // The username and email come from the record created for somchai, so the form is filled
        // from the server before any typing.
        assertEquals("somchai", profile.findViewById<TextView>(R.id.mEditUserName).text.toString())
        assertEquals("somchai@mail.example", profile.findViewById<TextView>(R.id.mEditEmail).text.toString())
        type(profile, R.id.mEditFirstName, "สมชาย ใจดี")
        type(profile, R.id.mEditAddress, "99 ถนนสุขุมวิท กรุงเทพฯ")
        type(profile, R.id.mEditTelephone, "0812345678")
        click(profile, R.id.btOk)
        // The screen finishes only after the server has answered, so isFinishing is polled before
        // the record is checked.
        waitFor("the profile to be saved") { profile.isFinishing }

        assertEquals(Constant.RESULT_CHANGE_PROFILE, shadowOf(profile).resultCode)
        val customer = api.customers[custid]!!
        assertEquals(Triple("สมชาย ใจดี", "99 ถนนสุขุมวิท กรุงเทพฯ", "0812345678"),
            Triple(customer.custname, customer.custaddress, customer.telephone))
        // The saved profile must carry the new telephone too, not only the server record.
        assertEquals("0812345678", (SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile).telephone)
    }

    @Test
    fun `a profile without a telephone is not sent`() {
        val custid = loggedIn("somchai")
        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        type(profile, R.id.mEditAddress, "99 ถนนสุขุมวิท กรุงเทพฯ")
        click(profile, R.id.btOk)

        // An incomplete form raises a dialog and the screen stays open.
        assertEquals("กรอกข้อมูลให้ครบถ้วน", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(profile.isFinishing)
        // The typed address did not reach the server, so custaddress keeps its registered value.
        assertEquals("", api.customers[custid]!!.custaddress)
    }

    @Test
    fun `a customer asks to delete the account and is sent back to the login screen`() {
        val custid = loggedIn("somchai")
        val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
        click(profile, R.id.btDelete)
        // The first positive button confirms the deletion. The server's success message arrives
        // later in a second dialog, which is polled for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the deletion to be confirmed") {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString() == "อัพเดพ สถานะการลบสำเร็จ"
        }
        // The server must record deleteStatus "2" for this customer.
        assertEquals("2", api.customers[custid]!!.deleteStatus)

        // Acknowledging the success dialog must start ActivityLogin and clear the global customer
        // id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(ActivityLogin::class.java.name, nextStarted(profile).component!!.className)
        assertEquals("", GlobalVar.custId)
    }
}
