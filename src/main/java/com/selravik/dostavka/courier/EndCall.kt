/*
 * No-argument callback object that forwards to CallManager.endCall when invoked.
 */
package com.selravik.dostavka.courier

object EndCall : () -> Unit {
    override fun invoke() { CallManager.endCall() }
}
