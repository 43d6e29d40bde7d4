/*
 * Writes -1 into detailStop each time it is invoked and is passed around as a () -> Unit callback.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

/** Resets [detailStop] to -1. */
internal class OrdersTabDetailStopReset(
    private val detailStop: MutableState<Int>,
) : () -> Unit {
    override fun invoke() { detailStop.value = -1 }
}
