/*
 * Draws the dialog title in bold, using the theme's White colour and the partner_name of the given
 * StopItem.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.White

class StopDetailDialogTitle(
    private val s: StopItem
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Text(s.partner_name, color = White, fontWeight = FontWeight.Bold)
}
