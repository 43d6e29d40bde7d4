/*
 * Function object that reads the shared progress state on each call and returns its current
 * fraction.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableFloatState

class UpdateDialogProgress(  private val progress: MutableFloatState) : () -> Float {
    override operator fun invoke(): Float {
        return progress.value
    }
}
