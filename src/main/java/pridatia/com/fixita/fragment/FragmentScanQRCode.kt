/*
 * Scans codes with the camera through a ZXingScannerView and sends the decoded text to a remote
 * service, in one of two modes chosen by the isRegisPart argument. In serial mode the text is
 * checked as a product serial number, and a "000" reply opens ActivityRegisterProductDetail with
 * the product. In part mode a confirm dialog offers to reset the given part's warranty with the
 * scanned text, and a successful reset closes the host activity with a refresh result. The camera
 * starts in onResume and stops in onStop and onDestroy. After each scan the preview stays paused
 * until the dialog or request ends, and then resumeScanning restarts it.
 */
package pridatia.com.fixita.fragment

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.DialogCreate
import com.pridatia.helper.URLRequest

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

import retrofit2.Call

import pridatia.com.fixita.customer.ActivityRegisterProductDetail
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductFromSN
import pridatia.com.fixita.models.receive.M_ProductPartWarranty
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestProductFromSN
import pridatia.com.fixita.models.request.M_RequestResetProductPartWarranty

class FragmentScanQRCode: Fragment(), ZXingScannerView.ResultHandler {
    private val TAG = "FragmentScanQRCode"
    private val ZXING_CAMERA_PERMISSION = 1
    /**
     * Set only when isRegisPart is true, and read only in the part branch of handleResult, so the
     * two stay consistent.
     */
    private lateinit var myProductPartWarranty: M_ProductPartWarranty
    private var isRegisPart = false
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var contentFrame: ViewGroup

    /**
     * Builds a fresh fragment whose arguments use the same keys that onCreate reads back, so the
     * mode and part are set before the view exists.
     */
    fun newInstance(isRegisPart: Boolean, myProductPartWarranty: M_ProductPartWarranty): FragmentScanQRCode {
        val fragment = FragmentScanQRCode()
        val args = Bundle()
        args.putBoolean("isRegisPart", isRegisPart)
        args.putSerializable("myProductPartWarranty", myProductPartWarranty)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // A bundle without the key yields false, so the fragment falls back to serial-number
            // mode.
            isRegisPart = args.getBoolean("isRegisPart", false)
            if (isRegisPart){
                // The cast assumes newInstance stored an M_ProductPartWarranty under this key
                // whenever isRegisPart was true.
                myProductPartWarranty = arguments!!.getSerializable("myProductPartWarranty") as M_ProductPartWarranty
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_scan, container, false)
        initInstance(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initInstance(view: View) {
        contentFrame = view.findViewById(R.id.content_frame)

        // The permission request is asynchronous, so the scanner view is built below either way
        // and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    ZXING_CAMERA_PERMISSION)
        }

        // Programmatically initialize the ScannerView
        mScannerView = object : ZXingScannerView(this.activity!!) {
            // Replaces the library's default finder with CustomViewFinderView, which draws the
            // square frame and the text under it.
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(this@FragmentScanQRCode.activity!!)
            }
        }
        // The scanner lives inside content_frame, and onResume and onStop drive its camera through
        // this same instance.
        contentFrame.addView(mScannerView)
    }

    public override fun onResume() {
        super.onResume()
        mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView.startCamera()          // Start camera on resume
    }

    public override fun onDestroy() {
        super.onDestroy()
        mScannerView.stopCamera()           // Stop camera on destroy
        mScannerView.removeAllViews()
        mScannerView.destroyDrawingCache() //clear cache
    }

    public override fun onStart() {
        super.onStart()
    }

    /**
     * Releases the camera whenever the fragment is no longer visible; onResume starts it again and
     * registers the handler.
     */
    public override fun onStop() {
        super.onStop()
        mScannerView.stopCamera()  // Stop camera on stop
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    /**
     * Draws a square finder frame with a primary-colour border, and paints TRADE_MARK_TEXT with
     * PAINT below the frame on every draw.
     */
    private class CustomViewFinderView : ViewFinderView {
        val PAINT = Paint()
        companion object {
            val TRADE_MARK_TEXT = ""
            val TRADE_MARK_TEXT_SIZE_SP = 40
        }

        constructor(context: Context): super(context) {
            init()
        }

        constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
            init()
        }

        private fun init() {
            PAINT.color = ContextCompat.getColor(context, R.color.colorPrimary)
            PAINT.isAntiAlias = true
            // Converts the SP size to pixels using the display metrics; for example, 40sp at a
            // scaled density of 2.0 gives 80px.
            val textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP.toFloat(), resources.displayMetrics)
            PAINT.textSize = textPixelSize

            // The square frame and the border settings must be applied before the first draw,
            // which is why they run in init from both constructors.
            setSquareViewFinder(true)
            setBorderColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setBorderStrokeWidth(25)
            setBorderLineLength(50)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            drawTradeMark(canvas)
        }

        private fun drawTradeMark(canvas: Canvas) {
            var tradeMarkTop: Float
            var tradeMarkLeft: Float
            val framingRect = framingRect
            if (framingRect != null) {
                // The text baseline sits one text height plus 10px below the frame; a frame bottom
                // at 800 with 80px text puts it at 890.
                tradeMarkTop = framingRect.bottom + PAINT.textSize + 10
                tradeMarkLeft = framingRect.left.toFloat()
            } else {
                // With no framing rect yet, the text goes near the bottom of the canvas with a
                // 10px margin.
                tradeMarkTop = canvas.height - PAINT.textSize - 10
                tradeMarkLeft = 10.toFloat()
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT)
        }
    }

    /**
     * The scanner calls this once per decoded code, and no further results arrive until
     * resumeCameraPreview is called through resumeScanning.
     */
    override fun handleResult(rawResult: Result) {
        if (!isRegisPart){
            // In serial mode the decoded text is sent unchanged as the serial number.
            onCallService(rawResult.text)
        }else{
            // The reset request is sent only from the positive button. The negative button, or
            // cancelling the dialog, only resumes scanning.
            DialogCreate.Alert2Button(this.activity!!, "ต้องการเปลี่ยน ${myProductPartWarranty.part_name} หรือไม่?", "ไม่เปลี่ยน", "เปลี่ยน", DialogInterface.OnClickListener { dialogInterface, i -> resumeScanning() }, DialogInterface.OnClickListener { dialogInterface, i ->
                onCallServiceResetProductPartWarranty(M_RequestResetProductPartWarranty(myProductPartWarranty.product_part_id, rawResult.text))
            }).setOnCancelListener { resumeScanning() }
        }
        // Scanning resumes once the dialog or the request it started is done, not while it is pending.
    }

    /** Scanning starts again two seconds after a scan's dialog or request is done. */
    private fun resumeScanning() {
        // Handler() binds to the calling thread's looper. The 2000ms delay keeps the same code
        // from being read again at once.
        Handler().postDelayed({ mScannerView.resumeCameraPreview(this@FragmentScanQRCode) }, 2000)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            ZXING_CAMERA_PERMISSION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Either answer only shows a toast; the camera itself is started in onResume.
                    Toast.makeText(this.activity!!, "OK", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this.activity!!, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }

    /**
     * Looks up a scanned serial number. Success hands the product to the detail screen, and any
     * other outcome shows a message and resumes scanning.
     */
    private fun onCallService(serialNo: String) {
        val mNetworkConnect= NetworkConnect(this.activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)

        // The !! throws if service() returns null, so a failed service setup crashes here before
        // any request is sent.
        val mService = mNetworkConnect.service()!!

        // Sends the fixed header credentials together with the operation name
        // CheckRegisterProductSN; the reply comes back through the CallBack.
        mNetworkConnect.callService(mService.reqCheckRegisterProductSN(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY, "CheckRegisterProductSN", M_RequestProductFromSN(serialNo)), object : CallBack<M_ProductFromSN> {
            override fun onSuccess(call: Call<M_ProductFromSN>, response: M_ProductFromSN) {
                // A screen left before the reply has nothing to show it on.
                if (this@FragmentScanQRCode.activity == null) return
                // "000" is the only result code treated as success; any other code takes the else
                // branch.
                if (response.result_code == "000") {

                    try {
                        // equals(null) is true when productimage is null, and both this and the
                        // catch replace it with "-" so the detail screen gets a non-null value.
                        if (response.productimage.equals(null)) {
                            response.productimage = "-"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        response.productimage = "-"
                    }

                    val i = Intent(this@FragmentScanQRCode.context, ActivityRegisterProductDetail::class.java)
                    i.putExtra("mProductInfo", response)
                    i.putExtra("serialNo", serialNo)
                    // The activity is started from the host activity, so the host's
                    // onActivityResult gets REQUEST_CODE_DEFAULT. Scanning is not resumed on this
                    // path.
                    this@FragmentScanQRCode.activity!!.startActivityForResult(i, Constant.REQUEST_CODE_DEFAULT)
                } else {
                    // The server's result_desc is shown as given, and the camera restarts so the
                    // user can scan again.
                    Toast.makeText(this@FragmentScanQRCode.context, response.result_desc, Toast.LENGTH_SHORT).show()
                    resumeScanning()
                }
            }

            override fun onError(call: Call<M_ProductFromSN>, t: Throwable) {
                // The toast is skipped once the fragment is detached, but resumeScanning is still
                // queued.
                if (activity != null) Toast.makeText(context, R.string.text_dialog_notconnect, Toast.LENGTH_SHORT).show()
                resumeScanning()
            }
        })
    }

    /**
     * Sends the part id with the scanned text. Success closes the host activity, and a failure or
     * error restarts scanning.
     */
    private fun onCallServiceResetProductPartWarranty(mRequestResetProductPartWarranty: M_RequestResetProductPartWarranty) {
        val mNetworkConnect= NetworkConnect(this.activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)

        val mService = mNetworkConnect.service()!!

        mNetworkConnect.callService(mService.reqResetProductPartWarranty(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY, "ResetProductPartWarranty", mRequestResetProductPartWarranty), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                if (this@FragmentScanQRCode.activity == null) return
                if (response.result_code == "000") {
                    Toast.makeText(this@FragmentScanQRCode.context, response.result_desc, Toast.LENGTH_SHORT).show()
                    // RESULT_REFRESH_PRODUCT signals the caller to reload its product.
                    // overridePendingTransition follows finish so the exit uses the pull-in and
                    // push-out animations.
                    this@FragmentScanQRCode.activity!!.setResult(Constant.RESULT_REFRESH_PRODUCT)
                    this@FragmentScanQRCode.activity!!.finish()
                    this@FragmentScanQRCode.activity!!.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
                } else {
                    Toast.makeText(this@FragmentScanQRCode.context, response.result_desc, Toast.LENGTH_SHORT).show()
                    resumeScanning()
                }
            }

            // Errors are only logged with no toast shown, and the scanner is resumed so the user
            // can try again.
            override fun onError(call: Call<M_Result>, t: Throwable) {
                Log.e("onCallService", t.message.toString())
                resumeScanning()
            }
        })
    }
}
