package com.selravik.dostavka.courier

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.white

object ComposableSingletons_MainActivityKt_19 {

    /**
     * The AnimatedVisibilityScope receiver restricts this to AnimatedVisibility content. Size
     * 20.sp with weight 800 makes it the largest text among these singletons.
     */
    val `lambda-26`: @Composable AnimatedVisibilityScope.() -> Unit = {
            Text(
                text = "Профиль",
                fontSize = 20.sp,
                color = white,
                fontWeight = FontWeight(weight = 800)
            )
        }
}
