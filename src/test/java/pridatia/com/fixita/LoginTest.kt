package pridatia.com.fixita

import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import pridatia.com.fixita.customer.ActivityLogin
import pridatia.com.fixita.customer.MainActivity
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Profile

class LoginTest : AppTest() {

    @Test
    fun `a registered customer logs in and reaches the main screen`() {
        val custid = registerCustomer("somchai", "secret123")
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        type(login, R.id.edtUsername, "somchai")
        type(login, R.id.edtPassword, "secret123")
        click(login, R.id.btnLogin)

        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertEquals(custid, GlobalVar.custId)
        assertEquals("somchai", (SavedInstance.map[SavedInstance.KEY_PROFILE] as M_Profile).username)
    }
}
