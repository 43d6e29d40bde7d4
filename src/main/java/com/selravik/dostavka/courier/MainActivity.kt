/*
 * Acts as the app's single activity and holds process-wide state in its companion that other
 * screens read and write directly. On create it asks for the push token, handles any incoming-call
 * extras, reads the saved id, name and code from preferences, and hands them to OnCreateContent
 * for the Compose UI. Camera and location each go through a permission launcher whose grant
 * callback runs the same step again. The camera flow needs photoOrderId, photoType and photoFile
 * set before launching, because the result callbacks read them back. GPS fixes go from one
 * listener to LocationReport until stopGps.
 */
package com.selravik.dostavka.courier

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.selravik.dostavka.courier.model.Permissions
import com.selravik.dostavka.courier.network.RetrofitClient
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * These are plain fields, not Compose state, so changing them does not recompose anything.
         */
        var globalId = 0
        var globalName = ""
        var permissions: Permissions? = null
        // Read by the overlays and written by pushes: Compose state, so a push brings an overlay up.
        var banReason by mutableStateOf<String?>(null)
        var blockedStatus by mutableStateOf<String?>(null)
        var blockedReason by mutableStateOf<String?>(null)
        var fcmToken: String? = null
        /**
         * True only between onResume and onPause, so it tells whether the activity is in the
         * foreground.
         */
        var appVisible = false
        var needsPhotoReload = false

        /** Marks the order as loading and runs the request off the main thread. */
        fun doAction(ctx: Context, scope: CoroutineScope, loadingOid: MutableIntState, reload: () -> Unit, activity: MainActivity, oid: Int, block: suspend () -> Response<StatusResponse>) {
            // Set before the coroutine starts, so the order shows as loading at once, before the
            // request begins.
            loadingOid.intValue = oid
            scope.launch(Dispatchers.IO) { ordersTabDoAction(block, reload, loadingOid, activity) }
        }
    }

    /**
     * Lazy because getSharedPreferences needs a Context, which is not ready while the fields
     * initialise. onCreate reads the keys id, name and code, with defaults 0 and empty.
     */
    val prefs: SharedPreferences by lazy { getSharedPreferences("premium", MODE_PRIVATE) }
    val api: CourierApi get() = RetrofitClient.courierApi
    /**
     * Coroutines launched here are cancelled when the activity is destroyed.
     */
    val scope: CoroutineScope get() = lifecycleScope

    var photoOrderId = 0
    var photoType = ""
    var photoFile: File? = null
    /**
     * The audio permission result is ignored, so this launcher only shows the system prompt.
     */
    val permAudio = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    /**
     * On grant, PhotoBtnClick runs again with the stored order id and type.
     */
    val permCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) PhotoBtnClick(this, this, photoOrderId, photoType)()
    }
    val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val file = photoFile
        // Copying photoFile into a local lets the null check smart-cast it. The upload runs only
        // when the picture was taken.
        if (ok && file != null) scope.launch(Dispatchers.IO) { PhotoUpload(file, photoType, this@MainActivity, photoOrderId).run() }
    }
    /**
     * After a grant, startGps passes its permission check and registers for updates.
     */
    private val permLocation = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startGps()
    }
    /**
     * One listener instance is kept so that stopGps can remove the same object that startGps
     * registered.
     */
    private val locationListener = LocationListener { loc -> scope.launch { LocationReport(this@MainActivity, loc)() } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The register screen waits for the push token; a failure leaves it unset.
        try { FirebaseMessaging.getInstance().token.addOnSuccessListener { fcmToken = it } } catch (_: Exception) {}
        // Covers a cold start. onNewIntent covers an intent delivered to an already running
        // instance.
        takeCall(intent)
        val savedId = prefs.getInt("id", 0)
        val savedName = prefs.getString("name", "") ?: ""
        val savedCode = prefs.getString("code", "") ?: ""
        setContent { OnCreateContent(savedId, savedName, savedCode, this)() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        takeCall(intent)
    }

    /** The call notification opens the app with the caller, as PremiumMessagingService puts it. */
    private fun takeCall(intent: Intent?) {
        // Comparing with true also treats a null intent as no call.
        if (intent?.getBooleanExtra("incoming_call", false) == true) {
            CallManager.onIncomingCall(intent.getStringExtra("caller") ?: "Администратор")
        }
    }

    override fun onResume() {
        super.onResume()
        appVisible = true
    }

    override fun onPause() {
        super.onPause()
        appVisible = false
    }

    fun err(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /** Asks for the location permission first; each fix is then sent by LocationReport. */
    fun startGps() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permLocation.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            return
        }
        // Fixes come at most every 10,000 ms, and only after 10 metres of movement.
        getSystemService(LocationManager::class.java).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10_000L, 10f, locationListener)
    }

    fun stopGps() = getSystemService(LocationManager::class.java).removeUpdates(locationListener)
}

/** The one-shot reload of the tabs and the age dialog. */
fun MainActivity.load(
    available: MutableState<List<OrderItem>>,
    myOrders: MutableState<List<OrderItem>>,
    profile: MutableState<CourierProfile?>,
    history: MutableState<List<OrderItem>>,
    finesList: MutableState<List<FineItem>>,
    finesTotal: MutableState<Double>,
    courierStats: MutableState<StatsResponse?>,
    blockedByDebt: MutableState<Boolean>,
    hiddenInfo: MutableState<HiddenInfo?>,
    ageRestricted: MutableState<Boolean>,
    ordersError: MutableState<String?>,
    courierId: MutableIntState,
    courierCode: MutableState<String>,
    courierName: MutableState<String>,
    permissions: MutableState<Permissions?>
) {
    // Returns at once. The loaded data arrives later through the passed states.
    scope.launch { loadCourierData(available, myOrders, profile, history, finesList, finesTotal, courierStats, blockedByDebt, hiddenInfo, ageRestricted, ordersError, courierId, courierCode, courierName, permissions) }
}

/**
 * Returns its argument unchanged.
 */
fun tr(s: String) = s
