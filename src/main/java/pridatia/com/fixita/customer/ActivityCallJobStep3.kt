/*
 * Lets the customer pick a service address on a map. It reads the job type, a starting LatLng and
 * the service list from the launching intent, centers a MapView on that point, and
 * reverse-geocodes the camera center into tvAddress. Camera moves raise a flag that the next idle
 * event consumes to refresh the address. The my-location button takes one fused location fix, or
 * else the last known GPS or network fix. Next passes everything plus the address text to step 4
 * for a result, and the GoogleApiClient connects in onStart and disconnects in onStop.
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.pridatia.helper.Constant

import java.util.Locale

import kotlinx.android.synthetic.main.activity_call_job_step3.*

import pridatia.com.fixita.models.receive.M_ServiceList

/**
 * The activity implements all of these callbacks itself, so `this` is handed to the API client,
 * the map, the location request and both buttons.
 */
class ActivityCallJobStep3 : FixitCustomerActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener, GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, View.OnClickListener {
    private var TAG = "ActivityCallJobStep3"

    /**
     * Stays null until the getMapAsync callback in initMap assigns it; every later use
     * dereferences it with !!.
     */
    private var mMap: GoogleMap? = null
    private lateinit var mServiceList: M_ServiceList
    /**
     * Starts as the intent's point and is overwritten by each location fix and by
     * displayAddressName, so it holds the camera center that is forwarded to step 4.
     */
    private lateinit var latLng: LatLng
    private lateinit var jobtype: String
    // google Api Client for location
    private var googleApiClient: GoogleApiClient? = null
    /**
     * True only between an onCameraMove and the next onCameraIdle.
     */
    private var isCameraMove = false
    /**
     * When isSearch is true, placeName is prefixed to the next geocoded address, and only to that
     * one, because displayAddressName clears the flag.
     */
    private var isSearch = false
    private var placeName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step3)

        // Each `!!` and the cast below throw if the launcher omitted that extra, so all three must
        // be supplied.
        jobtype = intent.getStringExtra("jobtype")!!
        latLng = intent.getParcelableExtra("latLng")!!
        mServiceList = intent.getSerializableExtra("mServiceList") as M_ServiceList


        initToolbar()

        // The client is only built here; it connects in onStart, which the framework runs after
        // onCreate.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
        }
        initMap(savedInstanceState)
        btnMyLocation.setOnClickListener(this)
        btnNext.setOnClickListener(this)
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val mToolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            previousActivity()
        }
        // The default title is hidden so that only the custom toolbar_title text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        mToolbarTitle.text = getString(R.string.information_detail)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // A MapView needs these lifecycle calls forwarded before getMapAsync, and the later
        // overrides keep forwarding them.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync { googleMap ->
            if (googleMap != null) {
                mMap = googleMap
                setUpMap()
                displayAddressName()
            } else {
                Log.d(TAG, "== Map is null")
            }
        }
        try {
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * set up the map
     */
    private fun setUpMap() {
        // If neither location permission is granted, the map is only centered on the intent point
        // and no camera listeners are registered, so dragging the map never refreshes the address.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            moveToCurrentLocation(latLng)
            return
        } else {
            // The built-in my-location layer and button are off; btnMyLocation provides that
            // action instead.
            mMap!!.isMyLocationEnabled = false
            mMap!!.uiSettings.isRotateGesturesEnabled = false
            mMap!!.uiSettings.isCompassEnabled = true
            mMap!!.uiSettings.isZoomControlsEnabled = false
            mMap!!.uiSettings.isMyLocationButtonEnabled = false
            mMap!!.uiSettings.isMapToolbarEnabled = false
            mMap!!.setOnCameraMoveListener(this)
            mMap!!.setOnCameraIdleListener(this)
            mMap!!.setOnCameraMoveStartedListener(this)

            // change Position Button my Location
            val locationButton = (mMapView.findViewById<View>(Integer.parseInt("1")).parent as View).findViewById<View>(Integer.parseInt("2"))
            val rlp = locationButton.layoutParams as RelativeLayout.LayoutParams
            // position on right bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
            // setMargins takes pixels, so this leaves 90 px from the right and bottom edges.
            rlp.setMargins(0, 0, 90, 90)
            if (latLng == null){
                getMyLocation()
            }else{
                moveToCurrentLocation(latLng)
            }

        }

    }

    /**
     * get location of user
     */
    private fun getMyLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            moveToCurrentLocation(latLng)
            return
        }
        // Fused updates are requested only when the provider reports a location as available;
        // onLocationChanged removes them after the first fix, so each press yields one camera
        // move.
        val locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient)
        if (locationAvailability != null && locationAvailability.isLocationAvailable) {
            val locationrequest = LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(3000)// Update location every 3 seconds
            LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient,
                locationrequest, this
            )
        } else {
            // Fallback: the last GPS fix is preferred, then the last network fix; if both are null
            // a toast is shown and the camera stays where it is.
            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (location != null) {
                latLng = LatLng(location.latitude, location.longitude)
                moveToCurrentLocation(latLng)
            } else {
                Toast.makeText(applicationContext, resources.getString(R.string.check_gps), Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * move center of maps to your location and maps zooms in
     */
    private fun moveToCurrentLocation(currentLocation: LatLng) {
        // Zoom 13 with no bearing or tilt gives a flat, north-up view.
        val cameraPosition = CameraPosition.Builder()
            .target(currentLocation) // Sets the center of the map to location user
            .zoom(13f) // Sets the zoom
            .bearing(0f) // Sets the orientation of the camera to north
            .tilt(0f) // Sets the tilt of the camera to 0 degrees
            .build() // Creates a CameraPosition from the builder
        // moveCamera is instant, and the address is refreshed right after rather than left to
        // onCameraIdle.
        mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        displayAddressName()
    }


    private fun displayAddressName() {
        try {
            // Reading the camera center here keeps latLng and the displayed address in step.
            latLng = mMap!!.cameraPosition.target
            // A Thai locale is passed, and at most one result is requested.
            val geocoder = Geocoder(this, Locale("th", "TH"))
            val addressesList =
                geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
            // For example, with isSearch true and placeName "P", the text becomes "P " followed by
            // the first address line. An empty result hides Next but leaves the previous text in
            // tvAddress.
            if (addressesList.size > 0) {
                val address = addressesList[0]
                var txAddress = StringBuilder()
                if (isSearch) {
                    txAddress.append(placeName).append(" ")
                }
                txAddress = txAddress.append(address.getAddressLine(0))
                tvAddress.text = txAddress.toString()
                btnNext.visibility = View.VISIBLE
            }else{
                btnNext.visibility = View.GONE
            }
            // Cleared only when the lookup completes without throwing.
            isSearch = false
        }catch (e:Exception){
            // A failed lookup leaves no address for the new center, so Next is hidden as above.
            btnNext.visibility = View.GONE
            Log.e("ttttttt",e.localizedMessage)
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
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

    override fun onStart() {
        super.onStart()
        // Connects on every start; onStop disconnects, so the client is connected only while the
        // activity is started.
        googleApiClient!!.connect()
    }

    override fun onStop() {
        // Disconnect is skipped when the client never finished connecting.
        if (googleApiClient != null) {
            if (googleApiClient!!.isConnected) {
                googleApiClient!!.disconnect()
            }
        }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_DEFAULT matches startActivityForResult in onClick. RESULT_MAIN from step 4 is
        // passed back so this step closes too.
        if(requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_MAIN){
            setResult(Constant.RESULT_MAIN)
            finish()
        }
    }


    override fun onConnected(p0: Bundle?) {

    }

    override fun onConnectionSuspended(p0: Int) {

    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }


    /**
     * Fixes that arrive before the map is ready are ignored and the updates stay registered until
     * one arrives after it.
     */
    override fun onLocationChanged(location: Location?) {
        if (location != null) {
            if (mMap != null) {
                latLng = LatLng(location.latitude, location.longitude)
                moveToCurrentLocation(latLng)
                if (googleApiClient!!.isConnected) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
                }
            }
        }
    }

    override fun onCameraMove() {
        isCameraMove = true
    }

    /**
     * For example, a user drag sets isCameraMove, so the idle that follows geocodes once and
     * clears the flag. An idle with no reported move does nothing.
     */
    override fun onCameraIdle() {
        if (isCameraMove){
            displayAddressName()
        }
        isCameraMove = false
    }

    override fun onCameraMoveStarted(p0: Int) {

    }


    override fun onClick(v: View?) {
        // The comparison is against the button views themselves, so any other view falls through
        // without action.
        when (v){
            btnMyLocation -> getMyLocation()
            // Next proceeds only with a non-empty address. The extra keys match those read in
            // onCreate, and the request code is what onActivityResult checks to close this step
            // too.
            btnNext -> if (tvAddress.text.toString() != ""){
                val intent = Intent(this, ActivityCallJobStep4::class.java)
                intent.putExtra("mServiceList",mServiceList)
                intent.putExtra("jobtype",jobtype)
                intent.putExtra("latLng",latLng)
                intent.putExtra("servicesAddress",tvAddress.text.toString())
                startActivityForResult(intent,Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }
}
