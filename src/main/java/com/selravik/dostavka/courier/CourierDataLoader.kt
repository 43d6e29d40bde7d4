/*
 * Starts GPS and a call connection for the courier, fills Compose state holders with orders,
 * profile, history, fines and stats, and registers the push token. It then polls every five
 * seconds, refreshing available orders, the courier's own orders and the profile until the scope
 * is cancelled or the server answers 401. Flags on MainActivity and PremiumMessagingService, set
 * elsewhere, trigger a fuller reload plus a version check inside that loop. checkVer supplies the
 * installed version code and name to checkVersion, which runs on the IO dispatcher.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selravik.dostavka.courier.model.Permissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadCourierData(
    activity: MainActivity,
    courierId: MutableIntState,
    updateVersion: MutableState<String>,
    updateUrl: MutableState<String>,
    updateVc: MutableIntState,
    showUpdateDialog: MutableState<Boolean>,
    courierCode: MutableState<String>,
    available: MutableState<List<OrderItem>>,
    blockedByDebt: MutableState<Boolean>,
    hiddenInfo: MutableState<HiddenInfo?>,
    ageRestricted: MutableState<Boolean>,
    ordersError: MutableState<String?>,
    myOrders: MutableState<List<OrderItem>>,
    profile: MutableState<CourierProfile?>,
    permissions: MutableState<Permissions?>,
    history: MutableState<List<OrderItem>>,
    finesList: MutableState<List<FineItem>>,
    finesTotal: MutableState<Double>,
    courierStats: MutableState<StatsResponse?>,
    courierName: MutableState<String>,
    screen: MutableState<String>,
    ageChecked: MutableState<Boolean>,
    showAgeDialog: MutableState<Boolean>,
) {
    activity.startGps()

    // The id is zero-padded to five digits, so courier 42 gets "111-00042"; ids longer than five
    // digits are not shortened.
    val callId = "111-" + courierId.intValue.toString().padStart(5, '0')
    CallManager.connect(callId, "courier", courierId.intValue)
    checkVer(activity, updateVersion, updateUrl, updateVc, showUpdateDialog)
    try {
        val resp = activity.api.orders(courierId.intValue, courierCode.value)
        // A missing body yields an empty list and false flags, and a success clears any earlier
        // error text so the UI stops showing it.
        if (resp.isSuccessful) { val body = resp.body(); available.value = body?.orders ?: emptyList(); blockedByDebt.value = body?.blockedByDebt == true; hiddenInfo.value = body?.hidden; ageRestricted.value = body?.ageRestricted == true; ordersError.value = null }
        else { ordersError.value = "Ошибка сервера (${resp.code()})" }
    } catch (_: Exception) { ordersError.value = "Нет связи с сервером" }

    // Each request has its own try, so one failure does not skip the rest; on failure or a
    // non-success code the state keeps its previous value.
    try { val r = activity.api.my(courierId.intValue, courierCode.value); if (r.isSuccessful) myOrders.value = r.body()?.orders ?: emptyList() } catch (_: Exception) {}
    // The permissions are written both to the static MainActivity field and to the Compose state
    // so both readers match.
    try { val r = activity.api.profile(courierId.intValue, courierCode.value); if (r.isSuccessful) { r.body()?.courier?.let { profile.value = it; MainActivity.permissions = it.permissions; permissions.value = it.permissions } } } catch (_: Exception) {}
    try { val r = activity.api.history(courierId.intValue, courierCode.value); if (r.isSuccessful) history.value = r.body()?.orders ?: emptyList() } catch (_: Exception) {}
    try { val r = activity.api.fines(courierId.intValue, courierCode.value); if (r.isSuccessful) { val body = r.body(); finesList.value = body?.fines ?: emptyList(); finesTotal.value = body?.total ?: 0.0 } } catch (_: Exception) {}
    try { val r = activity.api.stats(courierId.intValue, courierCode.value); if (r.isSuccessful) courierStats.value = r.body() ?: StatsResponse() } catch (_: Exception) {}
    // The globals are set only after the first round of requests has finished.
    MainActivity.globalId = courierId.intValue
    MainActivity.globalName = courierName.value
    val token = MainActivity.fcmToken
    if (token != null) {
        // Registration happens only when a token is already known, and any error is ignored.
        try { activity.api.fcmToken(mapOf("token" to token, "user_type" to "courier", "user_id" to courierId.intValue.toString(), "code" to courierCode.value)) } catch (_: Exception) {}
    }

    // Poll every 5 seconds while the scope is active
    var tick = 0
    // The delay comes first, so the first poll runs five seconds after the initial load; the loop
    // ends on cancellation or on one of the 401 returns below.
    while (isActive) {
        delay(5000L)
        tick++

        if (MainActivity.needsPhotoReload) {
            // The flag is cleared before the reload, so a request raised during the reload is
            // picked up on a later tick rather than lost.
            MainActivity.needsPhotoReload = false
            activity.loadCourierData(available, myOrders, profile, history, finesList, finesTotal, courierStats, blockedByDebt, hiddenInfo, ageRestricted, ordersError, courierId, courierCode, courierName, permissions)
        }
        if (PremiumMessagingService.needsReload) {
            PremiumMessagingService.needsReload = false
            activity.loadCourierData(available, myOrders, profile, history, finesList, finesTotal, courierStats, blockedByDebt, hiddenInfo, ageRestricted, ordersError, courierId, courierCode, courierName, permissions)
            // Only this push-triggered path re-runs the version check; the photo flag does not.
            checkVer(activity, updateVersion, updateUrl, updateVc, showUpdateDialog)
        }

        try {
            val r = activity.api.orders(courierId.intValue, courierCode.value)
            // A 401 calls sessionExpired and returns, which ends polling for good instead of
            // retrying with the same code.
            if (r.code() == 401) { sessionExpired(activity, screen); return }
            if (r.isSuccessful) { val body = r.body(); available.value = body?.orders ?: emptyList(); blockedByDebt.value = body?.blockedByDebt == true; hiddenInfo.value = body?.hidden; ageRestricted.value = body?.ageRestricted == true; ordersError.value = null }
            else { ordersError.value = "Ошибка сервера (${r.code()})" }
        } catch (_: Exception) { ordersError.value = "Нет связи с сервером" }

        try { val r = activity.api.my(courierId.intValue, courierCode.value); if (r.code() == 401) { sessionExpired(activity, screen); return }; if (r.isSuccessful) myOrders.value = r.body()?.orders ?: emptyList() } catch (_: Exception) {}

        try {
            val r = activity.api.profile(courierId.intValue, courierCode.value)
            if (r.code() == 401) { sessionExpired(activity, screen); return }
            if (r.isSuccessful) {
                r.body()?.courier?.let {
                    profile.value = it; MainActivity.permissions = it.permissions
                    permissions.value = it.permissions
                    // ageChecked is set at the same time, so an age of 0 opens the dialog at most
                    // once, even though later polls still return 0.
                    if (!ageChecked.value && it.age == 0) { ageChecked.value = true; showAgeDialog.value = true }
                }
            }
        } catch (_: Exception) {}
    }
}
private suspend fun checkVer(
    activity: MainActivity,
    updateVersion: MutableState<String>,
    updateUrl: MutableState<String>,
    updateVc: MutableIntState,
    showUpdateDialog: MutableState<Boolean>,
) {
    // The package info is read on the calling dispatcher, and only the checkVersion call is moved
    // to IO.
    val vc = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
    // A null versionName becomes an empty string before it is passed on.
    val vn = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
    withContext(Dispatchers.IO) {
        checkVersion(activity, vc, vn, updateVersion, updateUrl, updateVc, showUpdateDialog)
    }
}
