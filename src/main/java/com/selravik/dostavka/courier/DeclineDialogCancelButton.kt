/*
 * Compose cancel button for the decline dialog that shows CancelLabel content and calls onDismiss
 * when tapped.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

class DeclineDialogCancelButton(
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = onDismiss, content = CancelLabel.content)
    }
}
