package com.selravik.dostavka.courier.ui.theme

import androidx.compose.ui.graphics.Color

// Палитра
val Black    = Color(0xFF080808)
val Black2   = Color(0xFF121212)
val Black3   = Color(0xFF1A1A1A)
val Red      = Color(0xFFDE2532)
val RedDark  = Color(0xFFC62D39)
val Green    = Color(0xFF34C759)
val Yellow   = Color(0xFFFFC107)
val Gold     = Color(0xFFFFD700)
/**
 * White is off-white, 0xE8 per channel, not pure 0xFFFFFF.
 */
val White    = Color(0xFFE8E8E8)
val Dim      = Color(0xFF888888)
val Muted    = Color(0xFF444444)
val Border   = Color(0xFF262626)
val Orange   = Color(0xFFFF9500)

// Lower-case names that many files import, standing for the colours above (own JVM names: the
// getters would clash with the capitalised ones)
@get:JvmName("black") val black    = Black
@get:JvmName("black2") val black2   = Black2
@get:JvmName("border") val border   = Border
@get:JvmName("dim") val dim      = Dim
@get:JvmName("green") val green    = Green
@get:JvmName("muted") val muted    = Muted
@get:JvmName("red") val red      = Red
@get:JvmName("redDark") val redDark  = RedDark
@get:JvmName("white") val white    = White
@get:JvmName("yellow") val yellow   = Yellow
