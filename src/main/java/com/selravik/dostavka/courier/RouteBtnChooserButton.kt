/*
 * Composable "Закрыть" button for the route-app chooser; tapping it sets `showChooser` to false.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal data class RouteBtnChooserButton(
    val showChooser: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // `remember` keeps one click lambda instance across recompositions instead of creating a
        // new one each time.
        val close = remember { { showChooser.value = false } }
        TextButton(onClick = close) { Text("Закрыть") }
    }
}
