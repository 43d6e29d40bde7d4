/*
 * A callback bound to one vehicle key k that stores it as the chosen vehicle, then closes the
 * menu.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.runtime.MutableState

private class RegisterScreenSelectVehicle(private val k: String, private val vehicle: MutableState<String>, private val expanded: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        vehicle.value = k
        expanded.value = false
    }
}
