/*
 * Gets the device location along two separate paths. In the first path, init registers a
 * permission launcher on an activity. requestLocationWithPermission then stores the callback and
 * locale, and either starts a single fused-provider fix or launches the permission request, whose
 * result resumes with the stored callback. The fix is reverse-geocoded on the IO dispatcher, and
 * the first Address found is delivered. In the second path, getLocation uses the platform
 * LocationManager to obtain one fix, stores it for getLatLng and posts EventGetLocationSuccess. If
 * permission is missing, init must have run on a live activity first, or the caller gets an
 * immediate failure.
 */
package com.bribemex.kisslive.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.bribemex.kisslive.app.AppApplication
import com.bribemex.kisslive.eventbus.EventGetLocationSuccess
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * All state is process-wide, so a later request replaces the callback and locale of an earlier one
 * that is still waiting.
 */
object LocationHelper {
    private const val LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * Set by init and cleared when that activity is destroyed.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    /** 最后一次传入的回调 */
    private var lastOnResult: ((Result<Address>) -> Unit)? = null

    /** 最后一次传入的 locale */
    private var lastLocale: Locale = Locale.getDefault()

    /**
     * 初始化权限请求 launcher，建议在 Activity onCreate 调用
     */
    fun init(activity: ComponentActivity, locale: Locale = Locale.getDefault()) {
        lastLocale = locale
        // AndroidX only allows registerForActivityResult before the activity reaches STARTED, so
        // init has to run early, such as in onCreate.
        val launcher =
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) {
                    // On grant, the latest stored callback and locale are used, with the activity
                    // as both context and lifecycle owner; if no callback was stored, nothing
                    // happens.
                    lastOnResult?.let { onResult ->
                        requestLocation(activity, activity, lastLocale, onResult)
                    }
                } else {
                    lastOnResult?.invoke(Result.failure(Exception("未授权定位权限")))
                }
            }
        permissionLauncher = launcher
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The identity check stops a destroyed older activity from clearing a launcher
                // that a newer activity has since registered.
                if (permissionLauncher === launcher) {
                    permissionLauncher = null
                }
            }
        })
    }

    /**
     * 检查是否支持 Google Play Services
     */
    fun hasGooglePlayServices(context: Context): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(context)
        // Any status other than SUCCESS counts as unavailable, including services that are
        // missing, disabled or need an update.
        return status == ConnectionResult.SUCCESS
    }

    /**
     * 真正执行定位和地址解析
     */
    @SuppressLint("MissingPermission")
    private fun requestLocation(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        locale: Locale,
        onResult: (Result<Address>) -> Unit
    ) {
        val fusedClient = LocationServices.getFusedLocationProviderClient(context)
        // 1000 ms interval, waiting for an accurate fix and at most one update, so the callback
        // fires at most once.
        val request = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000)
            .setWaitForAccurateLocation(true)
            .setMaxUpdates(1)
            .build()

        fusedClient.requestLocationUpdates(request, object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val loc = result.lastLocation
                if (loc != null) {
                    // Geocoder.getFromLocation blocks, so it runs on IO inside the owner's
                    // lifecycleScope. onResult is therefore called off the main thread, and it is
                    // skipped if the owner is destroyed first.
                    lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // 关键：用您传入的 locale
                            val geocoder = Geocoder(context, locale)
                            // A maximum of 1 result means list[0] is the only candidate.
                            val list = geocoder.getFromLocation(loc.latitude, loc.longitude, 1)
                            if (!list.isNullOrEmpty()) {
                                onResult.invoke(Result.success(list[0]))
                            } else {
                                onResult.invoke(Result.failure(Exception("未找到地址")))
                            }
                        } catch (e: Exception) {
                            onResult.invoke(Result.failure(e))
                        }
                    }
                } else {
                    onResult.invoke(Result.failure(Exception("定位失败")))
                    return
                }
                // Unregisters right after launching the geocoding coroutine, without waiting for
                // it to finish.
                fusedClient.removeLocationUpdates(this)
            }
        }, Looper.getMainLooper())
    }

    /**
     * 统一入口：自动判断权限申请
     * @param activity 当前 Activity
     * @param locale 语言环境（如 Locale.US、Locale.CHINA 等）
     * @param onResult 回调，返回 Address 或异常
     */
    fun requestLocationWithPermission(
        activity: ComponentActivity,
        locale: Locale = Locale.getDefault(),
        onResult: (Result<Address>) -> Unit
    ) {
        // 保存回调和 locale，供 launcher 回调里用
        lastOnResult = onResult
        lastLocale = locale

        // Only fine location counts here. When permission is held but Play services is
        // unavailable, onResult is not called at all.
        if (ContextCompat.checkSelfPermission(
                activity, LOCATION_PERMISSION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 已有权限，直接检查 Google Play Services
            if (hasGooglePlayServices(activity)) {
                requestLocation(activity, activity, locale, onResult)
            }
        } else {
            // Without a live launcher (init never called, or its activity destroyed), the call
            // fails at once with IllegalStateException.
            permissionLauncher?.launch(LOCATION_PERMISSION) ?: run {
                onResult(Result.failure(IllegalStateException("请先调用 LocationHelper.init() 注册权限 launcher")))
            }
        }
    }

    /** Latitude and longitude of the last fix from getLocation(); null before the first. */
    private var latLng: DoubleArray? = null

    fun checkPermission(context: Context): Boolean {
        // Either fine or coarse permission is enough here, unlike requestLocationWithPermission,
        // which requires fine.
        return ContextCompat.checkSelfPermission(context, LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /** Whether the device's location service is switched on. */
    fun checkSwitch(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    /**
     * Gets one fix (the last known one when there is one, else the next from a provider that is
     * on), keeps it for getLatLng and posts EventGetLocationSuccess.
     */
    @SuppressLint("MissingPermission")
    fun getLocation() {
        val context = AppApplication.mContext
        if (!checkPermission(context)) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // Passing true returns only providers that are currently enabled.
        val providers = manager.getProviders(true)
        // Picks the newest cached fix. For example, a gps fix with time 1000 and a network fix
        // with time 2000 yields the network fix.
        val known = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (known != null) {
            onFix(known)
            return
        }
        // With no enabled provider, the method returns silently and posts no event.
        val provider = providers.firstOrNull() ?: return
        // A 0 ms and 0 m threshold takes the first update. The listener removes itself before
        // onFix, so only one fix is handled.
        manager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                onFix(location)
            }
        }, Looper.getMainLooper())
    }

    private fun onFix(location: Location) {
        // Overwrites any earlier fix, with index 0 holding latitude and index 1 holding longitude.
        latLng = doubleArrayOf(location.latitude, location.longitude)
        EventBus.getDefault().post(EventGetLocationSuccess())
    }

    /**
     * Returns the stored array itself, so changes made by a caller affect later reads.
     */
    fun getLatLng(): DoubleArray? = latLng
}
