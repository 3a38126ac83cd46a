/*
 * Runs a travel tab whose two views share one screen: an AMap live map that follows the device
 * location, and a WebView metro line map that is loaded on first demand. Location data flows from
 * checkPermissions, a runtime fine-location request, into startLocate. startLocate's listener
 * stores the coordinates in latitude and longitude, pushes them to UserManager and centres the
 * camera on the first fix, and those fields are later handed to MapSearchActivity. Flags such as
 * hasLocationPermission, hasCheckOnce, hasClickChangePermission and isFirstZoom carry state across
 * onMResume/onMPause cycles, and both map views must receive each lifecycle call in step with the
 * fragment.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.autonavi.amap.mapcore.Inner_3dMap_location

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_travel.*

import org.velsatia.eticket.BuildConfig
import org.velsatia.eticket.R
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.StationQueryArgs
import org.velsatia.eticket.args.WebArgs
import org.velsatia.eticket.extentions.createNormalDialog
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.startActivityWithBundle
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.mvvm.view.activity.BaseActivity
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.view.activity.MapSearchActivity
import org.velsatia.eticket.mvvm.view.activity.TicketQueryActivity
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * Bundle keys for map state; the where-button handler builds its bundle with literal strings equal
 * to these values rather than with the constants.
 */
const val MAP_LONGITUDE:String = "longitude"
const val MAP_LATITUDE:String = "latitude"
const val MAP_CITY_CODE:String = "cityCode" //城市编码
const val MAP_ADDRESS:String = "address"
const val MAP_ZOOM:String = "zoom"

const val WEB_SCHEDULE:String = "page/#/schedule"

class TravelFragment : BaseFragment<BaseViewModel>() ,
    Fragment2ActivityLifecycle {
    companion object {
        fun newInstance(): TravelFragment {
            return TravelFragment()
        }
    }

    /**
     * The live permission subscription; checkPermissions disposes it before subscribing again, so
     * only one request is active at a time.
     */
    private var disposable: Disposable? = null
    private var aMap: AMap? = null
    /**
     * Becomes true once the metro WebView reports 100% progress; until then every metro selection
     * reapplies the settings and reloads the page.
     */
    private var hasLoadSuccess = false
    /**
     * Set when the user is sent to the app settings from mPermissionSettingDialog, so the next
     * onMResume re-runs checkPermissions once and clears it.
     */
    private var hasClickChangePermission = false
    /**
     * Both stay 0.0 until the first fix; the code treats latitude > 0 as "a fix has arrived".
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Created once in startLocate; a non-null value means the location listener is already
     * registered.
     */
    private var myLocationStyle: MyLocationStyle? = null
    /**
     * Limits the location-services-off dialog to one showing per fragment instance.
     */
    private var hasNoticed = false
    /**
     * Timestamp in milliseconds of when the metro map was selected; 0 means no stay is being
     * timed.
     */
    private var mMetroMapStayTime = 0L
    private var address = ""
    /**
     * Default city code, kept until an Inner_3dMap_location fix supplies one.
     */
    private var cityCode = "0371"
    private var isLocating = false
    /**
     * True until the camera has been centred once; it controls both the zoom used by showLocation
     * and whether the listener still moves the camera.
     */
    private var isFirstZoom = true

    /**
     * Set by the first permission result, so onMResume stops requesting on every resume after
     * that.
     */
    private var hasCheckOnce = false
    private var hasLocationPermission = false

    /**
     * Switches between the two maps: choosing metro hides the live map and its controls, starts
     * the stay timer and loads the web page if it has not fully loaded yet.
     */
    private val mSelectDialog: DialogSelectMap by lazy {
        DialogSelectMap.newInstance(object : DialogSelectMap.OnMapSelectedListener {
            @SuppressLint("SetJavaScriptEnabled")
            override fun onSelectedMetroMap(isMetro: Boolean) {
                // The event name and page key both follow isMetro, and switching back to the live
                // map first reports how long the metro map was shown. For example, metro chosen at
                // 1000 ms and live at 6000 ms reports 5000 ms, then resets the timer to 0.
                uploadClickEvent(
                    isMetro.thenWithReturn {
                        // The timer only starts if it is idle, so picking metro twice in a row
                        // keeps the first timestamp.
                        if (mMetroMapStayTime == 0L) {
                            mMetroMapStayTime = System.currentTimeMillis()
                        }
                        "地铁地图_click"
                    }.elseWithReturn {
                        if (mMetroMapStayTime != 0L) {
                            uploadPageStayEvent(
                                null,
                                System.currentTimeMillis() - mMetroMapStayTime,
                                "线路查询",
                                "route_query")
                        }
                        mMetroMapStayTime = 0L
                        "实景地图_click"
                    },
                    isMetro.thenWithReturn { "metro_map" }.elseWithReturn { "live_map" })

                // The live map, the locate button and view_fragment_travel share one visibility;
                // the metro WebView's own visibility is not changed here.
                val showOrHidden = if (isMetro) View.GONE else View.VISIBLE
                map_fragment_travel.visibility = showOrHidden
                tv_fragment_travel_locate.visibility = showOrHidden
                view_fragment_travel.visibility = showOrHidden

                if (isMetro && !hasLoadSuccess) {
                    with(map_fragment_metro) {
                        val settings = this.settings
                        settings.javaScriptEnabled = true
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true
                        settings.builtInZoomControls = true
                        settings.setSupportZoom(true)
                        settings.displayZoomControls = false
                        settings.cacheMode = WebSettings.LOAD_DEFAULT
                        settings.setAllowFileAccess(false)
                        settings.domStorageEnabled = true
                        settings.mixedContentMode =
                            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                                // At 100 the flag is set and the progress bar hidden; the progress
                                // value is still assigned afterwards.
                                if (newProgress >= 100) {
                                    hasLoadSuccess = true
                                    map_fragment_web_pb?.visibility = View.GONE
                                }
                                map_fragment_web_pb?.progress = newProgress
                            }
                        }
                        // The page address passes through BuildConfig.backendUrl before loading.
                        loadUrl(BuildConfig.backendUrl("https://transit.example/op/page/#/subwayLine"))
                    }
                }
            }

        })
    }

    /**
     * Shown after a denial that can still be asked again; the positive button re-runs the
     * permission request.
     */
    private val mPermissionNoticeDialog: Dialog by lazy {
        createNormalDialog(
            activity,
            R.string.permissions_dialog_title,
            R.string.location_permissions_dialog_content,
            R.string.give_permissions,
            DialogInterface.OnClickListener { _, _ ->
                isLocating = false
                checkPermissions()
            },
            R.string.not_now,
            DialogInterface.OnClickListener { dialog, _ ->
                isLocating = false
                dialog.dismiss()
            },
            false,
            false
        )
    }

    /**
     * Shown after a denial with "don't ask again"; the positive button opens the app settings and
     * sets hasClickChangePermission, so returning to the tab re-checks the permission.
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(
            activity,
            R.string.permissions_dialog_title,
            R.string.location_permissions_dialog_content_setting,
            R.string.give_permissions,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                isLocating = false
                hasClickChangePermission = true
                goPermissionSetting()
            },
            R.string.not_now,
            DialogInterface.OnClickListener { _, _ ->
                isLocating = false
            },
            false,
            false
        )
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // The MapView gets an empty Bundle, so no saved map state is restored; this call must
        // precede reading map_fragment_travel.map.
        map_fragment_travel.onCreate(Bundle())

        aMap = map_fragment_travel.map
        // Before any fix this targets (0.0, 0.0), the initial field values.
        aMap?.let { map ->
            map.animateCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(latitude, longitude)
                )
            )
        }

        val clickListener = View.OnClickListener {
            when (it) {
                tv_fragment_travel_where -> {
                    attachActivity?.let {
                        val args = Bundle().apply {
                            putString("cityCode", cityCode)
                            putString("address", address)
                            putDouble("latitude", latitude)
                            putDouble("longitude", longitude)
                            // Falls back to zoom 14 when the map or its camera position is
                            // unavailable.
                            putFloat("zoom", aMap?.cameraPosition?.zoom ?: 14.0f)
                        }
                        it.startActivityWithBundle(MapSearchActivity::class.java, args)
                    }
                }
                tv_fragment_travel_switch -> {
                    mSelectDialog.show(fragmentManager, "map")
                }
                tv_fragment_travel_locate -> {
                    uploadClickEvent("定位_click", "current_location")
                    // With a fix this re-centres; without one it requests permission, and a grant
                    // starts locating, whose first fix centres the map.
                    if (latitude > 0) {
                        showLocation()
                    } else {
                        checkPermissions()
                    }
                }
                tv_fragment_travel_price -> {
                    attachActivity?.let {
                        it.startActivity(TicketQueryActivity::class.java)
                    }
                }
                tv_fragment_travel_operation -> {
                    attachActivity?.let {
                        WebArgs("https://transit.example/op/page/#/schedule", R.string.menu_opening_hours).launch(it)
                    }
                }
                tv_fragment_travel_around -> {
                    attachActivity?.let {
                        StationQueryArgs(true, true).launch(it)
                    }
                }
            }
        }
        // One listener serves all six views, and the when block picks the action by comparing the
        // clicked view's identity.
        setOnClickListener(arrayOf<View>(
            tv_fragment_travel_where,
            tv_fragment_travel_switch,
            tv_fragment_travel_locate,
            tv_fragment_travel_price,
            tv_fragment_travel_operation,
            tv_fragment_travel_around),
            listener = clickListener
        )
    }

    private fun showLocation() {
        aMap?.let {
            // The first centring uses zoom 14; later ones keep the current camera zoom, so a user
            // who zoomed to 17 stays at 17.
            val zoom = if (isFirstZoom) 14.0f else it.cameraPosition.zoom
            it.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(latitude, longitude), zoom
                )
            )
            isFirstZoom = false
        }
    }

    /**
     * Can be called repeatedly: the listener is registered only once, while the location layer is
     * switched back on whenever stopLocate has turned it off.
     */
    private fun startLocate() {
        var gpsEnable = isGpsLocationEnabled()
        // gpsEnable is true if either the GPS or the network provider is on. When both are off the
        // dialog appears once, but setup continues regardless.
        if (!hasNoticed && !gpsEnable) {
            hasNoticed = true
            isLocating = false
            showLocateFailureDialog(!gpsEnable)
        }
        if (myLocationStyle == null) {
            myLocationStyle = MyLocationStyle().apply {
                // Location updates are requested every 5000 ms.
                interval(5000)
                myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER)
            }
            aMap?.let { map ->
                map.uiSettings.isZoomControlsEnabled = false
                map.myLocationStyle = myLocationStyle
                map.setOnMyLocationChangeListener { location ->
                    latitude = location.latitude
                    longitude = location.longitude
                    // Dev builds report a fixed location instead of the real one
                    val test = "product" == "dev"
                    if (test) {
                        // setLocation takes latitude first, then longitude, in both branches.
                        UserManager.instance.setLocation(34.759519, 113.778014)
                    }
                    if (!test) {
                        UserManager.instance.setLocation(latitude, longitude)
                    }
                    // After the first centring, fixes still update the fields and UserManager but
                    // no longer move the camera or refresh cityCode and address.
                    if (!isFirstZoom) {
                        return@setOnMyLocationChangeListener
                    }
                    if (latitude > 0) {
                        showLocation()
                        // cityCode and address change only for fixes of this type; other fixes
                        // leave the previous values.
                        if (location is Inner_3dMap_location) {
                            val amapLocation = location
                            cityCode = amapLocation.cityCode
                            address = amapLocation.aoiName
                        }
                    }
                }
            }
        }
        // Restores the location layer, for example after onMPause called stopLocate, and reassigns
        // the style along with it.
        if (aMap != null && aMap!!.isMyLocationEnabled.not()) {
            aMap?.isMyLocationEnabled = true
            aMap?.myLocationStyle = myLocationStyle
        }
    }

    private fun stopLocate() {
        aMap?.let {
            if (it.isMyLocationEnabled) {
                it.isMyLocationEnabled = false
            }
        }
    }

    /**
     * Returns true if either provider is enabled, and false when the fragment has no activity.
     */
    private fun isGpsLocationEnabled(): Boolean {
        activity?.let {
            val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            return isGpsEnabled || isNetworkEnabled
        }
        return false
    }

    /**
     * isClose selects both the message and the confirm action: true opens the system location
     * source settings, false opens the app's permission settings through BaseActivity.
     */
    private fun showLocateFailureDialog(isClose: Boolean) {
        activity?.let {
            createNormalDialog(
                it,
                R.string.gps_title,
                if (isClose) {
                    R.string.gps_message_service
                } else {
                    R.string.gps_message_permission
                },
                R.string.confirm,
                DialogInterface.OnClickListener { _, _ ->
                    if (isClose) {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    } else {
                        (activity as BaseActivity<*>).goPermissionSetting()
                    }
                },
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                },
                false,
                false
            )?.show()
        }
    }

    /**
     * Stops location and pauses both map views; any exception is printed and swallowed, so a
     * failing step skips the ones after it.
     */
    override fun onMPause() {
        try {
            stopLocate()
            map_fragment_travel.onPause()
            map_fragment_metro.onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With permission, locating restarts on every resume. Without it, a request is made after
     * returning from the settings dialog or if no result has arrived yet; if both apply,
     * checkPermissions runs twice and the second call disposes the first subscription.
     */
    override fun onMResume() {
        logI("TravelFragment onMResume hasClickChangePermission:$hasClickChangePermission",
            "lbs")
        try {
            map_fragment_metro.onResume()
            map_fragment_travel.onResume()
            if (hasLocationPermission) {
                startLocate()
            }
            if (!hasLocationPermission) {
                if (hasClickChangePermission) {
                    hasClickChangePermission = false
                    checkPermissions()
                }
                if (!hasCheckOnce) {
                    checkPermissions()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMBackPress(): Boolean {
        return false
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_travel
    }

    /**
     * Opens this app's details page in the system settings.
     */
    fun goPermissionSetting() {
        val intent = Intent()
        with(intent) {
            action = (Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            data = Uri.fromParts("package", activity?.packageName, null)
        }
        startActivity(intent)
    }

    /**
     * isLocating is raised here and lowered by the dialog buttons; any earlier subscription is
     * disposed before the new request.
     */
    fun checkPermissions() {
        isLocating = true
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            disposable = null
        }
        // activity!! throws if the fragment is detached. requestEach emits a result for
        // ACCESS_FINE_LOCATION; the error handler and the completion block do nothing.
        disposable = RxPermissions(activity!!)
            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe({ granted ->
                hasCheckOnce = true
                if (granted.granted) {
                    hasLocationPermission = true
                    // `permission.name` is granted !
                    startLocate()
                } else {
                    // The rationale flag separates a plain denial, which gets the notice dialog,
                    // from a permanent one, which gets the settings dialog.
                    if (granted.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        mPermissionNoticeDialog.show()
                    } else {
                        // Denied permission with ask never again
                        // Need to go to the settings
                        mPermissionSettingDialog.show()
                    }
                }
            },
                { throwable ->
                    // An error has occurred
                }) {
            }
    }

    /**
     * Both map views are released before super.onDestroy; the null checks cover synthetic view
     * lookups that find no view.
     */
    override fun onDestroy() {
        if (map_fragment_travel != null) {
            map_fragment_travel.onDestroy()
        }
        if (map_fragment_metro != null) {
            map_fragment_metro.destroy()
        }
        super.onDestroy()
    }
}
