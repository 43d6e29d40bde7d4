/*
 * Defines the app's single dark Material 3 theme: a fixed colour scheme built from the palette,
 * applied with default typography around the given content.
 */
package com.selravik.dostavka.courier.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here, such as error and tertiary, keep the defaults from darkColorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary          = Red,
    onPrimary        = White,
    primaryContainer = RedDark,
    secondary        = Green,
    background       = Black,
    onBackground     = White,
    surface          = Black2,
    onSurface        = White,
    surfaceVariant   = Black3,
    outline          = Border,
    outlineVariant   = Muted
)

@Composable
fun PremiumCourierTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = DarkColorScheme, typography = Typography(), content = content)
}
