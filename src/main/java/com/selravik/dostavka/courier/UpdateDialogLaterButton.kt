package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * "Later" button for the update dialog (keeps the version as dismissed), rendered as a composable.
 */
class UpdateDialogLaterButton(  private val downloading: MutableState<Boolean>,  private val installing: MutableState<Boolean>,  private val activity: MainActivity,  private val versionCode: Int,  private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Hidden while a download or install is running, so the dialog cannot be put off in the
        // middle of either.
        if (!downloading.value && !installing.value) {
            TextButton(
                onClick = UpdateDialogCancel(activity, versionCode, onDismiss)
            ) {
                Text(
                    "Позже",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
            }
        }
    }
}
