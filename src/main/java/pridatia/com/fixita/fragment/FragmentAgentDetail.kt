/*
 * Shows one service agent's shop from an M_History record on a map beside the user's own position,
 * and offers navigation and a phone call to that agent. newInstance packs the record and a tab
 * index into the arguments, onCreate unpacks them and builds a fused-location client, and
 * onCreateView wires the map, the labels and the call button. The user's position comes first from
 * a last known GPS or network fix in setUpMap and later from one fused update, and both paths go
 * through moveToCurrentLocation, which recenters the camera and redraws the agent marker. The
 * MapView needs the fragment's lifecycle forwarded to it, and each call is logged to the server
 * before it is dialled.
 */
package pridatia.com.fixita.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest

import retrofit2.Call

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.helper.JobTypeUtil
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestSaveTrackingCall

/**
 * The fragment is its own connection callback and location listener, so connection events and
 * fixes both land here and feed setUpMap and moveToCurrentLocation.
 */
class FragmentAgentDetail : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    val TAG = AgentDetailFragment::class.java.toString()
    var mMap: GoogleMap? = null
    private lateinit var mMapView: MapView
    /**
     * The user's latest position; as a lateinit it holds nothing until setUpMap finds a last known
     * fix or onLocationChanged runs.
     */
    private lateinit var latLng: LatLng
    /**
     * The agent's position, set in onCreateView from mHistory; moveToCurrentLocation draws the
     * agent marker only when this is non-null.
     */
    private var mAgentLocation: LatLng? = null
    private lateinit var mHistory: M_History
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Tab index used only to pick the marker icon through JobTypeUtil when fixittype does not
     * select one.
     */
    private var selectTab: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mHistory is lateinit, so without arguments the reads of it in onCreateView would throw;
        // the fragment has to be built through newInstance.
        if (arguments != null) {
            mHistory = arguments!!.getSerializable(ARG_PARAM1) as M_History
            selectTab = arguments!!.getInt(ARG_SELECT_TAB)
        }

        // The guard keeps one client per fragment instance; onStart connects it and onStop
        // disconnects it.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(activity!!)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_agent_detail, container, false)

        //mGoogleMaps
        mMapView = rootView.findViewById(R.id.map)
        // The map view has to get onCreate with the saved state before any other use; the
        // lifecycle overrides below forward the rest of its calls.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        // The map arrives asynchronously, so an earlier setUpMap from onResume or onConnected may
        // find mMap null and move nothing; the setUpMap call inside this callback repeats the work
        // once the map exists.
        mMapView.getMapAsync { map ->
            if (map != null) {
                mMap = map

                // Enabling the my-location layer throws SecurityException without a location
                // permission; when it does, the UI settings after it in this block are skipped.
                try {
                    mMap?.isMyLocationEnabled = true

                    mMap?.uiSettings?.isRotateGesturesEnabled = false
                    mMap?.uiSettings?.isCompassEnabled = true
                    mMap?.uiSettings?.isZoomControlsEnabled = false
                    mMap?.uiSettings?.isMyLocationButtonEnabled = false
                    mMap?.uiSettings?.isMapToolbarEnabled = false

                } catch (e: SecurityException) {
                    Log.e(TAG, e.message, e)
                }

                // Repeated outside the try so the location button stays hidden even when the block
                // above threw before reaching its own copy.
                mMap?.uiSettings?.isMyLocationButtonEnabled = false

                setUpMap()

                // moveToCurrentLocation tags the agent marker with mHistory, so tapping its info
                // window reads the agent's coordinates back from that tag.
                mMap?.setOnInfoWindowClickListener {
                    try {
                        val item = it.tag as M_History
                        activity!!.runOnUiThread {
                            doRouting(item.agentlatitude, item.agentlongtitude, item.agenttradename)
                        }
                    } catch (ex: Exception) {
                        Log.e(TAG, ex.message, ex)
                    }
                }

            } else {
                Log.d(TAG, "== Map is null")
            }
        }

        try {
            MapsInitializer.initialize(activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val mShopName = rootView.findViewById<TextView>(R.id.textView1)
        val mPhone = rootView.findViewById<TextView>(R.id.textView3)
        val mCall = rootView.findViewById<ImageButton>(R.id.imageButtonCall)

        val latitude = mHistory.agentlatitude
        val longitude = mHistory.agentlongtitude

        mAgentLocation = LatLng(latitude, longitude)

        mShopName.text = "ร้าน : ${mHistory.agenttradename}"
        mPhone.text = "โทร : ${mHistory.agenttelephone}"

        mCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                doPhoneCall(mHistory.agenttelephone)
            }
        })

        return rootView
    }

    /**
     * Choosing the first item opens turn-by-turn navigation in the Google Maps app; for example
     * lat 13.75 and lng 100.5 give the URI "google.navigation:q=13.75,100.5". Any other choice
     * only closes the dialog.
     */
    internal fun doRouting(lat: Double, lng: Double, shopName: String?) {
        val items = arrayOf<CharSequence>("นำทาง", "ยกเลิก")
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle("นำทางไปยัง $shopName โดย Google Map")
        dialog.setItems(items) { di, i ->
            if (i == 0) {
                val gmmIntentUri = Uri.parse("google.navigation:q=$lat,$lng")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }
        }
        val alert = dialog.create()
        alert.show()
    }

    /**
     * On confirmation, a missing CALL_PHONE permission leads to a request with code 123, and
     * onRequestPermissionsResult then finishes the call; with the permission, the call is logged
     * and dialled at once.
     */
    private fun doPhoneCall(phone: String?) {
        activity!!.runOnUiThread {
            val dialog = AlertDialog.Builder(activity!!)
            dialog.setMessage("ต้องการโทรหา $phone")
            dialog.setNegativeButton("Cancel", null)
            dialog.setPositiveButton("Call") { di, i ->
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 123)
                } else {
                    onCallService()
                    startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$phone")))
                }
            }

            val dialog1 = dialog.create()
            dialog1.show()
        }
    }

    /**
     * Returns early unless fine or coarse location is granted. With the client connected and
     * location available, it asks for high-accuracy updates every 3000 ms with this fragment as
     * listener; in every case it then centers on the last known fix, if one exists.
     */
    internal fun setUpMap() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }

        // googleApiClient connects asynchronously from onStart. Until it is connected only the last
        // known fix below is used, and onConnected calls this again.
        val locationAvailability = if (googleApiClient!!.isConnected) LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient) else null
        if (locationAvailability != null) {
            if (locationAvailability.isLocationAvailable()) {
                val locationRequest = LocationRequest()
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setInterval(3000)

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
            }
        }

        val locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.let {
            var location = it.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // When GPS has no last known fix, the network provider's fix is used instead.
            location ?: it.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).also { location = it }

            location?.let {
                latLng = LatLng(it.latitude, it.longitude)
                moveToCurrentLocation(latLng)
            }
        }
    }

    /**
     * Needs latLng to be set already by setUpMap or onLocationChanged, since reading an unset
     * lateinit throws.
     */
    fun moveToCurrentLocation() {
        moveToCurrentLocation(latLng)
    }

    /**
     * With the agent location known, the camera targets the agent at zoom 13 with no bearing or
     * tilt and one agent marker is drawn; otherwise the camera centers on the user and the map is
     * only cleared.
     */
    private fun moveToCurrentLocation(latLng: LatLng){
        if (latLng != null && mAgentLocation != null) {
            val builder = LatLngBounds.Builder()
            builder.include(latLng)

            if (mAgentLocation != null) {
                builder.include(mAgentLocation!!)
            }

            val newPosition = CameraPosition.Builder()
                    .target(mAgentLocation)
                    .zoom(13f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()

            mMap?.let {

                val cameraUpdate = CameraUpdateFactory.newCameraPosition(newPosition)
                it.moveCamera(cameraUpdate)
                // Clearing before adding keeps a single agent marker no matter how often fixes
                // arrive.
                it.clear()

                mAgentLocation?.let {
                    var jobTypeImage: Int
                    // A null fixittype falls back to the tab's icon; otherwise it is upper-cased
                    // before matching, so "br" or "pt" both choose img_psi_center and any other
                    // value uses the tab's icon.
                    if (mHistory.fixittype == null) {
                        jobTypeImage = JobTypeUtil.getDrawableJobType2(selectTab)
                    } else {
                        when (mHistory.fixittype.toUpperCase()) {
                            "BR" ->
                                jobTypeImage = R.drawable.img_psi_center
                            "PT" ->
                                jobTypeImage = R.drawable.img_psi_center
                            else ->
                                jobTypeImage = JobTypeUtil.getDrawableJobType2(selectTab)
                        }
                    }

                    val optionShop = MarkerOptions()
                    optionShop.position(mAgentLocation!!)
                    optionShop.title("${mHistory.agentname} โทร : ${mHistory.agenttelephone}")
                    optionShop.snippet("ร้าน : ${mHistory.agenttradename}")
                    optionShop.icon(BitmapDescriptorFactory.fromResource(jobTypeImage))
                    mMap?.let { map ->
                        val shopMarker = map.addMarker(optionShop)
                        // This tag is what the info window click listener casts back to M_History.
                        shopMarker!!.tag = mHistory
                    }
                }
            }

        } else {
            // Reached only while mAgentLocation is still null, before onCreateView has set it.
            val newPosition = CameraPosition.Builder()
                    .target(latLng)
                    .zoom(13f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()

            mMap?.let {
                it.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition))
                it.clear()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // setUpMap asks this client for the location once onConnected reports it connected.
        googleApiClient!!.connect()
    }

    override fun onStop() {
        if (googleApiClient!!.isConnected) {
            // Updates still waiting for their first fix stop here; onResume asks for them again.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
            googleApiClient!!.disconnect()
        }
        super.onStop()
    }

    /**
     * Runs setUpMap again so that coming back to the screen re-centers the map and, once
     * connected, asks for updates again.
     */
    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        setUpMap()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onConnected(p0: Bundle?) {
        setUpMap()
    }

    override fun onConnectionSuspended(p0: Int) {

    }

    /**
     * Fixes are taken only while the map is ready; the first one re-centers the map and removes
     * the updates, so a fix that arrives before the map exists leaves the updates running.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            mMap?.let {
                latLng = LatLng(location.latitude, location.longitude)
                moveToCurrentLocation(latLng)

                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient,
                        this)
            }
        }
    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    /**
     * Code 123 matches the request made in doPhoneCall; only a grant of the first permission goes
     * on to log and dial the agent's number.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // Permission granted for Call
        if (requestCode == 123)
            if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                val phone = mHistory.agenttelephone

                onCallService()

                startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$phone")))
            } else {
                Log.d("TAG", "Call Permission Not Granted")
            }
    }

    /**
     * Sends the customer id, agent code, telephone and Constant.FIXIT_AGENTDETAIL to the
     * production agent endpoint without a progress dialog; both callbacks are empty, so the result
     * is ignored.
     */
    private fun onCallService() {
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        connect.setDialog(false)
        val service = connect.service()!!
        connect.callService(service.reqSaveTrackingCall(M_RequestSaveTrackingCall(mHistory.custid, mHistory.agentcode, mHistory.agenttelephone, Constant.FIXIT_AGENTDETAIL)), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {}

            override fun onError(call: Call<M_Result>, t: Throwable) {}
        })
    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_SELECT_TAB = "selectTab"

        /**
         * The record is stored as a Serializable under ARG_PARAM1 and the tab index under
         * ARG_SELECT_TAB, which onCreate reads back.
         */
        fun newInstance(param1: M_History, selectTab: Int): FragmentAgentDetail {
            val fragment = FragmentAgentDetail()
            val args = Bundle()
            args.putSerializable(ARG_PARAM1, param1)
            args.putInt(ARG_SELECT_TAB, selectTab)
            fragment.arguments = args
            return fragment
        }
    }
}
