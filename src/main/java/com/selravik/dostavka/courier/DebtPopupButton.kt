/*
 * Renders an "ОК" text button that closes the debt popup by setting the shared visibility flag to
 * false.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun DebtPopupButton(showDebtPopup: MutableState<Boolean>) {
  TextButton(onClick = { showDebtPopup.value = false }) {
    Text("ОК")
  }
}
