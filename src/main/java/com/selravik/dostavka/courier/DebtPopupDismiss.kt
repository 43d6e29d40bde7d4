/*
 * Callable that hides the debt popup by clearing the shared flag.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class DebtPopupDismiss(private val showDebtPopup: MutableState<Boolean>) :
  () -> Unit {
  override fun invoke() {
    showDebtPopup.value = false
  }
}
