/*
 * A composable label that draws its fixed text v in White at 13 sp, for use as a menu item's
 * content.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.White

private class RegisterScreenVehicleLabel(private val v: String
) {
    @Composable
    operator fun invoke() {
        Text(text = v, color = White, fontSize = 13.sp)
    }
}
