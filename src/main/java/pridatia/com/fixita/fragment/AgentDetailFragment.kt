/*
 * Shows one agent's details and location on a map, using a JSON string passed in through
 * newInstance. onCreate parses that JSON into mObject, and onCreateView fills the name and phone
 * labels from it and stores the agent's coordinates. Whenever a user location becomes known, the
 * map camera is centred on the agent and a marker is drawn for it. That location comes either from
 * the last known fix in setUpMap or from the first fused update. Tapping the marker's info window
 * offers navigation, and the call button offers a direct phone call, asking for CALL_PHONE first
 * if needed.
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

import org.json.JSONException
import org.json.JSONObject

import pridatia.com.fixita.customer.R
import pridatia.com.fixita.helper.JobTypeUtil

class AgentDetailFragment : Fragment(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Parsed agent record, read again later for the marker text and on permission grant. It stays
     * null if the argument is missing or is not valid JSON.
     */
    private var mObject: JSONObject? = null
    /**
     * Agent coordinates, set only in onCreateView once both coordinate keys parse;
     * moveToCurrentLocation draws the marker only when this is non-null.
     */
    private var mAgentLocation: LatLng? = null
    private var mMapView: MapView? = null
    private var googleApiClient: GoogleApiClient? = null

    var mMap: GoogleMap? = null
    /**
     * Most recent user position, from either the last known location or the first fused update.
     */
    private var latLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            val objectStr = args.getString(ARG_PARAM1)
            try {
                // On a parse failure the exception is logged and mObject stays null. The try block
                // in onCreateView then throws on its first access, leaving the labels and call
                // button unset.
                mObject = JSONObject(objectStr!!)
                Log.d(TAG, mObject!!.toString())
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }

        }

        // Built once per fragment instance and connected in onStart. Its callbacks come back to
        // this fragment's onConnected and onConnectionFailed.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(activity!!)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_agent_detail, container, false)

        mMapView = view.findViewById<MapView>(R.id.map)
        // The MapView is given the fragment's saved state and resumed straight away so getMapAsync
        // can deliver a map. Later lifecycle events are forwarded to it in onResume, onPause,
        // onDestroy and onLowMemory.
        mMapView!!.onCreate(savedInstanceState)
        mMapView!!.onResume()
        mMapView!!.getMapAsync { googleMap ->
            if (googleMap != null) {
                mMap = googleMap
                try {
                    // Enabling the my-location layer throws SecurityException without location
                    // permission. When that happens, the remaining settings in this block are
                    // skipped.
                    mMap!!.isMyLocationEnabled = true
                    mMap!!.uiSettings.isRotateGesturesEnabled = false
                    mMap!!.uiSettings.isCompassEnabled = true
                    mMap!!.uiSettings.isZoomControlsEnabled = false
                    mMap!!.uiSettings.isMyLocationButtonEnabled = false
                    mMap!!.uiSettings.isMapToolbarEnabled = false
                } catch (e: SecurityException) {
                    Log.e(TAG, e.message, e)
                }

                // Repeated outside the try so the button is disabled even when the settings above
                // were skipped by the exception.
                mMap!!.uiSettings.isMyLocationButtonEnabled = false
                setUpMap()

                mMap!!.setOnInfoWindowClickListener { marker ->
                    try {
                        // The tag is the JSON record attached in moveToCurrentLocation, so it
                        // carries the same coordinate and trade name keys read in onCreateView.
                        val info = marker.tag as JSONObject?

                        val lat = info!!.getDouble("agentlatitude")
                        val lng = info.getDouble("agentlongtitude")
                        val shopName = info.getString("agenttradename")

                        activity!!.runOnUiThread { doRouting(lat, lng, shopName) }
                    } catch (e: Exception) {
                        Log.e(TAG, e.message, e)
                    }
                }
            } else {
                Log.d(TAG, "== Map is null")
            }

        }

        try {
            MapsInitializer.initialize(this.activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val titleTv = view.findViewById<TextView>(R.id.textView1)
        val phoneTv = view.findViewById<TextView>(R.id.textView3)
        val callImgBtn = view.findViewById<ImageButton>(R.id.imageButtonCall)

        try {
            val agentName = mObject!!.getString("agenttradename")
            val agentPhone = mObject!!.getString("agenttelephone")

            // Any missing key or non-numeric value jumps to the catch, leaving mAgentLocation
            // null, so no agent marker is ever drawn.
            val agentLat = mObject!!.getDouble("agentlatitude")
            val agentLng = mObject!!.getDouble("agentlongtitude")
            mAgentLocation = LatLng(agentLat, agentLng)

            titleTv.text = "ร้าน : $agentName"
            phoneTv.text = "โทร : $agentPhone"

            callImgBtn.setOnClickListener {
                doPhoneCall(agentPhone)
            }

        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }


        return view
    }

    /**
     * Item index 0 starts turn-by-turn navigation; index 1 does nothing beyond the dialog closing.
     * For example, latitude 13.75 and longitude 100.5 give the URI
     * google.navigation:q=13.75,100.5.
     */
    fun doRouting(latitude: Double, longitude: Double, shopName: String) {
        val items = arrayOf<CharSequence>("นำทาง", "ยกเลิก")
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("นำทางไปยัง $shopName โดย Google Map")
        builder.setItems(items) { dialog, which ->
            if (which == 0) {
                val uri = Uri.parse("google.navigation:q=$latitude,$longitude")
                val mapIntent = Intent(Intent.ACTION_VIEW, uri)
                // The package restriction sends the intent only to the Google Maps app rather than
                // letting the user choose another handler.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }
        }
        builder.create().show()
    }

    /**
     * ACTION_CALL dials at once with no dialer screen, so it needs the CALL_PHONE runtime
     * permission.
     */
    private fun doPhoneCall(phone: String) {
        activity!!.runOnUiThread {
            val builder = AlertDialog.Builder(activity!!)
            builder.setMessage("ต้องการโทรหา $phone")

            // add the buttons
            builder.setNegativeButton("Cancel", null)
            builder.setPositiveButton("Call") { dialog, id ->
                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // When permission is missing, no call is placed here. It is placed in
                    // onRequestPermissionsResult, which matches the same request code 123 and
                    // reads the number from mObject again.
                    requestPermissions(
                        arrayOf(Manifest.permission.CALL_PHONE),
                        123
                    )
                } else {
                    val intent = Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$phone"))
                    startActivity(intent)
                }
            }

            // create and show the alert dialog
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * For google map setup here...
     */
    fun setUpMap() {
        // Returns early only when neither fine nor coarse location is granted; either one is
        // enough to continue. This method runs from the map callback, onResume and onConnected, so
        // it may run several times.
        if (ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activity!!, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // googleApiClient connects asynchronously from onStart; until it is connected onConnected
        // calls this again.
        val availability = if (googleApiClient!!.isConnected) LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient) else null
        if (availability != null && availability.isLocationAvailable) {
            // High-accuracy updates every 3000 ms are requested only when the client is connected
            // and reports location as available. onLocationChanged removes them after the first
            // fix.
            val locationRequest = LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3000)
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
        }

        val locationManager =
            activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Prefers the GPS provider's cached fix and falls back to the network provider. If both
        // are null, the camera is not moved here and waits for a fused update.
        var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }
        if (location != null) {
            latLng = LatLng(location.latitude, location.longitude)
            moveToCurrentLocation(latLng)

        }


    }

    /**
     * With both positions known, the camera centres on the agent, not the user, at zoom 13 facing
     * north. Otherwise it targets currentLocation directly and the map is cleared without adding a
     * marker.
     */
    fun moveToCurrentLocation(currentLocation: LatLng?) {
        if (currentLocation == null || mAgentLocation == null) {
            val cameraPosition = CameraPosition.Builder()
                .target(currentLocation)      // Sets the center of the currentLocation position
                .zoom(13f)                   // Sets the zoom
                .bearing(0f)                // Sets the orientation of the camera to north
                .tilt(0f)                   // Sets the tilt of the camera to 0 degrees
                .build()                    // Creates a CameraPosition from the builder

            if (mMap != null) {
                mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                // clear removes earlier markers, so each call leaves at most the one agent marker
                // added below.
                mMap!!.clear()
            }
        } else {
            val bld = LatLngBounds.Builder()
            bld.include(currentLocation)
            if (mAgentLocation != null)
                bld.include(mAgentLocation!!)
            bld.build()

            val cameraPosition = CameraPosition.Builder()
                .target(mAgentLocation)      // Sets the center of the agent position
                .zoom(13f)                   // Sets the zoom
                .bearing(0f)                // Sets the orientation of the camera to north
                .tilt(0f)                   // Sets the tilt of the camera to 0 degrees
                .build()                    // Creates a CameraPosition from the builder
            if (mMap != null) {
                mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                mMap!!.clear()

                if (mAgentLocation != null) {
                    // optString with defaults keeps missing fields from throwing here. A missing
                    // jobtype falls back to "00" before the icon lookup.
                    val jobType = mObject!!.optString("jobtype", "00")
                    val agentName = mObject!!.optString("agentname", "")
                    val agentSurname = mObject!!.optString("agentsurname", "")
                    val agentTradeName = mObject!!.optString("agenttradename", "")
                    val agentTelephone = mObject!!.optString("agenttelephone", "")

                    var iconRid = JobTypeUtil.getCarSmallJobType(jobType)
                    // A result of -1 from JobTypeUtil is treated as no icon for this job type, so
                    // a fixed drawable is used instead.
                    if (iconRid == -1) iconRid = R.drawable.button_delivery_dish_active

                    val options = MarkerOptions()
                    options.position(mAgentLocation!!)
                    options.title("$agentName $agentSurname โทร : $agentTelephone")
                    options.snippet("ร้าน : $agentTradeName")
                    options.icon(BitmapDescriptorFactory.fromResource(iconRid))


                    if (mMap != null) {
                        val m = mMap!!.addMarker(options)
                        // Storing the whole record as the tag is what lets the info window click
                        // handler read coordinates and trade name for doRouting.
                        m.tag = mObject
                    }
                }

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

    override fun onResume () {
        super.onResume()
        // Besides forwarding to the MapView, this retries setUpMap so that a permission granted
        // while the fragment was away takes effect.
        mMapView!!.onResume()
        setUpMap()
    }

    override fun onPause() {
        super.onPause()
        mMapView!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView!!.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView!!.onLowMemory()
    }

    /**
     * The client is now connected, so setUpMap's availability check can pass and request fused
     * updates.
     */
    override fun onConnected(bundle: Bundle?) {
        setUpMap()
    }

    override fun onConnectionSuspended(i: Int) {

    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    /**
     * Only the first non-null fix is used per request: the camera moves and updates are removed at
     * once. A fix that arrives before the map is ready is ignored, and updates continue until one
     * arrives after it.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null && mMap != null) {
            latLng = LatLng(location.latitude, location.longitude)
            moveToCurrentLocation(latLng)
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 123) {
            try {
                // Only the first result is checked because CALL_PHONE is the only permission
                // requested with code 123.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val agentPhone = mObject!!.getString("agenttelephone")

                    val intent = Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$agentPhone"))
                    startActivity(intent)
                } else {
                    // Permission Denied
                    Log.d("TAG", "Call Permission Not Granted")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Class.toString yields the fully qualified name prefixed with "class ", used as the log
         * tag.
         */
        val TAG = AgentDetailFragment::class.java.toString()
        private val ARG_PARAM1 = "param1"

        /**
         * The string is stored unparsed; onCreate turns it into JSON, so it must be a JSON object
         * with the agent keys read elsewhere in this class.
         */
        fun newInstance(param1: String): AgentDetailFragment {
            val fragment = AgentDetailFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }


}
