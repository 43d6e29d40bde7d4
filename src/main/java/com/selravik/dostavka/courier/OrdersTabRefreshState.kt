/*
 * Pull-to-refresh handler: it turns the indicator on, calls `reload`, and then clears the
 * indicator on the activity's scope.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal data class OrdersTabRefreshState(
    val reload: () -> Unit,
    val activity: MainActivity,
    val isRefreshing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isRefreshing.value = true
        reload()
        activity.scope.launch {
            // This fixed 800 ms delay is not tied to when `reload`'s work finishes, because
            // `reload` is only called, not awaited.
            delay(800)
            isRefreshing.value = false
        }
    }
}
