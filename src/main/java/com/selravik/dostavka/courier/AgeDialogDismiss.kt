/*
 * Callback that closes the age dialog and then reloads the courier data. It clears showAgeDialog
 * and passes the remaining fifteen state holders, unchanged, to MainActivity.load. The class only
 * keeps references; the holders belong to the caller.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selravik.dostavka.courier.model.Permissions

internal class AgeDialogDismiss(
    private val showAgeDialog: MutableState<Boolean>,
    private val activity: MainActivity,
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
    private val ordersError: MutableState<String?>,
    private val courierId: MutableIntState,
    private val courierCode: MutableState<String>,
    private val courierName: MutableState<String>,
    private val permissions: MutableState<Permissions?>,
) : () -> Unit {
    override fun invoke() {
        showAgeDialog.value = false
        // Arguments are positional, so their order must match load's parameter list. The order
        // here differs from the constructor's order: ordersError comes before the id, code and
        // name holders.
        activity.load(
            available,
            myOrders,
            profile,
            history,
            finesList,
            finesTotal,
            courierStats,
            blockedByDebt,
            hiddenInfo,
            ageRestricted,
            ordersError,
            courierId,
            courierCode,
            courierName,
            permissions,
        )
    }
}
