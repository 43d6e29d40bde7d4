/*
 * Renders the courier app's main tab area as a full-size column padded by the scaffold insets and
 * the status bar, showing the orders tab when tab is 0 and the account tab for any other value.
 * The shared MutableState holders are read here and their current values passed into the
 * activity's tab composables, so changes to them drive recomposition. Both tabs get a refresh
 * callback that hands the same state holders to activity.load, and the account tab also gets
 * callbacks to show the passport and to log out.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.selravik.dostavka.courier.model.Permissions

/**
 * Implements a composable function type, so an instance can be passed wherever content taking
 * PaddingValues is expected.
 */
class TabContent(
    private val activity: MainActivity,
    private val tab: MutableIntState,
    private val available: MutableState<List<OrderItem>>,
    private val myOrders: MutableState<List<OrderItem>>,
    private val courierId: MutableIntState,
    private val courierName: MutableState<String>,
    private val courierCode: MutableState<String>,
    private val ordersError: MutableState<String?>,
    private val profile: MutableState<CourierProfile?>,
    private val history: MutableState<List<OrderItem>>,
    private val finesList: MutableState<List<FineItem>>,
    private val finesTotal: MutableState<Double>,
    private val courierStats: MutableState<StatsResponse?>,
    private val blockedByDebt: MutableState<Boolean>,
    private val hiddenInfo: MutableState<HiddenInfo?>,
    private val ageRestricted: MutableState<Boolean>,
    private val permissions: MutableState<Permissions?>,
    private val showPassport: MutableState<Boolean>,
    private val screen: MutableState<String>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(p: PaddingValues) {
        // The padding from p is applied first, then status bar padding inside it.
        Column(Modifier.fillMaxSize().padding(p).statusBarsPadding(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (tab.intValue == 0) activity.OrdersTab(available.value, myOrders.value, courierId.intValue, courierName.value, courierCode.value, ordersError.value, {
                // The holders themselves are passed, not their values, so load receives writable
                // state rather than snapshots.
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
            }, blockedByDebt.value, hiddenInfo.value, ageRestricted.value)
            else activity.AccountTab(profile.value, courierStats.value, history.value, finesList.value, finesTotal.value, courierName.value, courierCode.value, courierId.intValue, {
                // Uses the same argument list as the orders refresh, so both calls must change
                // together if load's parameters change.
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
            }, { showPassport.value = true }, {
                // Log out: reset session globals, clear stored prefs and return to login
                MainActivity.globalId = 0
                MainActivity.globalName = ""
                MainActivity.permissions = null
                MainActivity.banReason = null
                MainActivity.blockedStatus = null
                MainActivity.blockedReason = null
                // apply writes the cleared preferences asynchronously, so this does not block the
                // UI thread.
                activity.prefs.edit().clear().apply()
                activity.stopGps()
                CallManager.disconnect()
                // Switching the screen comes last, after the session state, stored preferences,
                // GPS and call connection have been reset.
                screen.value = "login"
            })
        }
    }
}
