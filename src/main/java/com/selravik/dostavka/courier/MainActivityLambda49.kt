package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

/**
 * Same content as `MainActivityLambda$39`, but a separate lambda instance.
 */
internal val `MainActivityLambda$49`: @Composable RowScope.() -> Unit = {
    Text("Позже", color = dim)
}
