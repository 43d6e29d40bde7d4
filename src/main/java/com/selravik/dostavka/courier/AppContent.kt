/*
 * Draws the courier app's Compose root and switches between the login, main and register screens
 * through one string state. Content keeps every screen's data in remembered holders and passes
 * them to the loader, the tabs and the dialogs, which fill and read them. Block state is shared
 * through static MainActivity fields: login writes them, and the main branch reads and clears them
 * on each recomposition to pick one status overlay. sessionExpired resets those globals and the
 * stored prefs, then sends the UI back to login.
 */
package com.selravik.dostavka.courier

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.selravik.dostavka.courier.model.CourierInfo
import com.selravik.dostavka.courier.model.Permissions
import com.selravik.dostavka.courier.ui.screens.ActiveCallScreen
import com.selravik.dostavka.courier.ui.screens.IncomingCallScreen
import com.selravik.dostavka.courier.ui.screens.LoginScreen
import com.selravik.dostavka.courier.ui.screens.RegisterScreen
import com.selravik.dostavka.courier.ui.theme.Black
import kotlinx.coroutines.launch

/**
 * Содержимое setContent из [MainActivity.onCreate].
 */
internal class AppContent(
    private val savedId: Int,
    private val savedName: String,
    private val savedCode: String,
    private val activity: MainActivity,
) {

    /**
     * Content is the body passed to setContent; all holders below live as long as this
     * composition, and the loader refills them after a restart.
     */
    @Composable
    fun Content() {
        // The start screen depends only on savedId: 0 or less opens "login", and any positive id
        // skips straight to "main".
        val screen         = remember { mutableStateOf(if (savedId > 0) "main" else "login") }
        val courierId      = remember { mutableIntStateOf(savedId) }
        val courierName    = remember { mutableStateOf(savedName) }
        val courierCode    = remember { mutableStateOf(savedCode) }
        val permissions    = remember { mutableStateOf<Permissions?>(null) }
        val available      = remember { mutableStateOf(listOf<OrderItem>()) }
        val myOrders       = remember { mutableStateOf(listOf<OrderItem>()) }
        val history        = remember { mutableStateOf(listOf<OrderItem>()) }
        val profileState   = remember { mutableStateOf<CourierProfile?>(null) }
        val finesList      = remember { mutableStateOf(listOf<FineItem>()) }
        val finesTotal     = remember { mutableStateOf(0.0) }
        val courierStats   = remember { mutableStateOf<StatsResponse?>(null) }
        // Only the tab survives configuration changes. The other values are refilled by the loader.
        val tab            = rememberSaveable(init = TabIndexState)
        val hiddenInfo     = remember { mutableStateOf<HiddenInfo?>(null) }
        val blockedByDebt  = remember { mutableStateOf(false) }
        val ageRestricted  = remember { mutableStateOf(false) }
        val ordersError    = remember { mutableStateOf<String?>(null) }

        // login fills the local holders and the statics first, then persists the credentials, and
        // only then switches the screen.
        fun login(info: CourierInfo, code: String) {
            courierId.intValue = info.id
            courierName.value = info.name
            courierCode.value = code
            permissions.value = info.permissions
            MainActivity.permissions = info.permissions
            // The id, name and code are stored under the keys "id", "name" and "code"; apply()
            // writes them asynchronously.
            activity.prefs.edit().putInt("id", info.id).putString("name", info.name).putString("code", code).apply()
            // An empty banReason is kept as null, so the main branch can test for a ban with a
            // null check.
            MainActivity.banReason = if (info.banReason.isNotEmpty()) info.banReason else null
            // The checks run in priority order: ban reason, then parent block, then one of three
            // statuses. For example, status "active" with parentBlocked 0 and no ban falls to the
            // else and clears both fields.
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
            // Switching to "main" starts that branch's LaunchedEffect, which loads the data and
            // starts GPS.
            screen.value = "main"
            // The microphone permission is requested only when it is not yet granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                activity.permAudio.launch(Manifest.permission.RECORD_AUDIO)
            }
            // Without a cached FCM token nothing is sent; the send runs on activity.scope, outside
            // the composition.
            val token = MainActivity.fcmToken
            if (token != null) {
                activity.scope.launch { FcmTokenLogin(activity, token, info, code)() }
            }
        }

        // Any screen value other than these three draws nothing.
        when (screen.value) {
            "login" -> LoginScreen({ screen.value = "register" }) { info, code -> login(info, code) }
            "main" -> {
                // These dialog holders are remembered inside the "main" branch, so they reset each
                // time the branch is entered again.
                val showAgeDialog = remember { mutableStateOf(false) }
                val ageChecked    = remember { mutableStateOf(false) }
                val showUpdateDialog = remember { mutableStateOf(false) }
                val updateUrl     = remember { mutableStateOf("") }
                val updateVersion = remember { mutableStateOf("") }
                val updateVc      = remember { mutableIntStateOf(0) }
                val showPassport  = remember { mutableStateOf(false) }
                // Runs each time the "main" branch is entered and polls until it is left.
                LaunchedEffect(Unit) {
                    // The loader gets every holder and writes its results into them, including
                    // screen, so it can switch the screen itself.
                    loadCourierData(activity, courierId, updateVersion, updateUrl, updateVc, showUpdateDialog, courierCode, available, blockedByDebt, hiddenInfo, ageRestricted, ordersError, myOrders, profileState, permissions, history, finesList, finesTotal, courierStats, courierName, screen, ageChecked, showAgeDialog)
                }
                val profile = profileState.value
                // The status is resolved in layers: the profile's status first, then a ban forces
                // "blocked", then any cached blockedStatus wins. For example, a profile with
                // "suspended" and blockedStatus "blocked" resolves to "blocked".
                var status = profile?.status
                var statusReason: String = profile?.statusReason ?: ""
                if (MainActivity.banReason != null) {
                    statusReason = MainActivity.banReason ?: ""
                    status = "blocked"
                }
                if (MainActivity.blockedStatus != null) {
                    status = MainActivity.blockedStatus
                    // The profile's reason is preferred; the cached blockedReason is used only
                    // when the profile's reason is blank.
                    statusReason = profile?.statusReason ?: ""
                    if (statusReason.isBlank()) {
                        statusReason = MainActivity.blockedReason ?: ""
                    }
                }
                // An active profile with no ban clears the cached block fields during composition,
                // so later passes rely on the profile alone.
                if (profile?.status == "active" && MainActivity.banReason == null) {
                    MainActivity.blockedStatus = null; MainActivity.blockedReason = null
                }
                // parentBlocked sync
                val isParentBlockedNow = profile?.parentBlocked == 1 || MainActivity.blockedStatus == "parent_blocked"
                // The cached parent block is dropped once a loaded profile reports parentBlocked
                // 0.
                if (profile != null && profile.parentBlocked == 0 && MainActivity.blockedStatus == "parent_blocked") {
                    MainActivity.blockedStatus = null; MainActivity.blockedReason = null
                }
                // The Box stacks everything drawn after the Scaffold on top of it in code order,
                // so the call screens come last and cover the overlays.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    Scaffold(
                        bottomBar = { NavigationBarContent(tab) },
                        containerColor = Black,
                    ) { pad ->
                        TabContent(activity, tab, available, myOrders, courierId, courierName, courierCode, ordersError, profileState, history, finesList, finesTotal, courierStats, blockedByDebt, hiddenInfo, ageRestricted, permissions, showPassport, screen)(pad)
                    }

                    // One logout action is shared by all four block overlays.
                    val phoneLogout = PhoneLogout(activity, screen)

                    if (showPassport.value) {
                        activity.PassportScreen(profile, HidePassport(showPassport))
                    }
                    // status is a single string, so at most one of these three overlays shows, but
                    // the parent-block overlay can stack above it.
                    if (status == "suspended") {
                        activity.SuspendedOverlay(statusReason.ifEmpty { "Вы отстранены от работы" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    if (status == "blocked") {
                        activity.BlockedOverlay(statusReason.ifEmpty { "Аккаунт заблокирован администратором" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    if (status == "on_vacation") {
                        activity.VacationOverlay(statusReason.ifEmpty { "Вы в отпуске" }, profile?.suspendedUntil ?: "", phoneLogout)
                    }
                    if (isParentBlockedNow) {
                        activity.ParentBlockedOverlay(phoneLogout)
                    }
                    if (showAgeDialog.value) {
                        activity.AgeDialog(courierId.intValue, AgeDialogDismiss(showAgeDialog, activity, available, myOrders, profileState, history, finesList, finesTotal, courierStats, blockedByDebt, hiddenInfo, ageRestricted, ordersError, courierId, courierCode, courierName, permissions))
                    }
                    if (showUpdateDialog.value) {
                        activity.UpdateDialog(updateVersion.value, updateUrl.value, updateVc.intValue, UpdateDialogHide(showUpdateDialog))
                    }
                    // The incoming and active call checks are independent, so both screens can be
                    // drawn at once.
                    if (CallManager.incomingCall) {
                        IncomingCallScreen(CallManager.callerName, AcceptCallAction, DeclineCall)
                    }
                    if (CallManager.callActive) {
                        ActiveCallScreen(
                            CallManager.callerName.ifEmpty { "Администратор" },
                            CallManager.callTimer,
                            CallManager.muted,
                            ToggleMute,
                            EndCall,
                        )
                    }
                }
            }
            "register" -> {
                // Back on the register screen returns to login instead of closing the activity.
                BackHandler { screen.value = "login" }
                RegisterScreen()
            }
            else -> {}
        }
    }
}

/**
 * Ends the session after the server rejects it: it clears the identity globals, the stored prefs,
 * GPS and the call connection, then shows login.
 */
fun sessionExpired(activity: MainActivity, screen: MutableState<String>) {
    MainActivity.globalId = 0
    MainActivity.globalName = ""
    MainActivity.permissions = null
    MainActivity.banReason = null
    // clear() removes every key in these prefs, not only the three that login wrote.
    activity.prefs.edit().clear().apply()
    activity.stopGps()
    CallManager.disconnect()
    Toast.makeText(activity, "Сессия истекла — войдите заново", Toast.LENGTH_LONG).show()
    // Leaving "main" disposes that branch, which cancels its LaunchedEffect loader and drops its
    // remembered dialog state.
    screen.value = "login"
}
