/*
 * Click handler bound to one app key; invoking it calls `navigate` with the stored coordinates,
 * `enc`, chooser state and context, and passes the key last.
 */
package com.selravik.dostavka.courier

import android.content.Context
import androidx.compose.runtime.MutableState

internal data class RouteBtnNavigate(
    val app: String,
    val lat: Double,
    val lng: Double,
    val enc: String,
    val showChooser: MutableState<Boolean>,
    val ctx: Context
) : () -> Unit {
    override fun invoke() {
        navigate(lat, lng, enc, showChooser, ctx, app)
    }
}
