/*
 * Draws the stop detail dialog's close button, which runs the given dismiss callback through a
 * StopDetailDialogDismiss wrapper.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class StopDetailDialogButton(
    private val onDismiss: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on onDismiss, so the wrapper is rebuilt only when the callback changes.
        val onClick = remember(onDismiss) { StopDetailDialogDismiss(onDismiss) }
        TextButton(onClick=onClick) { Text("Закрыть") }
    }
}
