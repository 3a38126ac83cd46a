/*
 * Shows a route screen that switches between two maps: an AMap live map that follows the device
 * location, and a metro line map loaded into a WebView. Buttons on the screen open fare query, map
 * search, opening hours and station pages. Location runs through a fixed chain: onResume or the
 * locate button calls checkPermissions, a granted result calls startLocate, and AMap's location
 * listener fills latitude, longitude, cityCode and address, then centers the camera once through
 * showLocation. A denied result leads to one of two dialogs, and coming back from system settings
 * makes onResume ask again. onPause stops location and pauses both map views; onDestroy releases
 * them.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.autonavi.amap.mapcore.Inner_3dMap_location
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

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
import org.velsatia.eticket.mvvm.view.fragment.DialogSelectMap
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * 跳转link及地图参数的key
 */
const val WEB_SCHEDULE = "page/#/schedule"

/**
 * These values equal the literal bundle keys written in the where-click handler, so a change on
 * one side must be made on the other too.
 */
const val MAP_CITY_CODE = "cityCode"
const val MAP_LATITUDE = "latitude"
const val MAP_LONGITUDE = "longitude"
const val MAP_ZOOM = "zoom"
const val MAP_ADDRESS = "address"

class TravelActivity : ImmersiveActivity<BaseViewModel>() {
    /**
     * Set on the first permission result. Until then, each onResume requests the permission again.
     */
    private var hasCheckOnce = false
    /**
     * Once true, onResume goes straight to startLocate instead of asking for permission.
     */
    private var hasLocationPermission = false
    private var isLocating = false
    /**
     * Limits the location-services dialog in startLocate to one showing per activity instance.
     */
    private var hasNoticed = false
    /**
     * Holds the pending permission request, so checkPermissions can dispose it before it starts a
     * new one.
     */
    private var disposable: Disposable? = null
    private var aMap: AMap? = null
    /**
     * Both stay 0.0 until the first fix, and the code treats latitude > 0 as having a fix. The
     * camera in subscribeUi therefore first targets 0,0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var myLocationStyle: MyLocationStyle? = null

    /**
     * Filled only from the first fix, and only when that fix is an Inner_3dMap_location. It is
     * passed to map search together with cityCode.
     */
    private var address = ""
    /**
     * True until showLocation runs once. The first centering uses zoom 14, and only location
     * updates before that point move the camera.
     */
    private var isFirstZoom = true
    private var cityCode = "0371"

    /**
     * Created on first use. Its listener switches between the metro web map and the live map and
     * times how long the metro map stays selected.
     */
    private val mSelectDialog: DialogSelectMap by lazy {
        DialogSelectMap.newInstance(object : DialogSelectMap.OnMapSelectedListener {
            @SuppressLint("SetJavaScriptEnabled")
            override fun onSelectedMetroMap(isMetro: Boolean) {
                uploadClickEvent(
                    isMetro.thenWithReturn {
                        // Timing starts only if no metro session is running, so choosing metro
                        // twice keeps the first start time.
                        if (mMetroMapStayTime == 0L) {
                            mMetroMapStayTime = System.currentTimeMillis()
                        }
                        "地铁地图_click"
                    }.elseWithReturn {
                        if (mMetroMapStayTime != 0L) {
                            // Example: if metro is chosen at 1000 ms and the live map at 61000 ms,
                            // a stay time of 60000 ms is uploaded and the timer is reset to 0.
                            uploadPageStayEvent(
                                stayTime = System.currentTimeMillis() - mMetroMapStayTime,
                                desc = "线路查询",
                                clickId = "route_query"
                            )
                            mMetroMapStayTime = 0L
                        }
                        "实景地图_click"
                    }
                    , isMetro.thenWithReturn { "metro_map" }.elseWithReturn { "live_map" }
                )

                // Choosing metro hides the live map, the locate button and the view above them;
                // choosing the live map shows all three again.
                findViewById<MapView>(R.id.map_fragment_travel).visibility = if (isMetro) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.tv_fragment_travel_locate).visibility = if (isMetro) View.GONE else View.VISIBLE
                findViewById<View>(R.id.view_fragment_travel).visibility = if (isMetro) View.GONE else View.VISIBLE

                // On each metro choice the WebView is set up and loaded again, until one load
                // reaches 100 percent progress. After that the loaded page is reused.
                if (isMetro && !hasLoadSuccess) {
                    val webView = findViewById<WebView>(R.id.map_fragment_metro)
                    val webSetting = webView.settings
                    webSetting.javaScriptEnabled = true
                    webSetting.useWideViewPort = true
                    webSetting.loadWithOverviewMode = true
                    webSetting.builtInZoomControls = true
                    webSetting.setSupportZoom(true)
                    webSetting.displayZoomControls = false
                    webSetting.cacheMode = WebSettings.LOAD_DEFAULT
                    webSetting.allowFileAccess = false
                    webSetting.domStorageEnabled = true
                    webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    webView.webChromeClient = object : WebChromeClient() {
                        override fun onProgressChanged(view: WebView?, newProgress: Int) {
                            // The progress bar is hidden at 100, but its progress value is still
                            // set after that.
                            if (newProgress >= 100) {
                                hasLoadSuccess = true
                                findViewById<ProgressBar>(R.id.map_fragment_web_pb)?.visibility = View.GONE
                            }
                            findViewById<ProgressBar>(R.id.map_fragment_web_pb)?.progress = newProgress
                        }
                    }
                    webView.loadUrl(BuildConfig.backendUrl("https://webapp.example/op/page/#/subwayLine"))
                }
            }
        })
    }

    /**
     * Shown when the permission was denied but a rationale can still be shown. Granting sends the
     * request again through checkPermissions.
     */
    private val mPermissionNoticeDialog: Dialog by lazy {
        createNormalDialog(this,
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
            }, false, false)
    }

    /**
     * 0 means no metro-map timing is running; otherwise the field holds the time the metro map was
     * chosen.
     */
    var mMetroMapStayTime = 0L

    /**
     * Set by the WebView progress callback; while true, choosing metro does not reload the page.
     */
    var hasLoadSuccess: Boolean = false

    /**
     * Shown when the permission is denied and no rationale can be shown. The confirm button opens
     * this app's details page in system settings.
     */
    private val mPermissionSettingDialog: Dialog by lazy {
        createNormalDialog(this,
            R.string.permissions_dialog_title,
            R.string.location_permissions_dialog_content_setting,
            R.string.give_permissions,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                isLocating = false
                // Makes the next onResume call checkPermissions again, so a change made in
                // settings takes effect on return.
                hasClickChangePermission = true
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            },
            R.string.not_now,
            DialogInterface.OnClickListener { _, _ ->
                isLocating = false
            }, false, false)
    }

    private var hasClickChangePermission = false

    override fun subscribeUi() {
        super.subscribeUi()

        // The MapView gets an empty Bundle, so no saved map state is restored.
        findViewById<MapView>(R.id.map_fragment_travel).onCreate(Bundle())
        aMap = findViewById<MapView>(R.id.map_fragment_travel).map
        // This runs before any fix, so the camera points at 0,0 until showLocation moves it.
        aMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))

        val clickListener = View.OnClickListener {
            if (it === findViewById<TextView>(R.id.tv_fragment_travel_where)) {
                val bundle = Bundle()
                bundle.putString("cityCode", cityCode)
                bundle.putString("address", address)
                bundle.putDouble("latitude", latitude)
                bundle.putDouble("longitude", longitude)
                // Passes the current camera zoom, or 14 when the map or its camera position is
                // missing.
                bundle.putFloat("zoom", if (aMap != null && aMap?.cameraPosition != null) aMap?.cameraPosition?.zoom!! else 14f)
                startActivityWithBundle(MapSearchActivity::class.java, bundle)
            } else if (it === findViewById<TextView>(R.id.tv_fragment_travel_switch)) {
                mSelectDialog.show(supportFragmentManager.beginTransaction(), "map")
            } else if (it === findViewById<TextView>(R.id.tv_fragment_travel_locate)) {
                uploadClickEvent(
                    "定位_click",
                    "current_location"
                )
                // With a fix, the camera recenters at once. Without one, the permission check is
                // what starts locating.
                if (latitude > 0) {
                    showLocation()
                } else {
                    checkPermissions()
                }
            } else if (it === findViewById<TextView>(R.id.tv_fragment_travel_price)) {
                startActivity(TicketQueryActivity::class.java)
            } else if (it === findViewById<TextView>(R.id.tv_fragment_travel_operation)) {
                WebArgs(
                    "https://webapp.example/op/page/#/schedule",
                    R.string.menu_opening_hours)
                    .launch(this)
            } else if (it === findViewById<TextView>(R.id.tv_fragment_travel_around)) {
                StationQueryArgs(true, true)
                    .launch(this)
            } else if (it === findViewById<AppCompatImageView>(R.id.iv_back)) {
                onBackPressed()
            }
        }

        setOnClickListener(arrayOf<View>(
            findViewById<AppCompatImageView>(R.id.iv_back),
            findViewById<TextView>(R.id.tv_fragment_travel_where),
            findViewById<TextView>(R.id.tv_fragment_travel_switch),
            findViewById<TextView>(R.id.tv_fragment_travel_locate),
            findViewById<TextView>(R.id.tv_fragment_travel_price),
            findViewById<TextView>(R.id.tv_fragment_travel_operation),
            findViewById<TextView>(R.id.tv_fragment_travel_around)
        ), clickListener)
    }

    private fun showLocation() {
        if (aMap != null) {
            // Example: the first call zooms to 14. If the user then zooms to 17, later calls from
            // the locate button recenter at 17.
            val zoom = if (isFirstZoom) 14f else aMap?.cameraPosition?.zoom!!
            aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
            isFirstZoom = false
        }
    }

    private fun startLocate() {
        val gps = isGpsLocationEnabled()
        // Warns once when neither GPS nor network location is on, then still goes on to enable
        // location.
        if (!hasNoticed && !gps) {
            hasNoticed = true
            isLocating = false
            showLocateFailureDialog(!gps)
        }
        // The style and the change listener are set up only once; later calls only turn
        // my-location back on.
        if (myLocationStyle == null) {
            myLocationStyle = MyLocationStyle()
            myLocationStyle?.interval(5000)
            myLocationStyle?.myLocationType(6)
            if (aMap != null) {
                aMap?.uiSettings?.isZoomControlsEnabled = false
                aMap?.setMyLocationStyle(myLocationStyle)
                aMap?.setOnMyLocationChangeListener(object : AMap.OnMyLocationChangeListener {
                    override fun onMyLocationChange(location: Location) {
                        latitude = location.latitude
                        longitude = location.longitude

                        val isDev = "product" == "dev"
                        if (isDev) {
                            UserManager.instance.setLocation(34.759519, 113.778014)
                        }

                        if (!isDev)
                            UserManager.instance.setLocation(latitude, longitude)
                        // After the first centering, updates keep latitude, longitude and the
                        // UserManager location current but no longer move the camera.
                        if (!isFirstZoom) return
                        if (latitude > 0) {
                            showLocation()
                            // cityCode and address keep their defaults unless the fix is an
                            // Inner_3dMap_location.
                            if (location is Inner_3dMap_location) {
                                val map_location = location as Inner_3dMap_location
                                cityCode = map_location.cityCode
                                address = map_location.aoiName
                            }
                        }
                    }
                })
            }
        }
        // Turns my-location back on after stopLocate cleared it in onPause, and applies the style
        // again.
        if (aMap != null && !aMap?.isMyLocationEnabled!!) {
            aMap?.isMyLocationEnabled = true
            aMap?.setMyLocationStyle(myLocationStyle)
        }
    }

    private fun stopLocate() {
        if (aMap != null && aMap?.isMyLocationEnabled!!) {
            aMap?.isMyLocationEnabled = false
        }
    }

    /**
     * Location counts as on when either the GPS provider or the network provider is enabled.
     */
    private fun isGpsLocationEnabled(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * isGpsClose picks the message and where confirm leads: location-source settings when true,
     * the app's permission settings otherwise.
     */
    private fun showLocateFailureDialog(isGpsClose: Boolean) {
        createNormalDialog(this,
            R.string.gps_title,
            if (isGpsClose) R.string.gps_message_service else R.string.gps_message_permission,
            R.string.confirm,
            DialogInterface.OnClickListener { _, _ ->
                if (isGpsClose) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } else {
                    goPermissionSetting()
                }
            },
            R.string.cancel,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }, false, false)
                ?.show()
    }

    override fun onPause() {
        super.onPause()
        // Errors here, such as a missing view, are printed instead of ending the activity.
        try {
            stopLocate()
            findViewById<MapView>(R.id.map_fragment_travel).onPause()
            findViewById<WebView>(R.id.map_fragment_metro).onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        logI("TravelFragment onMResume hasClickChangePermission:$hasClickChangePermission", "lbs")
        try {
            findViewById<WebView>(R.id.map_fragment_metro).onResume()
            findViewById<MapView>(R.id.map_fragment_travel).onResume()

            // Order matters here. With permission, locating restarts. Without it, returning from
            // settings or the first resume triggers a request. The settings dialog appears only
            // after a result, so hasCheckOnce is already true by then and only one request is
            // made.
            if (hasLocationPermission) startLocate()
            if (!hasLocationPermission) {
                if (hasClickChangePermission) {
                    hasClickChangePermission = false
                    checkPermissions()
                }

                if (!hasCheckOnce) checkPermissions()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal fun checkPermissions() {
        isLocating = true
        // Any earlier request is disposed, so only one subscription is active at a time.
        if (disposable != null) {
            if (!disposable!!.isDisposed) disposable!!.dispose()
            disposable = null
        }
        // requestEach emits one Permission for the single permission asked for. Errors and
        // completion are ignored.
        disposable = RxPermissions(this).requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(Consumer<Permission> { permission ->
                hasCheckOnce = true
                if (permission.granted) {
                    hasLocationPermission = true
                    startLocate()
                } else {
                    // With the rationale flag set, the user can still be asked inside the app.
                    // Without it, the permission can only be granted in system settings.
                    if (permission.shouldShowRequestPermissionRationale) {
                        mPermissionNoticeDialog.show()
                    } else {
                        mPermissionSettingDialog.show()
                    }
                }
            }
                , Consumer<Throwable> { }
                , Action { })
    }

    override fun onDestroy() {
        // The map and the WebView are released before super.onDestroy, while their views still
        // exist.
        if (findViewById<MapView>(R.id.map_fragment_travel) != null) {
            findViewById<MapView>(R.id.map_fragment_travel).onDestroy()
        }
        if (findViewById<WebView>(R.id.map_fragment_metro) != null) {
            findViewById<WebView>(R.id.map_fragment_metro).destroy()
        }
        super.onDestroy()
    }

    override fun providerLayoutId() = R.layout.activity_travel

    override fun providerTitle() = R.string.menu_route_inquiry

    override fun setHomeAsUpEnabled() = true
}
