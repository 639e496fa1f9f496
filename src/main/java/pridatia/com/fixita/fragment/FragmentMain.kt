/*
 * Drives a home screen that shows a map, seven job-type tabs and buttons that open other screens,
 * and puts nearby agents on the map as markers. A location is found through the fused location
 * client or the last known fix. The map camera then moves there, and unless the current-job layout
 * is showing, that move starts a near-agents request and then an online-agents request, whose
 * lists are drawn as markers. The selected tab index, selectTab, is shared by the tab visuals, the
 * marker icons and the job-type code sent to the services. googleApiClient is connected in onStart
 * and disconnected in onStop, and locationPending carries a location request made before the
 * connection over to onConnected. At view creation the jobs service is also asked for the
 * customer's current job, and a follow-up screen opens depending on its status.
 */
package pridatia.com.fixita.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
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
import com.google.android.gms.maps.model.MarkerOptions
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest


import retrofit2.Call

import pridatia.com.fixita.customer.ActivityAgent
import pridatia.com.fixita.customer.ActivityAgentProfile
import pridatia.com.fixita.customer.ActivityCallJobStep1
import pridatia.com.fixita.customer.ActivityCallJobStep6
import pridatia.com.fixita.customer.ActivityCallJobStep8
import pridatia.com.fixita.customer.ActivityCreateQRCode
import pridatia.com.fixita.customer.ActivityPSITV
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_CurrentJob
import pridatia.com.fixita.models.receive.M_History
import pridatia.com.fixita.models.receive.P_AgentOnline
import pridatia.com.fixita.models.receive.P_AgentsNear

/**
 * The fragment is itself the click listener, the connection and failure callback and the location
 * listener, so it passes this to every registration.
 */
class FragmentMain : Fragment(), View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private var TAG = "FragmentMain"
    private lateinit var mMapView: MapView
    private var mMap: GoogleMap? = null
    private var googleApiClient: GoogleApiClient? = null
    private lateinit var mLayoutCurrentJob: LinearLayout

    /**
     * Pairs of gray and active tab icons, [0] and [1], indexed in the same order as the tabs are
     * added in initInstance: dish, ocs, air, elec, water, ozone, solar.
     */
    private val imageIcon = arrayOf(
            intArrayOf(R.drawable.button_dish_gray, R.drawable.button_dish_active)
            , intArrayOf(R.drawable.button_ocs_gray, R.drawable.button_ocs_active)
            , intArrayOf(R.drawable.button_air_gray, R.drawable.button_air_active)
            , intArrayOf(R.drawable.button_elec_gray, R.drawable.button_elec_active)
            , intArrayOf(R.drawable.button_water_gray, R.drawable.button_water_active)
            , intArrayOf(R.drawable.grey_button_ozone, R.drawable.button_ozone_active)
            , intArrayOf(R.drawable.grey_button_solar, R.drawable.button_solar_active)
    )

    /**
     * Call-job button image for each tab, chosen by selectTab in switchTab.
     */
    private val imageOrderJob = intArrayOf(R.drawable.button_delivery_dish, R.drawable.button_delivery_ocs
            , R.drawable.button_delivery_air, R.drawable.button_delivery_elec, R.drawable.button_delivery_water
            , R.drawable.button_delivery_ozone, R.drawable.button_solar_active)

    /**
     * Small marker icon for near agents whose fixittype is neither BR nor PT, chosen by selectTab.
     */
    private val imageIconActive = intArrayOf(R.drawable.button_dish_active_small, R.drawable.button_ocs_active_small
            , R.drawable.button_air_active_small, R.drawable.button_elec_active_small, R.drawable.button_water_active_small
            , R.drawable.button_ozone_active_small, R.drawable.button_solar_active_small)

    /**
     * Marker icon used for every online agent, chosen by selectTab.
     */
    private val buttonIconActive = intArrayOf(R.drawable.button_delivery_dish_active
            , R.drawable.button_delivery_ocs_active, R.drawable.button_delivery_air_active
            , R.drawable.button_delivery_elec_active, R.drawable.button_delivery_water_active
            , R.drawable.button_delivery_ozone_active, R.drawable.button_solar_active_small)

    /**
     * tabLayout, tabImage and tabText are filled in the same order, so index i names the same tab
     * in all three and in the resource arrays above.
     */
    private var tabLayout = ArrayList<LinearLayout>()
    private val tabImage = ArrayList<ImageView>()
    /**
     * Hex colours parsed with Color.parseColor for the selected tab's label only.
     */
    private val tabTextColor = arrayOf("#0AAEEF", "#BE1B2D", "#8DC63F", "#FBB040", "#92278F", "#6bdbff", "#fed609")
    private val tabText = ArrayList<TextView>()
    private lateinit var btCreqteQR: Button
    private lateinit var mBtnAgent: Button
    private lateinit var btMyLocation: ImageView
    private lateinit var btnCallJob: ImageView
    private lateinit var btnTV: Button

    /**
     * Zero-based tab index from 0 to 6; it starts at 6, so the solar tab is selected first. The
     * job-type code sent elsewhere is "0" plus selectTab + 1, so 6 becomes "07".
     */
    private var selectTab = 6

    /**
     * Replaced by every non-null near-agents answer. It is passed to ActivityAgent and drawn as
     * markers.
     */
    private var mAgentNear: ArrayList<M_History> = ArrayList()
    /**
     * Replaced by every non-null online-agents answer. While it is empty, the call-job button does
     * nothing.
     */
    private var mAgentNearOnline: ArrayList<M_History> = ArrayList()

    /**
     * Last position used for the camera, the agent lookup and ActivityCallJobStep1. It starts at
     * fixed coordinates and is used as they are when no permission or fix is available.
     */
    private var latLng = LatLng(13.736458, 100.640509)

    /**
     * True while a location asked for before googleApiClient connected waits for onConnected.
     */
    private var locationPending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only builds the client, with the location API and both callbacks on this fragment.
        // Connecting happens in onStart.
        googleApiClient = activity!!.let { GoogleApiClient.Builder(it).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        initInstance(view, savedInstanceState)
        return view
    }

    private fun initInstance(view: View, savedInstanceState: Bundle?) {

        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_dish))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_ocs))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_air))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_elec))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_water))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_ozone))
        tabLayout.add(view.findViewById<LinearLayout>(R.id.layout_tab_solars))

        tabText.add(view.findViewById<TextView>(R.id.txt_tab_dish))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_ocs))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_air))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_elec))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_water))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_ozone))
        tabText.add(view.findViewById<TextView>(R.id.txt_tab_solar))

        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_dish))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_ocs))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_air))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_elec))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_water))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_ozone))
        tabImage.add(view.findViewById<ImageView>(R.id.iv_tab_solar))
        btnCallJob = view.findViewById(R.id.btnCallJob)
        btCreqteQR = view.findViewById(R.id.btCreqteQR)
        mBtnAgent = view.findViewById(R.id.btn_agent)
        btMyLocation = view.findViewById(R.id.btMyLocation)
        btnTV = view.findViewById(R.id.btnTV)

        btCreqteQR.setOnClickListener(this)
        mBtnAgent.setOnClickListener(this)
        btMyLocation.setOnClickListener(this)
        btnCallJob.setOnClickListener(this)
        btnTV.setOnClickListener(this)

        // All seven tabs share one listener, which maps the view id to a tab index.
        for (i in tabLayout.indices) {
            tabLayout[i].setOnClickListener(onClickTab)
        }

        // Paints the initial selection before the map exists, so the tabs show selectTab 6
        // straight away.
        switchTab()

        mMapView = view.findViewById(R.id.map)
        mLayoutCurrentJob = view.findViewById(R.id.layout_current_job)
        // Both calls start asynchronous work: the map becomes usable later in getMapAsync, and the
        // current-job answer arrives in a callback.
        initMap(savedInstanceState)
        onCallServiceCurrentJob()
    }

    override fun onClick(view: View?) {
        if (view == btCreqteQR){
            // Every screen is launched with REQUEST_CODE_DEFAULT, so any of them can trigger the
            // refresh in onActivityResult.
            startActivityForResult(Intent(activity, ActivityCreateQRCode::class.java), Constant.REQUEST_CODE_DEFAULT)
        }else if (view == mBtnAgent) {
            val intent = Intent(context, ActivityAgent::class.java)
            // Hands over the near-agents list from the last answer, plus the tab index itself
            // rather than the "0"-prefixed code.
            intent.putExtra("mAgentNear", mAgentNear)
            intent.putExtra("jobType", selectTab)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        } else if (view == btMyLocation) {
            getMyLocation()
        } else if (view == btnCallJob) {
            // The tap does nothing while the latest online-agent request has returned no agent.
            if (mAgentNearOnline.size > 0) {
                Log.e("selectTab", selectTab.toString() )
                val intent = Intent(activity, ActivityCallJobStep1::class.java)
                // The job type is sent as a string code. For example, tab 2 (air) gives "03".
                intent.putExtra("jobtype", ("0" + (selectTab + 1)))
                intent.putExtra("latLng", latLng)
                startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
            }
        }else if(view == btnTV){
            startActivityForResult(Intent(context,ActivityPSITV::class.java),Constant.REQUEST_CODE_DEFAULT)
        }
    }

    /**
     * Ids that are not listed, including layout_tab_dish, fall to 0. A tap on the tab that is
     * already selected is ignored.
     */
    private val onClickTab = View.OnClickListener { view ->
        var i = when (view.id) {
            R.id.layout_tab_air -> 2
            R.id.layout_tab_elec -> 3
            R.id.layout_tab_ocs -> 1
            R.id.layout_tab_ozone -> 5
            R.id.layout_tab_solars -> 6
            R.id.layout_tab_water -> 4
            else -> 0
        }

        if (i != selectTab) {
            selectTab = i
            // selectTab must be set first, because moveToCurrentLocation builds the agent lookup
            // key from it, so the markers are fetched again for the new job type at the stored
            // position.
            moveToCurrentLocation(latLng)
            switchTab()
            Log.e("selectTab",selectTab.toString() )
        }
    }

    /**
     * The selected tab gets its active icon and colour, and every other tab gets its gray icon and
     * the platform dark gray. The call-job button follows the selection.
     */
    private fun switchTab() {
        for (i in 0 until tabLayout.size) {
            if (i == selectTab) {
                Log.e("selectTab",i.toString() + " : " +selectTab)
                tabImage[i].setImageResource(imageIcon[i][1])
                tabText[i].setTextColor(Color.parseColor(tabTextColor[i]))
            } else {
                tabImage[i].setImageResource(imageIcon[i][0])
                tabText[i].setTextColor(activity!!.resources.getColor(android.R.color.darker_gray))
            }
        }
        btnCallJob.setImageResource(imageOrderJob[selectTab])
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // MapView needs the fragment lifecycle forwarded to it. onCreate takes the saved state,
        // and onResume is called at once so the map renders inside this freshly built view.
        mMapView.onCreate(savedInstanceState)
        mMapView.onResume()

        // mMap is set only here, once the map is ready. Any earlier camera move fails on mMap!!
        // inside moveToCurrentLocation's try block and is absorbed there.
        mMapView.getMapAsync { map ->
            if (map != null) {
                mMap = map
                setUpMap()
            } else {
                Log.d(TAG, "== Map is null")
            }
        }

        // Initialises the Maps SDK, so BitmapDescriptorFactory and CameraUpdateFactory can be
        // used.
        MapsInitializer.initialize(activity!!.applicationContext)
    }

    private fun setUpMap() {
        // Without fine or coarse location permission, the map is left unconfigured: no my-location
        // layer, no info-window handler and no location lookup from here. No permission is
        // requested.
        if (ActivityCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mMap!!.isMyLocationEnabled = true
        mMap!!.uiSettings.isRotateGesturesEnabled = false
        mMap!!.uiSettings.isCompassEnabled = true
        mMap!!.uiSettings.isZoomControlsEnabled = false

        // The built-in button is hidden, because btMyLocation calls getMyLocation instead.
        mMap!!.uiSettings.isMyLocationButtonEnabled = false

        mMap!!.uiSettings.isMapToolbarEnabled = false
        // Each marker's tag is the M_History set in drawAgentLocation, so a tap on its info window
        // opens that agent's profile for the current tab.
        mMap!!.setOnInfoWindowClickListener {
            val intent = Intent(activity, ActivityAgentProfile::class.java)
            intent.putExtra("mHistory", it.tag as M_History)
            intent.putExtra("agentimage", "")
            intent.putExtra("jobType", selectTab)
            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
        }
        getMyLocation()
    }

    /**
     * Without permission, the camera is centred on the stored latLng. Otherwise the fused provider
     * is used when it reports an available location, and the last known GPS or network fix is used
     * when it does not.
     */
    private fun getMyLocation() {
        if (ActivityCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            moveToCurrentLocation(latLng)
            return
        }

        // This goes through googleApiClient, which onStart connects asynchronously. Until it is
        // connected, onConnected asks again.
        locationPending = !googleApiClient!!.isConnected
        if (locationPending) return
        val locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(googleApiClient)

        if (locationAvailability != null && locationAvailability.isLocationAvailable) {
            // High-accuracy updates every 3000 ms. onLocationChanged removes them after the first
            // fix, so each call yields one position.
            val request = LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(3000)
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this)
        } else {
            val locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The GPS fix is tried first, and the network fix only when GPS has none.
            var location: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }
            if (location != null) {
                latLng = LatLng(location.latitude, location.longitude)
                moveToCurrentLocation(latLng)
            } else {
                // With no fix at all, only a toast is shown. The camera does not move, and no
                // agents are requested.
                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.check_gps), Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Centres the camera at zoom 13, facing north with no tilt, and then refreshes the agents for
     * that spot. Any exception, including a map that is not ready yet, is swallowed, so nothing is
     * fetched then.
     */
    private fun moveToCurrentLocation(currentLocation: LatLng) {
        try {
            val cameraPosition = CameraPosition.Builder()
                    .target(currentLocation)
                    .zoom(13f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()

            mMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            // While the current-job layout is visible, the camera moves but no agent lookup is
            // made.
            if (mLayoutCurrentJob.visibility != View.VISIBLE) {
                // Locale.US keeps "." as the decimal separator for the replacement. For example,
                // 13.736458 becomes "13.74" and then "13D74".
                val lat = java.lang.String.format(java.util.Locale.US, "%.2f", currentLocation.latitude).replace(".", "D")
                val lng = java.lang.String.format(java.util.Locale.US, "%.2f", currentLocation.longitude).replace(".", "D")

                // Job type followed by the rounded coordinates, with "." written as "D"
                val strLatLng = "0" + (selectTab + 1) + "X" + lat + "_" + lng
                onCallServiceAgentNear(strLatLng)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The online-agent request is chained whenever this returns a list, even an empty one. A null
     * result keeps the previous mAgentNear, and errors are ignored.
     */
    private fun onCallServiceAgentNear(strLatLng: String) {
        // Builds a client for the agent endpoint. service()!! throws if no service is returned.
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_AGENT_JSON, CallService::class.java)
        val service = connect.service()!!

        var result: Call<P_AgentsNear> = service.reqAgentNear(strLatLng)

        connect.callService(result, object : CallBack<P_AgentsNear> {
            override fun onSuccess(call: Call<P_AgentsNear>, response: P_AgentsNear) {
                // The answer can arrive after the user has left this screen.
                if (isAdded && response.GetAgentsNearResult != null) {
                    mAgentNear = response.GetAgentsNearResult
                    // The same key is reused, so both lists describe the same area and job type.
                    onCallServiceAgentOnline(strLatLng)
                }
            }

            override fun onError(call: Call<P_AgentsNear>, t: Throwable) {
            }

        })
    }

    /**
     * A non-null answer replaces mAgentNearOnline even after the fragment is detached.
     * drawAgentLocation then skips the drawing.
     */
    private fun onCallServiceAgentOnline(strLatLng: String) {
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_AGENT_JSON, CallService::class.java)
        val service = connect.service()!!

        val result = service.reqAgentOnline(strLatLng)
        connect.callService(result, object : CallBack<P_AgentOnline> {
            override fun onSuccess(call: Call<P_AgentOnline>, response: P_AgentOnline) {
                // Markers are redrawn whenever a list arrives, so an empty result clears the
                // previous tab's or area's agents.
                if (response.GetAgentsOnlineNearResult != null) {
                    mAgentNearOnline = response.GetAgentsOnlineNearResult
                    drawAgentLocation()
                }
            }

            override fun onError(call: Call<P_AgentOnline>, t: Throwable) {

            }
        })
    }


    /**
     * Near agents are drawn first and online agents after them, with the icons chosen by the
     * selectTab in force at drawing time.
     */
    private fun drawAgentLocation() {
        // Map changes are posted to the UI thread. clear() removes every marker before both lists
        // are drawn again. Nothing is drawn once the fragment has been detached.
        activity?.runOnUiThread {
            mMap!!.clear()
            if (mAgentNear.size != 0 && isAdded) {
                for (i in mAgentNear.indices) {
                    val title = String.format("%s %s", mAgentNear[i].agentname, mAgentNear[i].agentsurname)
                    val snippet = String.format("ร้าน : %s", mAgentNear[i].agenttelephone)

                    var iconRes: Int
                    // Uppercasing makes the match ignore case, so "br" and "pt" also get the
                    // centre icon.
                    iconRes = when (mAgentNear[i].fixittype.toUpperCase()) {
                        "BR" -> R.drawable.img_psi_center
                        "PT" -> R.drawable.img_psi_center
                        else -> imageIconActive[selectTab]
                    }

                    val icon = BitmapDescriptorFactory.fromResource(iconRes)
                    val marker = mMap!!.addMarker(MarkerOptions()
                            .position(LatLng(mAgentNear[i].agentlatitude, mAgentNear[i].agentlongtitude))
                            .icon(icon)
                            .title(title)
                            .snippet(snippet))

                    // The tag is what the info-window handler in setUpMap reads back.
                    marker.tag = mAgentNear[i]
                }
            }

            if (mAgentNearOnline.size != 0 && isAdded) {
                for (i in mAgentNearOnline.indices) {
                    val title = String.format("%s %s", mAgentNearOnline[i].agentname, mAgentNearOnline[i].agentsurname)

                    val snippet = String.format("ร้าน : %s", mAgentNearOnline[i].agenttelephone)
                    // Online agents always get the active delivery icon of the selected tab,
                    // whatever their fixittype.
                    val icon = BitmapDescriptorFactory.fromResource(buttonIconActive[selectTab])
                    val marker = mMap!!.addMarker(MarkerOptions()
                            .position(LatLng(mAgentNearOnline[i].agentlatitude, mAgentNearOnline[i].agentlongtitude))
                            .icon(icon)
                            .title(title)
                            .snippet(snippet))

                    marker.tag = mAgentNearOnline[i]
                }

            }
        }
    }

    /**
     * Asks the jobs service for GlobalVar.custId's current job, without a progress dialog. It is
     * called at view creation and after a launched screen returns RESULT_MAIN.
     */
    private fun onCallServiceCurrentJob() {
        val connect = NetworkConnect(activity!!, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)
        connect.setDialog(false)
        val service = connect.service()!!

        val result = service.reqCurrentJob(GlobalVar.custId)

        connect.callService(result, object : CallBack<M_CurrentJob> {
            override fun onSuccess(call: Call<M_CurrentJob>, response: M_CurrentJob) {
                // The answer can arrive after the user has left this screen.
                if (!isAdded) return
                // Only "000" counts as success. Any other code shows result_desc as a toast:
                // "-002" shows it directly, and every other code posts it to the UI thread.
                if (response.result_code == "000") {

                    // The answer is stored for every success, whatever its status. Only CREATE and
                    // ACCEPT then open a screen, ActivityCallJobStep6 or ActivityCallJobStep8, and
                    // other statuses do nothing more.
                    SavedInstance.map[SavedInstance.KEY_CURRENT_JOB] = response
                    when {
                        // jobstatus is uppercased before it is compared with the Constant values,
                        // so a status in lower case still matches.
                        response.jobstatus.toUpperCase() == Constant.CREATE -> {
                            val intent = Intent(activity, ActivityCallJobStep6::class.java)
                            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)

                        }
                        response.jobstatus.toUpperCase() == Constant.ACCEPT -> {
                            val intent = Intent(activity, ActivityCallJobStep8::class.java)
                            startActivityForResult(intent, Constant.REQUEST_CODE_DEFAULT)
                        }

                    }

                } else if (response.result_code != "-002") {
                    activity!!.runOnUiThread { Toast.makeText(activity, response.result_desc, Toast.LENGTH_SHORT).show() }
                } else {
                    Toast.makeText(activity, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_CurrentJob>, t: Throwable) {

            }
        })
    }

    /**
     * Fixes are ignored until the map is ready, and updates keep coming until then. The first fix
     * after that updates latLng, moves the camera and starts the agent lookup, and then the
     * updates are removed.
     */
    override fun onLocationChanged(location: Location) {
        if (mMap != null) {
            latLng = LatLng(location.latitude, location.longitude)
            moveToCurrentLocation(latLng)
            if (googleApiClient!!.isConnected) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
            }
        }
    }

    /**
     * These overrides forward the fragment lifecycle to mMapView, as MapView requires.
     */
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

    /**
     * The connection result arrives later in onConnected or onConnectionFailed.
     */
    override fun onStart() {
        super.onStart()
        googleApiClient!!.connect()
    }

    /**
     * The client is disconnected before super.onStop. The check skips a client that never
     * connected.
     */
    override fun onStop() {
        if (googleApiClient != null && googleApiClient!!.isConnected) {
            googleApiClient!!.disconnect()
        }

        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any launched screen that returns RESULT_MAIN makes the current job be fetched again,
        // which may open a step screen.
        if(requestCode == Constant.REQUEST_CODE_DEFAULT && resultCode == Constant.RESULT_MAIN ){
            onCallServiceCurrentJob()
        }

    }

    /**
     * Repeats only a lookup deferred while disconnected. The repeat clears locationPending,
     * because isConnected is now true.
     */
    override fun onConnected(p0: Bundle?) {
        if (locationPending) getMyLocation()
    }

    /**
     * Suspension is ignored. A deferred lookup waits for the next onConnected.
     */
    override fun onConnectionSuspended(p0: Int) {

    }

    /**
     * Failure is ignored as well, so locationPending stays set until a later connect in onStart
     * succeeds.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {

    }
}
