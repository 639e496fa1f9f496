/*
 * Shows a customer the technician matched to their current job: name, member code, rating stars,
 * profile image and a map that follows the technician's position. The job is read from
 * SavedInstance in onCreate, and it drives the header, a one-off profile image request and a
 * coordinate poll that runs every ten seconds. The poll stores the newest technician position in
 * mAgentLocation and draws a car marker. setUpMap stores the device's last known position in
 * latLng, and the two location buttons pass either field to moveToCurrentLocation. setUpMap runs
 * when the map is ready, when the Google API client connects and on every resume, so each step
 * must cope with the map or the connection not being ready yet.
 */
package pridatia.com.fixita.customer

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pridatia.helper.General
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest


import kotlinx.android.synthetic.main.activity_call_job_step8.*

import retrofit2.Call

import pridatia.com.fixita.models.receive.M_AgentCoordinate
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_CurrentJob
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.receive.M_ServiceList
import pridatia.com.fixita.models.request.M_RequestSaveTrackingCall

/**
 * Receives Google API client connection events and fused location updates, and handles every click
 * on the screen's buttons through one onClick.
 */
class ActivityCallJobStep8 : FixitCustomerActivity(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, View.OnClickListener {

    var TAG: String = "ActivityCallJobStep8"

    /**
     * Every method dereferences this with !!, so it must be non-null from onCreate onward.
     */
    var mCurrentJob: M_CurrentJob? = null
    var mMap: GoogleMap? = null
    /**
     * Device position from the last successful setUpMap; it stays null until a last known fix
     * exists.
     */
    private var latLng: LatLng? = null
    /**
     * Marker placed by the most recent poll, kept so the next poll can remove it before adding its
     * own.
     */
    private var marker: Marker? = null

    private var googleApiClient: GoogleApiClient? = null
    private var handler: Handler? = null
    /**
     * Technician position from the latest poll whose result code was "000"; it is null until the
     * first such poll.
     */
    private var mAgentLocation: LatLng? = null
    /**
     * Milliseconds between coordinate polls.
     */
    private val delay = 10000

    // Polls the agent position and reschedules itself
    private val runnable = object : Runnable {
        // Runs on the handler created in onCreate, so each poll starts on the main thread and then
        // queues the next one.
        override fun run() {
            onCallServiceAgentCoordinate()
            handler!!.postDelayed(this, delay.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step8)

        // If nothing is stored under KEY_CURRENT_JOB, the cast yields null and the first !! below
        // throws.
        mCurrentJob = SavedInstance.map.get(SavedInstance.KEY_CURRENT_JOB) as M_CurrentJob?

        initToolbar()

        tvNameTechnicians.setText(mCurrentJob!!.agentname)
        tvCusNo.setText("เลขที่สมาชิก ${mCurrentJob!!.agentcode}")

        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.height = resources.getDimension(R.dimen._10sdp).toInt()
        params.width = resources.getDimension(R.dimen._10sdp).toInt()

        // Adds one 10sdp square star per rating point, so a rating of 3 adds three images and a
        // rating of 0 adds none.
        for (i in 0 until mCurrentJob!!.agentrating) {
            val img = ImageView(this)
            Glide.with(this).load(R.drawable.icon_star).into(img)
            layoutRating.addView(img, params)
        }

        tvContact.setOnClickListener(this)
        tvJobDetail.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        btnAgentCurrent.setOnClickListener(this)
        btnMyLocation.setOnClickListener(this)

        // Starts the profile image request; the result fills imgProfile when it arrives.
        onCallService(mCurrentJob!!.agentcode, imgProfile)


        // Builds the client only once per instance; onStart connects it, and setUpMap and onStop
        // depend on it being non-null.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build()
        }
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()
        mMapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(p0: GoogleMap?) {
                if (p0 != null) {
                    mMap = p0
                    // The my-location layer is enabled only when a location permission is held,
                    // because enabling it without one raises a SecurityException.
                    mMap!!.isMyLocationEnabled = ActivityCompat.checkSelfPermission(this@ActivityCallJobStep8, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this@ActivityCallJobStep8, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    mMap!!.uiSettings.isRotateGesturesEnabled = false
                    mMap!!.uiSettings.isCompassEnabled = true
                    mMap!!.uiSettings.isZoomControlsEnabled = false
                    mMap!!.uiSettings.isMyLocationButtonEnabled = false
                    mMap!!.uiSettings.isMapToolbarEnabled = false
                    mMap!!.uiSettings.isMyLocationButtonEnabled = false
                    // Runs setUpMap again now that mMap exists, since earlier calls from onResume
                    // return at the missing map inside moveToCurrentLocation.
                    setUpMap()

                    // Tapping any info window routes to the job's stored technician coordinates,
                    // not to the position of the tapped marker.
                    mMap!!.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
                        override fun onInfoWindowClick(p0: Marker) {
                            try {
                                // Both markers are this job's technician, whose shop it routes to.
                                var job = mCurrentJob!!
                                var latitude = job.agentlatitude.toDouble()
                                var longitude = job.agentlongtitude.toDouble()
                                var tradeName = job.agenttradename
                                runOnUiThread(object : Runnable {
                                    override fun run() {
                                        doRouting(latitude, longitude, tradeName)
                                    }
                                })
                            } catch (e: Exception) {
                                // Any exception while reading the job fields, for example a failed
                                // number conversion, is logged and no routing dialog opens.
                                Log.e(TAG, e.message, e)
                            }
                        }
                    })
                } else {
                    Log.d(TAG, "== Map is null")
                }
            }
        })

        try {
            MapsInitializer.initialize(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        handler = Handler()
        // The first poll runs after one second, and each poll after that is delay milliseconds
        // later.
        handler!!.postDelayed(runnable, 1000)
    }

    private fun initToolbar() {
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbar_title = mToolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(mToolbar)
        // The toolbar arrow is the only way back from this screen, because onKeyDown swallows the
        // hardware back key.
        mToolbar.setNavigationOnClickListener { v -> previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar_title.text = getString(R.string.information_detail)
    }

    /**
     * Shows a two-item dialog. Choosing index 0 opens turn-by-turn navigation in the Google Maps
     * app, and any other choice only closes the dialog.
     */
    fun doRouting(lat: Double, lng: Double, shopName: String) {
        val options = arrayOf<CharSequence>("นำทาง", "ยกเลิก")

        val builder = AlertDialog.Builder(this)
        builder.setTitle("นำทางไปยัง $shopName โดย Google Map")
        builder.setItems(options, object : DialogInterface.OnClickListener {
            override fun onClick(arg0: DialogInterface, i: Int) {
                if (i == 0) {
                    // For example, lat 13.75 and lng 100.5 give "google.navigation:q=13.75,100.5".
                    val gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    startActivity(mapIntent)
                }
            }

        })
        builder.create().show()
    }

    fun setUpMap() {
        // If neither location permission is held, no updates are requested and no last known
        // position is read.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // The client connects asynchronously; until it has, updates wait for onConnected.
        val availability = if (googleApiClient!!.isConnected) LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient) else null
        if (null != availability && availability.isLocationAvailable) {
            // High accuracy, with updates every 3000 ms and no faster than every 1000 ms,
            // delivered to this activity's onLocationChanged.
            val mLocationRequest = LocationRequest()
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            mLocationRequest.interval = (3 * 1000).toLong()
            mLocationRequest.fastestInterval = (1 * 1000).toLong()
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, mLocationRequest, this)
        }

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is tried before the network provider; if both return null, latLng and the camera
        // stay as they were.
        var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        if (null == location) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        if (null != location) {
            latLng = LatLng(location.latitude, location.longitude)
            // Passing the device position here centres the camera on the device and, when the
            // technician is known, redraws the technician marker.
            moveToCurrentLocation(latLng)
        }
    }


    /**
     * Centres the camera on the given position at zoom 13. When the technician position is also
     * known, it clears the map and redraws one technician marker; otherwise it only clears the
     * map.
     */
    private fun moveToCurrentLocation(latLng: LatLng?) {

        if (latLng != null && mAgentLocation != null) {

            val builder = LatLngBounds.Builder()

            builder.include(latLng); //Taking Point A (First LatLng)
            if (mAgentLocation != null) {
                builder.include(mAgentLocation!!); //Taking Point B (Second LatLng)
            }
            // When both positions are known the camera centres on the position passed in, at
            // zoom 13.
            val position = CameraPosition.Builder().target(latLng).zoom(13f).bearing(0f).tilt(0f).build()

            // If the map is not ready yet, nothing changes; onMapReady calls setUpMap later and
            // tries again.
            if (mMap == null) {
                return
            }

            mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))

            // Clearing removes every marker, including the one the poll placed (its reference
            // stays in the marker field), so the technician marker is re-added just below.
            mMap!!.clear()

            if (mAgentLocation != null) {
                val markerOptions = MarkerOptions()
                        .position(mAgentLocation!!)
                markerOptions.title("${mCurrentJob!!.agentname} โทร : ${mCurrentJob!!.agenttelephone}")
                markerOptions.snippet("ร้าน : ${mCurrentJob!!.agenttradename}")
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car))
                markerOptions?.let {
                    mMap?.let {
                        val mMarker = it.addMarker(markerOptions)
                        // This marker is tagged with the whole job, while markers placed by the
                        // poll are tagged with the agent code only.
                        mMarker.tag = mCurrentJob
                    }
                }
            }
        } else if (latLng != null) {
            val position = CameraPosition.Builder().target(latLng).zoom(13f).bearing(0f).tilt(0f).build()

            if (mMap == null) {
                return
            }

            mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(position))

            mMap!!.clear()
        }
    }

    /**
     * Runs setUpMap once the client is connected, which is the first point at which location
     * updates can be requested.
     */
    override fun onConnected(p0: Bundle?) {
        setUpMap()
    }

    override fun onConnectionSuspended(p0: Int) {

    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    override fun onLocationChanged(p0: Location?) {

    }

    /**
     * One request made from onCreate; an error leaves the profile image unset.
     */
    private fun onCallService(agentcode: String, imgProfileImage: ImageView) {
        val mNetworkConnect = NetworkConnect(this@ActivityCallJobStep8, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        mNetworkConnect.setDialog(false)
        mNetworkConnect.callService(mNetworkConnect.service()!!.reqAgentImage(agentcode), object : pridatia.com.fixita.listener.CallBack<M_AgentImage> {
            override fun onError(call: Call<M_AgentImage>, t: Throwable) {

            }

            override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                // Malformed Base64 or bytes that are not an image give null, which leaves the
                // profile view empty.
                val bitmap = General.decodeBase64(response.agentimage)
                imgProfileImage.setImageBitmap(bitmap)
            }
        })
    }

    /**
     * Records the outgoing call on the server with the customer id, agent code, telephone and
     * FIXIT_JOBMATCH. Both outcomes are ignored, and dialing does not wait for the reply.
     */
    private fun onCallServiceTrackingCall() {
        val mNetworkConnect = NetworkConnect(this@ActivityCallJobStep8, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        mNetworkConnect.setDialog(false)
        val service = mNetworkConnect.service()!!
        mNetworkConnect.callService(service.reqSaveTrackingCall(M_RequestSaveTrackingCall(mCurrentJob!!.custid, mCurrentJob!!.agentcode, mCurrentJob!!.agenttelephone, Constant.FIXIT_JOBMATCH)), object : pridatia.com.fixita.listener.CallBack<M_Result> {
            override fun onError(call: Call<M_Result>, t: Throwable) {
            }

            override fun onSuccess(call: Call<M_Result>, response: M_Result) {

            }
        })
    }

    /**
     * Each poll builds a new NetworkConnect and asks for the coordinates of the job's agent code.
     */
    private fun onCallServiceAgentCoordinate() {
        val mNetworkConnect = NetworkConnect(this@ActivityCallJobStep8, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        mNetworkConnect.setDialog(false)
        val service = mNetworkConnect.service()!!
        mNetworkConnect.callService(service.reqAgentCoordinate(mCurrentJob!!.agentcode), object : pridatia.com.fixita.listener.CallBack<M_AgentCoordinate> {
            override fun onError(call: Call<M_AgentCoordinate>, t: Throwable) {
            }

            override fun onSuccess(call: Call<M_AgentCoordinate>, response: M_AgentCoordinate) {
                // Any code other than "000" shows result_desc, so a failure that keeps repeating
                // shows a toast on every ten-second poll.
                if (response.result_code == "000") {
                    val agIcon: BitmapDescriptor by lazy {
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_car)
                    }
                    // Removing the previous polled marker keeps at most one of them on the map.
                    if (marker != null) {
                        marker!!.remove()
                    }
                    // If the map is not ready, no marker is added, but the position below is still
                    // stored so the location buttons can use it.
                    marker = mMap?.addMarker(MarkerOptions().position(LatLng(response.latitude, response.longtitude)).icon(agIcon))
                    marker?.tag = response.agentcode
                    mAgentLocation = LatLng(response.latitude, response.longtitude)
                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Matches the clicked view by identity against the five views registered in onCreate.
     */
    override fun onClick(p0: View?) {
        if (p0 == tvContact) {
            this.runOnUiThread(object : Runnable {
                override fun run() {
                    val builder = AlertDialog.Builder(this@ActivityCallJobStep8)
                    builder.setMessage("ต้องการโทรหา ${mCurrentJob!!.agenttelephone}")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Call", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // Without CALL_PHONE, the permission is requested with code
                                    // 123 instead, and this tap neither records nor places the
                                    // call.
                                    if (ContextCompat.checkSelfPermission(this@ActivityCallJobStep8, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(this@ActivityCallJobStep8,
                                                arrayOf(Manifest.permission.CALL_PHONE),
                                                123)
                                    } else {
                                        // The call is recorded before the dialer starts.
                                        onCallServiceTrackingCall()
                                        startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:${mCurrentJob!!.agenttelephone}")))
                                    }

                                }
                            })
                    builder.create().show()
                }
            })
        } else if (p0 == tvJobDetail) {
            // Opens the job detail screen with the confirm button hidden. The service entry is
            // built from the job id and description, with its other two fields left empty.
            nextActivity(Intent(this, ActivityCallJobStep5::class.java)
                    .putExtra("fullName", mCurrentJob!!.custname)
                    .putExtra("phone", mCurrentJob!!.custtelephone)
                    .putExtra("remark", mCurrentJob!!.custremark)
                    .putExtra("servicesAddress", mCurrentJob!!.custaddress)
                    .putExtra("mServiceList", M_ServiceList(mCurrentJob!!.jobid, "", mCurrentJob!!.jobdesc, ""))
                    .putExtra("isShowBTNConfirm", false), Constant.REQUEST_CODE_DEFAULT)
        } else if (p0 == btnNext) {
            // The rating screen's result is handled in onActivityResult under the same request
            // code.
            nextActivity(Intent(this, ActivityRatingAgent::class.java), Constant.REQUEST_CODE_DEFAULT)
        } else if (p0 == btnAgentCurrent) {
            // Before the first successful poll this passes null, so nothing happens. Once the
            // technician is known, the camera centres on the technician and the marker is redrawn.
            moveToCurrentLocation(mAgentLocation)
        } else if (p0 == btnMyLocation) {
            // Does nothing until setUpMap has found a last known device position.
            moveToCurrentLocation(latLng)
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // Running setUpMap on every resume picks up a location permission granted while the user
        // was away from the screen.
        setUpMap()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onStart() {
        super.onStart()
        // setUpMap asks this client for the location; onConnected runs it once the connection is made.
        googleApiClient!!.connect()
    }

    override fun onStop() {
        // Disconnects only a connected client, pairing with the connect in onStart.
        if (googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()

        if (null != handler) {
            // Removing the pending runnable stops the poll; without this, the runnable would keep
            // posting itself after the activity is destroyed.
            handler!!.removeCallbacks(runnable)
            handler = null
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key so that it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constant.REQUEST_CODE_DEFAULT) {
            // RESULT_MAIN from the job detail or rating screen is passed on to this screen's
            // caller and this screen finishes, so the result travels back up the stack. Other
            // results keep this screen open.
            if (resultCode == Constant.RESULT_MAIN) {
                this@ActivityCallJobStep8.setResult(Constant.RESULT_MAIN)
                finish()
            }
        }
    }

}
