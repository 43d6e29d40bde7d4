/*
 * Callable that writes its fixed index into the shared detail-stop state.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class DetailStopSelect(
  private val i: Int,
  private val detailStop: MutableState<Int>
) : () -> Unit {
  override fun invoke() {
    detailStop.value = i
  }
}
