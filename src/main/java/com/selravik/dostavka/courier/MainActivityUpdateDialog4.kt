package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Install button for the update dialog, rendered as a composable.
 */
class MainActivityUpdateDialog4(  private val downloading: MutableState<Boolean>,  private val installing: MutableState<Boolean>,  private val activity: MainActivity,  private val versionCode: Int,  private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Hidden while a download or install is running, so the button cannot start a second one
        // in the middle of either.
        if (!MainActivity.getDownloading(downloading) && !MainActivity.getInstalling(installing)) {
            TextButton(
                onClick = MainActivityUpdateDialog4_1(activity, versionCode, onDismiss)
            ) {
                Text(
                    "УСТАНОВИТЬ",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp
                )
            }
        }
    }
}
