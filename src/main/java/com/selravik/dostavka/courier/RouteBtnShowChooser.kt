/*
 * Click handler that opens the route-app chooser by setting `showChooser` to true.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal data class RouteBtnShowChooser(
    val showChooser: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChooser.value = true
    }
}
