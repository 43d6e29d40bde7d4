package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableFloatState

/**
 * Returns the current download fraction, read fresh on every call.
 */
class MainActivityUpdateDialog5_1_1_1(  private val progress: MutableFloatState) : () -> Float {
    override operator fun invoke(): Float {
        return progress.value
    }
}
