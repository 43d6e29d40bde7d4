/*
 * Resets a registration form when invoked: it clears the success flag and sets each of the six
 * text fields to an empty string.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.runtime.MutableState

private class RegisterScreenResetForm(private val showSuccess: MutableState<Boolean>, private val firstName: MutableState<String>, private val lastName: MutableState<String>, private val phone: MutableState<String>, private val age: MutableState<String>, private val email: MutableState<String>, private val about: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        // Only these states change here, so any other form state, such as the chosen vehicle,
        // keeps its value.
        showSuccess.value = false ; firstName.value = "" ; lastName.value = ""
        phone.value = "" ; age.value = "" ; email.value = "" ; about.value = ""
    }
}
