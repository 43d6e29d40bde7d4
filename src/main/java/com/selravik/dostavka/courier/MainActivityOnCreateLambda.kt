package com.selravik.dostavka.courier

import android.Manifest
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.selravik.dostavka.courier.api.ApiClient
import com.selravik.dostavka.courier.model.CourierInfo
import com.selravik.dostavka.courier.model.Permissions
import com.selravik.dostavka.courier.ui.screens.ActiveCallScreen
import com.selravik.dostavka.courier.ui.screens.IncomingCallScreen
import com.selravik.dostavka.courier.ui.screens.LoginScreen
import com.selravik.dostavka.courier.ui.screens.RegisterScreen
import com.selravik.dostavka.courier.ui.theme.Black
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Содержимое setContent из [MainActivity.onCreate].
 */
internal class MainActivityOnCreateLambda(
    private val savedId: Int,
    private val savedName: String,
    private val savedCode: String,
    private val activity: MainActivity,
) {

    @Composable
    fun Content() {
        // A positive saved id skips the login screen. courierCode and courierName start from the
        // saved values.
        var screen         by remember { mutableStateOf(if (savedId > 0) "main" else "login") }
        var courierId      by remember { mutableIntStateOf(savedId) }
        var courierName    by remember { mutableStateOf(savedName) }
        var courierCode    by remember { mutableStateOf(savedCode) }
        var permissions    by remember { mutableStateOf<Permissions?>(null) }
        var activeOrders   by remember { mutableStateOf(listOf<OrderItem>()) }
        var historyOrders  by remember { mutableStateOf(listOf<OrderItem>()) }
        var profile        by remember { mutableStateOf<CourierProfile?>(null) }
        var scheduleOverrides by remember { mutableStateOf(listOf<OrderItem>()) }
        var fines          by remember { mutableStateOf(listOf<FineItem>()) }
        var balance        by remember { mutableStateOf(0.0) }
        var stats          by remember { mutableStateOf(StatsResponse()) }
        // Only the tab survives configuration changes. The other values are refilled by load().
        var tab            by rememberSaveable { mutableIntStateOf(0) }
        var showAge        by remember { mutableStateOf(false) }
        var hiddenInfo     by remember { mutableStateOf<HiddenInfo?>(null) }
        var showAge16      by remember { mutableStateOf(false) }
        var unlockingCourier by remember { mutableStateOf<String?>(null) }

        // Network work runs on IO and state is written only on Main. On failure the error is
        // logged and every previous value is kept.
        fun load(): Job = CoroutineScope(Dispatchers.IO).launch {
            try {
                val data = ApiClient.loadCourierData(courierId, courierCode)
                withContext(Dispatchers.Main) {
                    courierName       = data.name
                    permissions       = data.permissions
                    activeOrders      = data.activeOrders
                    historyOrders     = data.historyOrders
                    profile           = data.profile
                    scheduleOverrides = data.scheduleOverrides
                    fines             = data.fines
                    balance           = data.balance
                    stats             = data.stats
                    showAge           = data.showAgeWarning
                    hiddenInfo        = data.hiddenInfo
                    showAge16         = data.showAge16
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error", e)
            }
        }

        fun login(info: CourierInfo, code: String) {
            courierId   = info.id
            courierName = info.name
            courierCode = code
            permissions = info.permissions
            MainActivity.permissions = info.permissions
            activity.prefs.edit().putInt("id", info.id).putString("name", info.name).putString("code", code).apply()
            // The checks go in this order: banReason first, then parentBlocked, then the account
            // status. Only the first match sets blockedStatus and blockedReason.
            MainActivity.banReason = if (info.banReason.isNotEmpty()) info.banReason else null
            if (info.banReason.isNotEmpty()) {
                MainActivity.blockedStatus = "blocked"
                MainActivity.blockedReason = info.banReason
            } else if (info.parentBlocked == 1) {
                MainActivity.blockedStatus = "parent_blocked"
                MainActivity.blockedReason = "Работа запрещена родителем"
            } else if (info.status == "suspended" || info.status == "on_vacation" || info.status == "blocked") {
                MainActivity.blockedStatus   = info.status
                MainActivity.blockedReason   = info.statusReason
            } else {
                MainActivity.blockedStatus = null
                MainActivity.blockedReason = null
            }
            // Switching to "main" starts that branch's LaunchedEffect, which runs load() again and
            // waits for it.
            screen = "main"
            load()
            activity.startGps()
            // The audio permission is requested only when it is not already granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                activity.permAudio.launch(Manifest.permission.RECORD_AUDIO)
            }
            val token = MainActivity.fcmToken
            // The token is sent only if it is already known at login.
            if (token != null) {
                CoroutineScope(Dispatchers.IO).launch { ApiClient.registerFcmToken(info.id, code, token) }
            }
        }

        fun sessionExpired() {
            MainActivity.globalId = 0
            MainActivity.globalName = ""
            MainActivity.permissions = null
            MainActivity.banReason = null
            // Clearing all prefs removes the saved id, so the next launch opens on login.
            activity.prefs.edit().clear().apply()
            activity.stopGps()
            CallManager.disconnect()
            Toast.makeText(activity, "Сессия истекла — войдите заново", Toast.LENGTH_LONG).show()
            screen = "login"
        }

        when (screen) {
            "login" -> LoginScreen { info, code -> login(info, code) }
            "main" -> {
                // These values are remembered inside the "main" branch, so leaving it resets them.
                // The age dialog can then appear again after the next login.
                var showAgeDialog by remember { mutableStateOf(false) }
                var ageChecked    by remember { mutableStateOf(false) }
                var showUp by remember { mutableStateOf(false) }
                var upUrl  by remember { mutableStateOf("") }
                var upName by remember { mutableStateOf("") }
                var upCode by remember { mutableIntStateOf(0) }
                var showPassport by remember { mutableStateOf(false) }
                // Runs once each time the "main" branch is entered. join() makes the age check
                // below see the profile from this load rather than null.
                LaunchedEffect(Unit) {
                    load().join()
                    if (!ageChecked && profile?.ageTurns16 == 1) {
                        ageChecked = true
                        showAgeDialog = true
                    }
                    // If the package info lookup throws, the build counts as non-dev and the
                    // update check still runs.
                    val isDev = try { activity.packageManager.getPackageInfo(activity.packageName, 0).versionName?.contains("dev") == true } catch (_: Exception) { false }
                    // The update dialog appears only when the remote versionCode is strictly
                    // greater than the local one, so 0 or a missing value never triggers it. A
                    // blank downloadName falls back to the default file name.
                    if (!isDev) ApiClient.checkUpdate { info -> val uc = info.optInt("versionCode", 0); if (uc > getLocalVersionCode()) { upName = info.optString("downloadName", "courier-update.apk").ifBlank { "courier-update.apk" }; upUrl = info.optString("downloadUrl", ""); upCode = uc; showUp = true } }
                }
                var status = profile?.status
                var statusReason: String = profile?.statusReason ?: ""
                if (MainActivity.banReason != null) {
                    statusReason = MainActivity.banReason ?: ""
                    status = "blocked"
                }
                // A non-null blockedStatus outranks the banReason check above. The profile's own
                // reason is preferred, and blockedReason is only the fallback when that reason is
                // blank.
                if (MainActivity.blockedStatus != null) {
                    status = MainActivity.blockedStatus
                    statusReason = profile?.statusReason ?: ""
                    if (statusReason.isBlank()) {
                        statusReason = MainActivity.blockedReason ?: ""
                    }
                }
                // An active profile with no ban clears the global block. The status computed above
                // still applies for this pass, so any overlay goes away on the next recomposition.
                if (profile?.status == "active" && MainActivity.banReason == null) {
                    MainActivity.blockedStatus = null; MainActivity.blockedReason = null
                }
                // parentBlocked sync
                val isParentBlockedNow = profile?.parentBlocked == 1 || MainActivity.blockedStatus == "parent_blocked"
                // The parent block is lifted only once a loaded profile reports parentBlocked ==
                // 0. isParentBlockedNow was read before this, so the overlay stays up for the
                // current pass.
                if (profile != null && profile?.parentBlocked == 0 && MainActivity.blockedStatus == "parent_blocked") {
                    MainActivity.blockedStatus = null; MainActivity.blockedReason = null
                }
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    Scaffold(
                        bottomBar = { CourierBottomBar(selected = tab, onSelect = { tab = it }) },
                        containerColor = Black,
                    ) { pad ->
                        Box(Modifier.padding(pad)) {
                            // Only tabs 0 to 3 have a screen. Any other value leaves just the
                            // badge.
                            when (tab) {
                                0 -> OrdersScreenTop(
                                    myId = courierId, mySurname = courierName, permissions = permissions, orders = activeOrders, history = historyOrders, hiddenInfo = hiddenInfo,
                                    onRefresh = { load() },
                                    onSessionExpired = { sessionExpired() },
                                )
                                1 -> FinesScreen(fines)
                                2 -> ScheduleScreen(
                                    courierId = courierId, code = courierCode,
                                    onScheduleChanged = { load() }
                                )
                                3 -> StatsScreen(stats)
                            }
                            CourierBadge(myId = courierId, permissions = permissions, onPassportClick = { showPassport = true })
                        }
                    }

                    // Unlike sessionExpired, this leaves MainActivity.permissions and banReason as
                    // they are and shows no toast.
                    val phoneLogout: () -> Unit = {
                        MainActivity.globalId = 0
                        MainActivity.globalName = ""
                        activity.prefs.edit().clear().apply()
                        activity.stopGps()
                        CallManager.disconnect()
                        screen = "login"
                    }

                    // Everything drawn below comes after the Scaffold in the same Box, so it
                    // layers over the tabs. Later items draw above earlier ones.
                    if (showPassport) {
                        activity.PassportScreen(profile) { showPassport = false }
                    }
                    if (status == "suspended") {
                        activity.SuspendedOverlay(statusReason.ifEmpty { "Вы отстранены от работы" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    if (status == "blocked") {
                        activity.BlockedOverlay(statusReason.ifEmpty { "Аккаунт заблокирован администратором" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    if (status == "on_vacation") {
                        activity.VacationOverlay(statusReason.ifEmpty { "Вы в отпуске" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    // This check is separate from status, so it can stack on top of a status
                    // overlay.
                    if (isParentBlockedNow) {
                        activity.ParentBlockedOverlay(phoneLogout)
                    }
                    if (showAgeDialog) {
                        activity.AgeDialog(courierId) {
                            showAgeDialog = false
                            // The data is reloaded after the age dialog closes.
                            load()
                        }
                    }
                    if (showUp) {
                        activity.UpdateDialog(upName, upUrl, upCode) { showUp = false }
                    }
                    if (CallManager.incomingCall) {
                        IncomingCallScreen(CallManager.callerName, { CallManager.acceptCall() }, { CallManager.rejectCall() })
                    }
                    if (CallManager.callActive) {
                        ActiveCallScreen(
                            CallManager.callerName.ifEmpty { "Администратор" },
                            CallManager.callTimer,
                            CallManager.muted,
                            { CallManager.toggleMute() },
                            { CallManager.endCall() },
                        )
                    }
                }
            }
            "register" -> RegisterScreen()
            else -> {}
        }
    }
}
