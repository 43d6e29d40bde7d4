/*
 * A string callback that ignores its argument and does nothing.
 */
package com.selravik.dostavka.courier.ui.screens

private object RegisterScreenNoOpStringHandler : Function1<String, Unit> {
    override fun invoke(it: String) {}
}
