/*
 * Renders a text button, labelled by LaterLabel, that calls onDone when tapped.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class AgeDialogLaterButton(
    private val onDone: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextButton(onDone, content = LaterLabel)
    }
}
