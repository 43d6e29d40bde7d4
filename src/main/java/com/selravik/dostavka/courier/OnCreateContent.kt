/*
 * Composable entry that builds AppContent from the saved courier id, name and code plus the
 * activity, and renders it inside PremiumCourierTheme.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.PremiumCourierTheme

internal class OnCreateContent(
    private val savedId: Int,
    private val savedName: String,
    private val savedCode: String,
    private val activity: MainActivity
) {
    @Composable
    operator fun invoke() {
        PremiumCourierTheme { AppContent(savedId, savedName, savedCode, activity).Content() }
    }
}
