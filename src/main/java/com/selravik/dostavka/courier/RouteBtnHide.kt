/*
 * Click handler that hides the route-app chooser by setting `showChooser` to false.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal data class RouteBtnHide(
    val showChooser: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChooser.value = false
    }
}
