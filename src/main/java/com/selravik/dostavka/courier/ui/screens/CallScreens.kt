/*
 * Two full-screen call overlays that keep no state of their own. They draw only what they are
 * given and report taps through callbacks. The caller decides which one shows and supplies the
 * caller name, the already formatted timer text and the mute flag. Both centre a column on a Black
 * background, with the name and status on top and two buttons in a row 24dp apart.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.Black
import com.selravik.dostavka.courier.ui.theme.Black3
import com.selravik.dostavka.courier.ui.theme.Dim
import com.selravik.dostavka.courier.ui.theme.Green
import com.selravik.dostavka.courier.ui.theme.Red
import com.selravik.dostavka.courier.ui.theme.White
import com.selravik.dostavka.courier.ui.theme.Yellow

/** Full-screen overlay for a ringing call. */
@Composable
fun IncomingCallScreen(callerName: String, onAccept: () -> Unit, onDecline: () -> Unit) {
    // Black has full alpha, so the background hides whatever is drawn behind, and fillMaxSize with
    // Center puts the column in the middle of the screen.
    Box(Modifier.fillMaxSize().background(Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("📞 Входящий звонок", color = Dim, fontSize = 16.sp)
            Spacer(Modifier.height(12.dp))
            Text(callerName, color = White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(40.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // Row order places decline on the left in Red and accept on the right in Green.
                Button(onClick = onDecline, colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                    Text("Отклонить", color = White, fontWeight = FontWeight.Bold)
                }
                Button(onClick = onAccept, colors = ButtonDefaults.buttonColors(containerColor = Green)) {
                    Text("Принять", color = White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** Full-screen overlay for a call in progress, with its running time. */
@Composable
fun ActiveCallScreen(callerName: String, timer: String, muted: Boolean, onToggleMute: () -> Unit, onEnd: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(callerName, color = White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // The timer is shown exactly as passed and nothing here formats or advances it, so it
            // only changes when the caller recomposes with a new string.
            Text(timer, color = Dim, fontSize = 18.sp)
            Spacer(Modifier.height(40.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                Button(onClick = onToggleMute, colors = ButtonDefaults.buttonColors(containerColor = Black3)) {
                    // Label and colour both follow muted: true shows "Без звука" in Yellow, false
                    // shows "Микрофон" in White. A tap only calls onToggleMute, so the label flips
                    // only after the caller passes a new muted value.
                    Text(if (muted) "Без звука" else "Микрофон", color = if (muted) Yellow else White)
                }
                Button(onClick = onEnd, colors = ButtonDefaults.buttonColors(containerColor = Red)) {
                    Text("Завершить", color = White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
