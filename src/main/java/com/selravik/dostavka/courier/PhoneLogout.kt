/*
 * Logout callback. It resets MainActivity's static session fields, clears all saved preferences,
 * stops GPS and disconnects calls, then switches the screen state to "login".
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class PhoneLogout(
    private val activity: MainActivity,
    private val screen: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        MainActivity.globalId = 0
        MainActivity.globalName = ""
        MainActivity.permissions = null
        MainActivity.banReason = null
        MainActivity.blockedStatus = null
        MainActivity.blockedReason = null
        activity.prefs.edit().clear().apply()
        activity.stopGps()
        CallManager.disconnect()
        screen.value = "login"
    }
}
