/*
 * Composable function objects for the route button. `RouteBtnContent` draws the button's row
 * content: an icon, a gap and bold text. `RouteBtnChooserList` draws a column with one full-width
 * button per navigation app. Each button gets a `RouteBtnNavigate` built from the same `lat`,
 * `lng`, `enc`, `showChooser` and `ctx`, differing only in the app key. Because they implement
 * composable function types, instances can be passed directly where content lambdas are expected.
 */
package com.selravik.dostavka.courier

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.White

/**
 * As a data class it compares equal by `text`.
 */
internal data class RouteBtnContent(
    val text: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // "Маршрут" is the icon's accessibility description; the icon is drawn at 14 dp, with a 4
        // dp gap and 12 sp bold text after it.
        Icon(Icons.Filled.Route, "Маршрут", Modifier.size(14.dp))
        Spacer(Modifier.width(4.dp))
        Text(text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A plain class, so instances compare by identity rather than by their coordinates.
 */
class RouteBtnChooserList(
    private val lat: Double,
    private val lng: Double,
    private val enc: String,
    private val showChooser: MutableState<Boolean>,
    private val ctx: Context
) : @Composable () -> Unit {

    // One button per navigation app the route can be opened in
    @Composable
    override fun invoke() = Column(verticalArrangement=Arrangement.Top, horizontalAlignment=Alignment.Start) {
        // List order sets the top-to-bottom order of the buttons. Each key is handed to
        // RouteBtnNavigate unchanged.
        listOf(
            "yandex_navi" to "🚗 Яндекс.Навигатор",
            "yandex_maps" to "🗺 Яндекс.Карты",
            "2gis" to "🏙 2ГИС",
            "google" to "📍 Google Карты"
        ).forEach { (key, label) ->
            TextButton(
                onClick = RouteBtnNavigate(key, lat, lng, enc, showChooser, ctx),
                modifier = Modifier.fillMaxWidth()
            ) {
                // The theme's White is set explicitly on each label.
                Text(label, color = White, fontSize = 15.sp)
            }
        }
    }
}
