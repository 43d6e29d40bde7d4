/*
 * Draws a two-item bottom bar that reads and writes the caller's tab index: 0 for orders and 1 for
 * profile. Tapping an item only assigns its index. The selected item's icon and label turn Red and
 * the other's turn Dim.
 */
package com.selravik.dostavka.courier

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ListAlt
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.Black2
import com.selravik.dostavka.courier.ui.theme.Dim
import com.selravik.dostavka.courier.ui.theme.Red

@Composable
fun NavigationBarContent(tab: MutableIntState) {
    NavigationBar(containerColor = Black2) {
        // Selection and colour both compare against the same index, so any value other than 0 or 1
        // leaves both items unselected and Dim.
        NavigationBarItem(selected = tab.intValue == 0, onClick = { tab.intValue = 0 },
            icon = { Icon(Icons.AutoMirrored.Filled.ListAlt, "Заказы", tint = if (tab.intValue == 0) Red else Dim) },
            label = { Text("Заказы", fontSize = 11.sp, color = if (tab.intValue == 0) Red else Dim) }
        )
        NavigationBarItem(selected = tab.intValue == 1, onClick = { tab.intValue = 1 },
            icon = { Icon(Icons.Default.Person, "Профиль", tint = if (tab.intValue == 1) Red else Dim) },
            label = { Text("Профиль", fontSize = 11.sp, color = if (tab.intValue == 1) Red else Dim) }
        )
    }
}
