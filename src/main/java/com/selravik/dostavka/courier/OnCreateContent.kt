package com.selravik.dostavka.courier

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import com.selravik.dostavka.courier.ui.theme.PremiumCourierTheme

internal class OnCreateContent(
    private val savedId: Int,
    private val savedName: String,
    private val savedCode: String,
    private val activity: MainActivity
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, i: Int) {
        // When i masked with 0xb equals 2 and the composer allows skipping, the theme content is
        // not recomposed.
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Both the start and end calls check isTraceInProgress, so trace events stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1404046488,
                    i,
                    -1,
                    "com.selravik.dostavka.courier.MainActivity.onCreate.<anonymous> (MainActivity.kt:189)"
                )
            }
            // The app theme wraps the main content, built from the saved id, name and code.
            PremiumCourierTheme(composableLambda(composer, 743962576, true, MainActivityOnCreate2_1(savedId, savedName, savedCode, activity)), composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
