/*
 * No-argument callback object that forwards to CallManager.toggleMute when invoked.
 */
package com.selravik.dostavka.courier

object ToggleMute : () -> Unit {
    override fun invoke() { CallManager.toggleMute() }
}
