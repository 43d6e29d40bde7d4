package com.selravik.dostavka.courier

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.white

object ProfileTitle {

    /**
     * The AnimatedVisibilityScope receiver restricts this to AnimatedVisibility content. Size
     * 20.sp ExtraBold makes it the largest of these labels.
     */
    val content: @Composable AnimatedVisibilityScope.() -> Unit = {
            Text(
                text = "Профиль",
                fontSize = 20.sp,
                color = white,
                fontWeight = FontWeight.ExtraBold
            )
        }
}
