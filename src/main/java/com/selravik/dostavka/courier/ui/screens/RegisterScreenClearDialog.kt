/*
 * A reusable no-argument callback that closes a dialog by setting both its title and its message
 * state to null.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.runtime.MutableState

private class RegisterScreenClearDialog(private val dialogTitle: MutableState<String?>, private val dialogMsg: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        dialogTitle.value = null ; dialogMsg.value = null
    }
}
