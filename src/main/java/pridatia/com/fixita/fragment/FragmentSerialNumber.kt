/*
 * Lets the user type a serial number and either checks it with a remote service and opens a
 * product detail screen, or, when built for a part, confirms and resets that part's warranty under
 * the entered serial. newInstance packs the mode flag and part into arguments, onCreate unpacks
 * them, and onCreateView inflates the layout and wires the button. onClick picks the path from
 * isRegisPart, and each path sends one request whose callback either navigates, toasts or closes
 * the host activity. isRegisPart also decides whether myProductPartWarranty is ever initialised.
 */
package pridatia.com.fixita.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.DialogCreate
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.customer.ActivityRegisterProductDetail
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_ProductFromSN
import pridatia.com.fixita.models.receive.M_ProductPartWarranty
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestProductFromSN
import pridatia.com.fixita.models.request.M_RequestResetProductPartWarranty

/**
 * Acts as its own click listener, and onClick reacts to the register button only.
 */
class FragmentSerialNumber : Fragment(), View.OnClickListener{
    private val TAG = "FragmentSerialNumber"

    private lateinit var etSerial : EditText
    private lateinit var btnRegisProduct : Button

    /**
     * Stays false unless the arguments set it, and it selects between the serial check and the
     * warranty reset in onClick.
     */
    private var isRegisPart =false
    /**
     * Initialised only when isRegisPart is true, so it may be read only on that path; any other
     * read throws because the lateinit is unset.
     */
    private lateinit var myProductPartWarranty  : M_ProductPartWarranty

    /**
     * Called on an existing instance, it returns a new fragment, and the bundle keys here must
     * match those read in onCreate.
     */
    fun newInstance(isRegisPart : Boolean, myProductPartWarranty  : M_ProductPartWarranty): FragmentSerialNumber {
        val fragment = FragmentSerialNumber()
        val bundle = Bundle()
        bundle.putBoolean("isRegisPart", isRegisPart)
        bundle.putSerializable("myProductPartWarranty", myProductPartWarranty)
        fragment.arguments = bundle
        return fragment
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null){
            isRegisPart = args.getBoolean("isRegisPart", false)
            if (isRegisPart){
                // If the argument is absent or of another type while isRegisPart is true, this
                // cast throws.
                myProductPartWarranty = args.getSerializable("myProductPartWarranty") as M_ProductPartWarranty
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_serial, container, false)
        initInstance(view)
        return view
    }
    private fun initInstance(rootView: View) {
        etSerial = rootView.findViewById(R.id.etSerial)
        btnRegisProduct = rootView.findViewById(R.id.btnRegisProduct)
        // Clicks reach onClick, which matches the view by identity against this button.
        btnRegisProduct.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v){
            btnRegisProduct ->{
                // An empty field does nothing, and any other text is sent as typed, without
                // trimming.
                if (etSerial.text.toString().length != 0) {
                    if (!isRegisPart){
                        onCallService (etSerial.text.toString())

                    }else{
                        // The first button's listener is empty, so that choice only dismisses the
                        // dialog. The second reads the serial field at confirmation time and sends
                        // the reset.
                        DialogCreate.Alert2Button(activity!!,
                            "ต้องการเปลี่ยน ${myProductPartWarranty.part_name} หรือไม่?",
                            "ไม่เปลี่ยน",
                            "เปลี่ยน",
                            DialogInterface.OnClickListener{ dialog, i ->

                            },
                            DialogInterface.OnClickListener{dialog, i ->
                                onCallServiceResetProductPartWarranty(M_RequestResetProductPartWarranty(myProductPartWarranty.product_part_id,etSerial.text.toString()))
                            }
                        )

                    }

                }
            }
        }
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onLowMemory() {
        super.onLowMemory()
    }

    private fun onCallService(serialNo: String) {
        // Each call builds its own connection, and activity!! throws if the fragment is detached
        // when the button is pressed.
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        val service = connect.service()!!
        connect
            .callService(
                service.reqCheckRegisterProductSN(
                    Constant.HEADER_USERNAME,
                    Constant.HEADER_PASSWORD,
                    Constant.HEADER_SECRETKEY,
                    "CheckRegisterProductSN",
                    M_RequestProductFromSN (serialNo)
                ), object :
                    CallBack<M_ProductFromSN> {
                    override fun onSuccess(call: Call<M_ProductFromSN>, response: M_ProductFromSN) {
                        // A screen left before the reply has nothing to show it on.
                        if (activity == null) return
                        // Only result code "000" opens the detail screen, and any other code shows
                        // the server's description instead.
                        if (response.result_code == "000") {
                            Log.d("response", "${response.productid}")
                            Log.d("response", "${response.productimage}")
                            Log.d("response", "${response.productname}")
                            Log.d("response", "${response.producttype}")
                            Log.d("response", "${response.serialstatus}")

                            val intent = Intent(context, ActivityRegisterProductDetail::class.java)
                            intent.putExtra("mProductInfo", response)
                            // The serial the server checked, even if the field changed meanwhile.
                            intent.putExtra("serialNo", serialNo)
                            // Because the activity starts it rather than the fragment, the result
                            // returns to the activity's onActivityResult under
                            // REQUEST_CODE_DEFAULT.
                            activity!!.startActivityForResult(intent,Constant.REQUEST_CODE_DEFAULT)
                        } else {
                            Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(call: Call<M_ProductFromSN>, t: Throwable) {
                        // This uses the same detached-screen check as onSuccess, since a detached
                        // fragment has no context to toast on.
                        if (activity != null) Toast.makeText(context, R.string.text_dialog_notconnect, Toast.LENGTH_SHORT).show()
                    }
                })
    }
    /**
     * The request carries the part id and the serial taken when the user confirmed the dialog.
     */
    private fun onCallServiceResetProductPartWarranty(mRequestResetProductPartWarranty: M_RequestResetProductPartWarranty) {
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        val service = connect.service()!!
        connect
            .callService(
                service.reqResetProductPartWarranty(
                    Constant.HEADER_USERNAME,
                    Constant.HEADER_PASSWORD,
                    Constant.HEADER_SECRETKEY,
                    "ResetProductPartWarranty",
                    mRequestResetProductPartWarranty
                ), object :
                    CallBack<M_Result> {
                    override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                        // If the fragment has been detached before the reply arrives, the reply is
                        // ignored.
                        if (activity == null) return
                        if (response.result_code == "000") {
                            Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
                            // setResult runs before finish so the calling screen receives the
                            // refresh code when this activity closes.
                            activity!!.setResult(Constant.RESULT_REFRESH_PRODUCT)
                            activity!!.finish()
                            // Called straight after finish, it sets the slide animation used for
                            // the closing transition.
                            activity!!.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)

                        } else {
                            Toast.makeText(context, response.result_desc, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(call: Call<M_Result>, t: Throwable) {
                        // A network failure on this path is only logged, so the user sees no
                        // message.
                        Log.e("onCallService", t.message.toString())
                    }
                })

    }



}
