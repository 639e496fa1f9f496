/*
 * Robolectric tests of the account flows on the login, register, create-password and
 * change-password screens. Each test runs against the API set up by AppTest. A test builds real
 * activities, types into and clicks their views, and waits for the asynchronous answers before
 * checking dialogs, toasts, started intents, GlobalVar, SavedInstance and the server's stored
 * customers.
 */
package pridatia.com.fixita

import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import pridatia.com.fixita.customer.ActivityChangePassword
import pridatia.com.fixita.customer.ActivityCreatePassword
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.ActivityRegister
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Profile
import pridatia.com.fixita.models.request.M_RequestLogin

class AccountTest : AppTest() {

    /**
     * Reads the latest alert dialog's message. This covers doShowError, which shows its text
     * through an alert dialog.
     */
    private fun shownError(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * Toasts come from network answers, so this keeps idling the main looper until the latest
     * toast has the expected text.
     */
    private fun toastShown(text: String) = waitFor("the toast '$text'") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Only the confirmation varies, so a test can make it match or differ from the password.
     */
    private fun fillRegistration(register: ActivityRegister, confirmation: String) {
        type(register, R.id.edtUsername, "malee")
        type(register, R.id.edtPassword, "malee1234")
        type(register, R.id.edtPasswordConfirm, confirmation)
        type(register, R.id.edtFirstName, "มาลี")
        type(register, R.id.edtLastName, "ใจดี")
        type(register, R.id.edtEmail, "malee@mail.example")
    }

    @Test
    fun `an empty field or a wrong password is answered with a message and the customer stays out`() {
        registerCustomer("somchai", "secret123")
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        type(login, R.id.edtUsername, "somchai")
        click(login, R.id.btnLogin)
        // The empty-field check runs before any request, so the dialog is already there and no
        // waiting is needed.
        assertEquals(login.getString(R.string.error_fill_all), shownError())

        type(login, R.id.edtPassword, "wrong-password")
        click(login, R.id.btnLogin)
        // The wrong-password reply comes back asynchronously, so the test waits for the dialog
        // text.
        waitFor("the wrong-password message") { shownError() == "Wrong password" }
        assertNull(shadowOf(login).nextStartedActivity)
        // A failed login must leave custId empty, because a stored id would send the next launch
        // straight on.
        assertEquals("", GlobalVar.custId)
    }

    @Test
    fun `a customer still logged in goes straight to the main screen`() {
        val custid = loggedIn("somchai")
        // Clearing the stored profile shows that the login screen fetches it itself from the
        // stored custid.
        SavedInstance.map.clear()
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        // nextActivityAndFinish also finishes the login screen, so it leaves the back stack.
        assertTrue(login.isFinishing)
        assertEquals(custid, GlobalVar.custId)
        assertEquals("somchai", (SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile).username)
    }

    @Test
    fun `a new customer registers from the login screen and reaches the main screen`() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        click(login, R.id.btnRegister)
        val toRegister = nextStarted(login)
        assertEquals(ActivityRegister::class.java.name, toRegister.component!!.className)

        // The register screen is built with the intent that login started, as the system would do.
        val register = Robolectric.buildActivity(ActivityRegister::class.java, toRegister).setup().get()
        fillRegistration(register, "malee1234")
        click(register, R.id.btnRegister)
        waitFor("registration to finish") { register.isFinishing }

        // RESULT_TO_MAIN is what the login screen's onActivityResult waits for before it opens
        // MainActivity.
        assertEquals(Constant.RESULT_TO_MAIN, shadowOf(register).resultCode)
        val customer = api.customers.values.single()
        assertEquals("malee" to "malee@mail.example", customer.username to customer.email)
        assertEquals(customer.custid, GlobalVar.custId)
        assertEquals("มาลี ใจดี", (SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile).custname)

        // The register result is handed back to the login screen by hand, because Robolectric does
        // not return it between separately built activities.
        shadowOf(login).receiveResult(toRegister, Constant.RESULT_TO_MAIN, null)
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun `registration refuses a mismatched confirmation and a taken username`() {
        registerCustomer("malee")
        val register = Robolectric.buildActivity(ActivityRegister::class.java).setup().get()
        fillRegistration(register, "malee12345")
        click(register, R.id.btnRegister)
        // With a mismatched confirmation, the test expects this fill-in message, and the screen
        // stays open.
        assertEquals("กรุณาระบุข้อมูลให้ครบถ้วน", shownError())

        type(register, R.id.edtPasswordConfirm, "malee1234")
        click(register, R.id.btnRegister)
        // The taken username is only found by the server, so its message comes back as a toast
        // after the reply.
        toastShown("Username 'malee' is already registered")
        assertFalse(register.isFinishing)
        // One customer means the refused registration created no second record.
        assertEquals(1, api.customers.size)
    }

    @Test
    fun `a customer who forgot the password proves the e-mail and sets a new one`() {
        registerCustomer("somchai", "secret123")
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        type(login, R.id.edtUsername, "somchai")
        click(login, R.id.btnForgotPassword)
        val verify = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(verify).view as EditText).setText("somchai@mail.example")
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val toCreate = nextStarted(login)
        assertEquals(ActivityCreatePassword::class.java.name, toCreate.component!!.className)
        // ActivityCreatePassword learns which account to reset only from this extra.
        assertEquals("somchai", toCreate.getStringExtra("username"))

        val create = Robolectric.buildActivity(ActivityCreatePassword::class.java, toCreate).setup().get()
        type(create, R.id.edtPassword, "newsecret99")
        type(create, R.id.edtConfirmPassword, "newsecret99")
        click(create, R.id.btnOK)
        waitFor("the new password to be set") { create.isFinishing }

        assertEquals("Password has been reset", ShadowToast.getTextOfLatestToast())
        // A direct synchronous login with the new password proves the server stored it, without
        // going through the screens again.
        val reply = service(URLRequest.ENDPOINT_PRODUCTION_CUSTOMER)
            .reqLogin(M_RequestLogin("", "somchai", "newsecret99", "email")).execute().body()!!
        assertEquals("000", reply.result_code)
    }

    @Test
    fun `forgotten password needs the username and the account's own e-mail`() {
        registerCustomer("somchai", "secret123")
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        click(login, R.id.btnForgotPassword)
        // Without a username, the dialog is never opened and the error shows at once.
        assertEquals("กรุณาระบุชื่อผู้ใช้", shownError())

        type(login, R.id.edtUsername, "somchai")
        click(login, R.id.btnForgotPassword)
        val verify = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(verify).view as EditText).setText("someone.else@mail.example")
        verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toastShown("The email does not match this account")
        // A wrong e-mail yields only a toast; no create-password screen is started.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun `a customer changes the password from the old one`() {
        val custid = loggedIn("somchai")
        val change = Robolectric.buildActivity(ActivityChangePassword::class.java).setup().get()
        // The username field is filled from the stored profile that loggedIn put into
        // SavedInstance.
        assertEquals("somchai", change.findViewById<TextView>(R.id.edtUsername).text.toString())
        type(change, R.id.edtOldPassword, "secret123")
        type(change, R.id.edtNewPassword, "better-secret")
        type(change, R.id.edtConfirmPassword, "better-secret")
        click(change, R.id.btOk)
        waitFor("the password to change") { change.isFinishing }

        assertEquals("Password changed", ShadowToast.getTextOfLatestToast())
        assertEquals("better-secret", api.customers[custid]!!.password)
    }

    @Test
    fun `changing the password is refused when a field is empty, short, mismatched or the old one is wrong`() {
        val custid = loggedIn("somchai")
        val change = Robolectric.buildActivity(ActivityChangePassword::class.java).setup().get()
        fun attempt(old: String, new: String, confirm: String) {
            type(change, R.id.edtOldPassword, old)
            type(change, R.id.edtNewPassword, new)
            type(change, R.id.edtConfirmPassword, confirm)
            click(change, R.id.btOk)
        }

        // The four attempts check in turn an empty field, a new password that is too short, a
        // mismatched confirmation and a wrong old password. Only the last one reaches the server,
        // which is why it ends in a toast.
        attempt("secret123", "", "better-secret")
        assertEquals(change.getString(R.string.error_fill_all), shownError())
        attempt("secret123", "short", "short")
        assertEquals(change.getString(R.string.error_password_length), shownError())
        attempt("secret123", "better-secret", "better-secrets")
        assertEquals(change.getString(R.string.error_password_no_match), shownError())
        attempt("not-my-secret", "better-secret", "better-secret")
        toastShown("Current password is incorrect")

        assertFalse(change.isFinishing)
        // After all four refusals, the server still holds the original password.
        assertEquals("secret123", api.customers[custid]!!.password)
    }
}
