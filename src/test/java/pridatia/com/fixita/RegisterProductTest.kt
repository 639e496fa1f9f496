/*
 * Robolectric tests of product registration, in which a serial is typed or scanned on
 * ActivityRegisterProduct, its started intent builds ActivityRegisterProductDetail, and a
 * confirmed registration builds ActivityRegisterProductSuccess. Each screen is built by hand from
 * the intent the previous one started, so results are passed back with receiveResult rather than
 * by the framework. The api object exposes what the server received, such as registrations keyed
 * by serial, so tests can check what the screens sent. pickPpm, scanner and detailFor wrap the
 * dialog, fragment and navigation steps that several tests repeat.
 */
package pridatia.com.fixita

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pridatia.com.fixita.customer.ActivityRegisterProduct
import pridatia.com.fixita.customer.ActivityRegisterProductDetail
import pridatia.com.fixita.customer.ActivityRegisterProductRule
import pridatia.com.fixita.customer.ActivityRegisterProductSuccess
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.fragment.FragmentScanQRCode
import pridatia.com.fixita.models.receive.M_ProductFromSN
import pridatia.com.fixita.models.request.M_RequestRegisterProduct

class RegisterProductTest : AppTest() {

    @Test
    fun `a product is registered by its serial number after reading the terms`() {
        // loggedIn returns the customer id, kept here to check that the stored registration
        // belongs to this customer.
        val custid = loggedIn()
        // setup() runs create, start and resume, so the views exist before text is typed into
        // them.
        val register = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup().get()
        type(register, R.id.etSerial, "AIR0000002")
        click(register, R.id.btnRegisProduct)
        // nextStarted reads the intent the activity started, and the detail screen is built from
        // that same intent, so its extras carry the serial over.
        val toDetail = nextStarted(register)
        assertEquals(ActivityRegisterProductDetail::class.java.name, toDetail.component!!.className)

        val detail = Robolectric.buildActivity(ActivityRegisterProductDetail::class.java, toDetail).setup().get()
        assertEquals("AIR0000002", detail.text(R.id.tvSerialNo))
        // A free serial shows the ready status, and for this product the ppm picker stays hidden,
        // unlike the PWT serial in the next test.
        assertEquals(detail.getString(R.string.txt_ready_for_registration), detail.text(R.id.tvStatus))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutSelectPPM).visibility)
        click(detail, R.id.layoutRule)
        // The rule screen is built only to check its title, and the detail screen is still the one
        // being driven afterwards.
        val rule = Robolectric.buildActivity(ActivityRegisterProductRule::class.java, nextStarted(detail)).setup().get()
        assertEquals("เงื่อนไขการลงทะเบียนสินค้า", rule.text(R.id.toolbar_title))

        click(detail, R.id.btnRegisProduct)
        // Registering first asks for confirmation, and only the positive button goes on to the
        // server call and the success screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val toSuccess = nextStarted(detail)
        assertEquals(ActivityRegisterProductSuccess::class.java.name, toSuccess.component!!.className)
        // A registrations entry keyed by this serial shows the request reached the server,
        // carrying the logged-in customer id.
        assertEquals(custid, api.registrations["AIR0000002"]!!.custid)

        val success = Robolectric.buildActivity(ActivityRegisterProductSuccess::class.java, toSuccess).setup().get()
        click(success, R.id.btOk)
        // btOk finishes the success screen with RESULT_REFRESH_PRODUCT as its result code.
        assertTrue(success.isFinishing)
        assertEquals(Constant.RESULT_REFRESH_PRODUCT, shadowOf(success).resultCode)
        // Results between hand-built activities are delivered manually: detail takes the refresh
        // code as its own result, then register finishes with it, so the code travels success →
        // detail → register.
        shadowOf(detail).receiveResult(toSuccess, Constant.RESULT_REFRESH_PRODUCT, null)
        assertEquals(Constant.RESULT_REFRESH_PRODUCT, shadowOf(detail).resultCode)
        shadowOf(register).receiveResult(toDetail, Constant.RESULT_REFRESH_PRODUCT, null)
        assertTrue(register.isFinishing)
        assertEquals(Constant.RESULT_REFRESH_PRODUCT, shadowOf(register).resultCode)
    }

    @Test
    fun `a water filter is registered only with a water ppm in range`() {
        loggedIn()
        // detailFor goes through the serial screen, so this serial's lookup is what makes the ppm
        // picker visible.
        val detail = detailFor("PWT0000002")
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layoutSelectPPM).visibility)
        // Registering before any ppm is picked shows the fill-ppm alert instead of the
        // confirmation dialog.
        click(detail, R.id.btnRegisProduct)
        assertEquals(detail.getString(R.string.txt_alert_fill_ppm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // The 600 range is refused twice: when it is picked, and again on register, where the
        // over-ppm alert appears instead of the confirmation.
        pickPpm(detail, R.id.bt600DTS)
        assertEquals(detail.getString(R.string.txt_over_ppm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        click(detail, R.id.btnRegisProduct)
        assertEquals(detail.getString(R.string.txt_over_ppm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        pickPpm(detail, R.id.bt201DTS)
        // A range within limits is echoed as the picker button's label.
        assertEquals("201 - 300 ppm", detail.findViewById<Button>(R.id.btInputPPM).text.toString())
        click(detail, R.id.btnRegisProduct)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(ActivityRegisterProductSuccess::class.java.name, nextStarted(detail).component!!.className)
        // The server receives the 201–300 range as the code "1", not as the numbers on the button.
        assertEquals("1", api.registrations["PWT0000002"]!!.ppm)
    }

    @Test
    fun `an unknown or already registered serial cannot be registered`() {
        val custid = loggedIn()
        // Registers SAT0000001 straight through the care endpoint, so the screen later finds it
        // already taken.
        service(URLRequest.ENDPOINT_PRODUCTION_CARE).regRegisterProduct(M_RequestRegisterProduct(custid, "3001", "SAT0000001")).execute()
        val register = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup().get()
        type(register, R.id.etSerial, "XYZ0000009")
        click(register, R.id.btnRegisProduct)
        // The lookup answers off the main thread, so the test polls until the server's not-found
        // message appears as a toast.
        waitFor("the stand-in's message") { ShadowToast.getTextOfLatestToast() == "Serial number 'XYZ0000009' not found" }
        // An unknown serial leaves the user on the serial screen, because no activity is started.
        assertEquals(null, shadowOf(register).nextStartedActivity)

        val detail = detailFor("SAT0000001")
        // A taken serial still opens the detail screen, but with the not-ready status and no
        // register button.
        assertEquals(detail.getString(R.string.txt_no_ready_for_registration), detail.text(R.id.tvStatus))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnRegisProduct).visibility)
    }

    @Test
    fun `a product is found by scanning its QR code`() {
        loggedIn()
        // Granting the camera up front lets the scanner fragment start without a permission
        // prompt, which the next test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val register = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup().get()
        click(register, R.id.layoutScanQR)
        val scanner = scanner(register)

        // The decoded result is handed to handleResult directly, as the camera would hand it, and
        // its text is the serial.
        scanner.handleResult(Result("WE20000002", null, null, BarcodeFormat.QR_CODE))

        val toDetail = nextStarted(register)
        assertEquals(ActivityRegisterProductDetail::class.java.name, toDetail.component!!.className)
        // Both the scanned serial and the product info looked up for it travel as extras, and for
        // this serial producttype is "WE2".
        assertEquals("WE20000002", toDetail.getStringExtra("serialNo"))
        assertEquals("WE2", toDetail.getParcelableExtra<M_ProductFromSN>("mProductInfo")!!.producttype)
    }

    @Test
    fun `the scanner asks for the camera and says why when it is refused`() {
        // There is no login and no granted permission here, so the scanner has to ask for the
        // camera itself.
        val register = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup().get()
        click(register, R.id.layoutScanQR)
        scanner(register)
        // lastRequestedPermission holds the activity's request and its request code, and that code
        // is echoed back with the denial.
        val asked = shadowOf(register).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())

        // The denial is delivered to the activity, which answers with a toast explaining why the
        // camera is needed.
        register.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals("Please grant camera permission to use the QR Scanner", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `leaving the serial-number screen before the server answers is no crash`() {
        loggedIn()
        val controller = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup()
        type(controller.get(), R.id.etSerial, "AIR0000002")
        // The click and the destroy happen inside synchronized(api), so any server work locking
        // the same object waits until the activity is gone.
        synchronized(api) {
            click(controller.get(), R.id.btnRegisProduct)
            controller.pause().stop().destroy()
        }
        // Once the late answer has arrived, the destroyed activity must not have started any
        // screen.
        waitFor("the answer") { requestsAnswered() }
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
    }

    /** Opens the ppm picker, taps a range and lets the picker close. */
    private fun pickPpm(detail: Activity, range: Int) {
        click(detail, R.id.btInputPPM)
        // The range buttons live in the dialog's own view, so they are looked up there and not in
        // the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(range).performClick()
        // Running the queued main-looper work lets the dialog close and the button label update
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun scanner(register: ActivityRegisterProduct): FragmentScanQRCode {
        // The fragment is added after the click and may not be committed yet, so the
        // frameLayoutWarranty container is polled until it holds the scanner.
        waitFor("the scanner") { register.supportFragmentManager.findFragmentById(R.id.frameLayoutWarranty) is FragmentScanQRCode }
        return register.supportFragmentManager.findFragmentById(R.id.frameLayoutWarranty) as FragmentScanQRCode
    }

    /** The registration detail of a serial, reached through the serial-number screen. */
    private fun detailFor(serial: String): ActivityRegisterProductDetail {
        val register = Robolectric.buildActivity(ActivityRegisterProduct::class.java).setup().get()
        type(register, R.id.etSerial, serial)
        click(register, R.id.btnRegisProduct)
        return Robolectric.buildActivity(ActivityRegisterProductDetail::class.java, nextStarted(register)).setup().get()
    }

    /**
     * Reads a TextView's text as a String, so it can be compared with literals and string
     * resources.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
