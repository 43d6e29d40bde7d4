/*
 * Callable object that forwards each invocation to CallManager.acceptCall.
 */
package com.selravik.dostavka.courier

internal object AcceptCallAction : () -> Unit {
    override fun invoke() {
        CallManager.acceptCall()
    }
}
