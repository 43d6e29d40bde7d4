package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Clears loadingOid and reloads orders once an action has finished. */
private class OrdersTabReloadBlock(
    private val reload: () -> Unit,
    private val loadingOid: MutableIntState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // loadingOid is cleared first, so no order is still marked as loading when reload()
        // starts.
        loadingOid.intValue = 0
        reload()
    }
}
