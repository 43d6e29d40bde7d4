/*
 * Refreshes a courier's screen state by calling six endpoints in turn with the current id and
 * code. Results go into local copies first, then all are published together on the main
 * dispatcher. Each call has its own try block, so a failed or unsuccessful call keeps that value
 * as it was while later calls still run. Only the orders call reports errors, through ordersError.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selravik.dostavka.courier.model.Permissions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.loadCourierData(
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
    // Seeding from the current state values is what lets a failed call leave its value unchanged.
    var av: List<OrderItem> = available.value
    var mo: List<OrderItem> = myOrders.value
    var pr: CourierProfile? = profile.value
    var h: List<OrderItem> = history.value
    var fl: List<FineItem> = finesList.value
    var ft: Double = finesTotal.value
    var cs: StatsResponse? = courierStats.value
    var bd: Boolean = blockedByDebt.value
    var hi: HiddenInfo? = hiddenInfo.value
    var ar: Boolean = ageRestricted.value
    var err: String? = ordersError.value

    try {
        val oResp = api.orders(courierId.intValue, courierCode.value)
        if (oResp.isSuccessful) {
            val body = oResp.body()
            // A successful response with a null body clears the orders and resets the debt and age
            // flags to false.
            av = body?.orders ?: emptyList()
            bd = body?.blockedByDebt ?: false
            hi = body?.hidden
            ar = body?.ageRestricted ?: false
            // A success clears any earlier error message.
            err = null
        } else {
            // For example, HTTP 503 sets "Ошибка сервера (503)" and keeps the previous order list.
            err = "Ошибка сервера (${oResp.code()})"
        }
    } catch (_: Exception) {
        // Any exception from the call, such as a network failure, ends up here.
        err = "Нет связи с сервером"
    }

    try {
        val mResp = api.my(courierId.intValue, courierCode.value)
        // Swallowed exceptions and non-success codes keep the previous list. A success with an
        // empty body clears it.
        if (mResp.isSuccessful) mo = mResp.body()?.orders ?: emptyList()
    } catch (_: Exception) {}

    try {
        val pResp = api.profile(courierId.intValue, courierCode.value)
        if (pResp.isSuccessful) {
            val courier = pResp.body()?.courier
            // The profile and companion permissions change only together, and only when a courier
            // is present.
            if (courier != null) { pr = courier; MainActivity.permissions = courier.permissions }
        }
    } catch (_: Exception) {}

    try {
        val hResp = api.history(courierId.intValue, courierCode.value)
        if (hResp.isSuccessful) h = hResp.body()?.orders ?: emptyList()
    } catch (_: Exception) {}

    try {
        val fResp = api.fines(courierId.intValue, courierCode.value)
        // The fines list and total are replaced as a pair.
        if (fResp.isSuccessful) { val body = fResp.body(); fl = body?.fines ?: emptyList(); ft = body?.total ?: 0.0 }
    } catch (_: Exception) {}

    try {
        val sResp = api.stats(courierId.intValue, courierCode.value)
        // A null body on success becomes a default StatsResponse instead of null.
        if (sResp.isSuccessful) cs = sResp.body() ?: StatsResponse()
    } catch (_: Exception) {}

    // Обновляем глобальные переменные в companion object
    MainActivity.globalId = courierId.intValue
    MainActivity.globalName = courierName.value

    // The state writes run on Main so the UI gets the whole batch in one block.
    withContext(Dispatchers.Main) {
        available.value = av; myOrders.value = mo; profile.value = pr; history.value = h
        finesList.value = fl; finesTotal.value = ft; courierStats.value = cs
        blockedByDebt.value = bd; hiddenInfo.value = hi; ageRestricted.value = ar; ordersError.value = err
        // This reads the companion field, not the response, so it keeps the earlier permissions if
        // the profile call failed.
        permissions.value = MainActivity.permissions
    }
}
