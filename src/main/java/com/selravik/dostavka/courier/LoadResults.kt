/*
 * Pairs a finished set of courier values (the n-prefixed fields) with the Compose state holders
 * that show them. Invoking it copies each value into its holder in one pass, so the screen
 * receives the whole set together.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState
import com.selravik.dostavka.courier.model.Permissions

internal class LoadResults(
    private val nAvail: List<OrderItem>,
    private val nMy: List<OrderItem>,
    private val nProfile: CourierProfile?,
    private val nHistory: List<OrderItem>,
    private val nFines: List<FineItem>,
    private val nFinesTotal: Double,
    private val nStats: StatsResponse?,
    private val nBlocked: Boolean,
    private val nHidden: HiddenInfo?,
    private val nAge: Boolean,
    private val nErr: String?,
    private val available: MutableState<List<OrderItem>>,
    private val myOrders: MutableState<List<OrderItem>>,
    private val profile: MutableState<CourierProfile?>,
    private val history: MutableState<List<OrderItem>>,
    private val finesList: MutableState<List<FineItem>>,
    private val finesTotal: MutableState<Double>,
    private val courierStats: MutableState<StatsResponse?>,
    private val blockedByDebt: MutableState<Boolean>,
    private val hiddenInfo: MutableState<HiddenInfo?>,
    private val ageRestricted: MutableState<Boolean>,
    private val permissions: MutableState<Permissions?>,
    private val ordersError: MutableState<String?>,
) {
    /**
     * Every holder is overwritten unconditionally. An empty list or null input clears what was
     * shown before rather than being skipped.
     */
    operator fun invoke() {
        available.value = nAvail
        myOrders.value = nMy
        profile.value = nProfile
        history.value = nHistory
        finesList.value = nFines
        finesTotal.value = nFinesTotal
        courierStats.value = nStats
        blockedByDebt.value = nBlocked
        hiddenInfo.value = nHidden
        ageRestricted.value = nAge
        // There is no separate permissions input. The value comes from the new profile, so a null
        // nProfile sets permissions to null as well.
        permissions.value = nProfile?.permissions
        ordersError.value = nErr
    }
}
