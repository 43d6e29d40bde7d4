/*
 * Wraps a dismiss callback in a composable text button labelled "ОТМЕНА" that calls onDismiss when
 * tapped.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class CreateOrderCancelButton(val onDismiss: () -> Unit) {
    @Composable operator fun invoke() { TextButton(onClick = onDismiss) { Text("ОТМЕНА") } }
}
