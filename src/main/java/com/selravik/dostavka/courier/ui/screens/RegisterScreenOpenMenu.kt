/*
 * A no-argument callback that opens a menu by setting its expanded state to true.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.runtime.MutableState

private class RegisterScreenOpenMenu(private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        expanded.value = true
    }
}
