/*
 * No-argument callback object that forwards to CallManager.rejectCall when invoked.
 */
package com.selravik.dostavka.courier

object DeclineCall : () -> Unit {
    override fun invoke() { CallManager.rejectCall() }
}
