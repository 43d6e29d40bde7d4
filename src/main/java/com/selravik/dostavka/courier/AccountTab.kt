/*
 * Draws the courier's account tab, a full-screen passport code view, the full-screen status
 * overlays and the age dialog, all as composables on MainActivity. AccountTab keeps one remembered
 * MutableState for the open fine and passes it down to the profile content. A fine row tapped in
 * AccountTabDetails writes its fine into that kind of state, and AccountTab shows the fine dialog
 * while its state is non-null. The four status overlays differ only in title and text, and all
 * delegate to StatusOverlay. The age dialog owns its field text, error and sending flag and shares
 * them with AgeTextChange and AgeDialogSaveButton, which calls ageDialogDone or ageDialogFailed
 * when the request finishes.
 */
package com.selravik.dostavka.courier

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.Black
import com.selravik.dostavka.courier.ui.theme.Black2
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import com.selravik.dostavka.courier.ui.theme.Orange
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.white
import com.selravik.dostavka.courier.ui.theme.yellow

// ── Вкладка «Профиль» ───────────────────────────────────────────────────────
@Composable
fun MainActivity.AccountTab(
    profile: CourierProfile?,
    stats: StatsResponse?,
    history: List<OrderItem>,
    finesList: List<FineItem>,
    finesTotal: Double,
    courierName: String,
    courierCode: String,
    courierId: Int,
    onRefresh: () -> Unit,
    onPassportClick: () -> Unit,
    onLogout: () -> Unit
) {
    // Holds the fine shown in the details dialog, and null means no dialog. It is remembered, so
    // it lives only as long as this tab stays in the composition.
    val selectedFineState = remember { mutableStateOf<FineItem?>(null) }
    // Padding comes after verticalScroll, so the 16.dp inset scrolls together with the content
    // instead of staying fixed at the edges.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Visibility is fixed at true, so the title is always shown and never animates out.
            AnimatedVisibility(visible = true, content = ProfileTitle.content)
            TextButton(onClick = onRefresh) { Text("🔄", fontSize = 18.sp) }
        }
        Text("$courierName · #$courierId", color = dim, fontSize = 12.sp)
        // The loading text and the animated block below are exclusive, so exactly one of them is
        // shown for a given profile.
        if (profile == null) Text("Загрузка…", color = dim)
        AnimatedVisibility(visible = profile != null) {
            // The inner null check is still needed because AnimatedVisibility keeps composing its
            // content while it animates out, and by then profile may already be null. The returned
            // composable is invoked with the animation scope as its receiver.
            if (profile != null) AccountTabAnimatedContent(profile, onPassportClick, stats, this@AccountTab, finesTotal, finesList, selectedFineState)(this)
        }
        Text("История", color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // The heading stays even when the list is empty, and only the placeholder line replaces
        // the rows.
        if (history.isEmpty()) Text("Нет завершённых заказов", color = dim, fontSize = 13.sp)
        for (o in history) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("#${o.id} ${o.delivery_address}", color = white, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // toInt truncates instead of rounding, so 349.99 shows as "349₽".
                Text("${o.total_price.toInt()}₽", color = green, fontSize = 13.sp)
            }
        }
        Button(onClick = onLogout, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Black2)) {
            Text("Выйти", color = red, fontWeight = FontWeight.Bold)
        }
    }
    // Drawn after the Column, so it is not part of the scrolled content. Dismissing it and the
    // confirm button both clear the state, which closes it.
    selectedFineState.value?.let { f ->
        AlertDialog(
            onDismissRequest = { selectedFineState.value = null },
            title = { Text("Штраф ${f.amount.toInt()}₽", color = white, fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text(f.reason, color = white)
                    Text("Дата: ${f.created_at}", color = dim, fontSize = 12.sp)
                    // An order_id of zero or below hides the order line.
                    if (f.order_id > 0) Text("Заказ #${f.order_id}", color = dim, fontSize = 12.sp)
                    // Only the exact string "paid" counts as paid, and every other status,
                    // including unknown ones, shows "Не оплачен" in red.
                    Text(if (f.status == "paid") "Оплачен ${f.paid_at}" else "Не оплачен", color = if (f.status == "paid") green else red, fontSize = 12.sp)
                }
            },
            confirmButton = { TextButton(onClick = { selectedFineState.value = null }, content = GotItLabel.content) },
            containerColor = Black2
        )
    }
}

/** Profile, finance and fines; drawn inside the account card. */
internal fun AccountTabDetails(
    profile: CourierProfile,
    onPassportClick: () -> Unit,
    stats: StatsResponse?,
    activity: MainActivity,
    finesTotal: Double,
    finesList: List<FineItem>,
    selectedFineState: MutableState<FineItem?>
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(profile.name, color = white, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("📞 ${profile.phone}", color = dim, fontSize = 13.sp)
        Text("Транспорт: ${profile.vehicle}", color = dim, fontSize = 13.sp)
        Text("⭐ ${profile.rating} (${profile.ratingCount})", color = yellow, fontSize = 13.sp)
        // Missing stats fall back to a default-constructed StatsResponse, so the finance lines
        // still render before stats arrive.
        val s = stats ?: StatsResponse()
        Text("Заработано: ${s.earned.toInt()}₽", color = green, fontSize = 14.sp)
        // Red only when debt strictly exceeds the limit, so debt 500 with limit 500 stays white.
        Text("Долг: ${s.debt.toInt()}₽ из ${s.limit.toInt()}₽", color = if (s.debt > s.limit) red else white, fontSize = 14.sp)
        // The colour tests the raw Double and the text shows it truncated, so a total of 0.5 shows
        // "0₽" in red.
        Text("Штрафы: ${finesTotal.toInt()}₽", color = if (finesTotal > 0) red else white, fontSize = 14.sp)
        for (f in finesList) {
            // Tapping a row stores that fine in the shared state, and the owner of that state then
            // draws its details dialog.
            Text("⚠️ ${f.amount.toInt()}₽ — ${f.reason}", color = dim, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().clickable { selectedFineState.value = f })
        }
        TextButton(onClick = onPassportClick) { Text("🪪 Паспорт курьера", color = Orange) }
    }
}

/**
 * Shows the courier's name and passport code on a black full-screen background. A null profile
 * shows both as empty text, and the hint dialog is driven by one remembered Boolean that the three
 * hint helpers read and write.
 */
@Composable
fun MainActivity.PassportScreen(profile: CourierProfile?, onClose: () -> Unit) {
    val showPassportHintState = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(Black).clickable(enabled = false) {}.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Text("Паспорт курьера", color = white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(profile?.name ?: "", color = dim, modifier = Modifier.padding(top = 8.dp))
        Text(profile?.passportCode ?: "", color = Orange, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(vertical = 24.dp))
        TextButton(onClick = ShowPassportHintTrue(showPassportHintState)) { Text("ℹ️ Что это?", color = dim) }
        Button(onClick = onClose, colors = ButtonDefaults.buttonColors(containerColor = Black2)) { Text("Закрыть", color = white) }
    }
    if (showPassportHintState.value) {
        AlertDialog(
            onDismissRequest = HidePassportHint(showPassportHintState),
            text = { Text("Покажите этот код партнёру или клиенту, чтобы подтвердить, что вы курьер сервиса.", color = white) },
            confirmButton = { DismissPassportHintButton(showPassportHintState)() },
            containerColor = Black2
        )
    }
}

// ── Экраны блокировки: закрывают вкладки, оставляя только выход ────────────
@Composable
private fun StatusOverlay(title: String, reason: String, until: String, onLogout: () -> Unit) {
    Box(Modifier.fillMaxSize().background(Black).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
        Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = red, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(12.dp))
            Text(reason, color = white, fontSize = 15.sp)
            // An empty until hides the "До" line, and ParentBlockedOverlay always passes an empty
            // one.
            if (until.isNotEmpty()) Text("До: $until", color = dim, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
            Spacer(Modifier.height(24.dp))
            Button(onClick = onLogout, colors = ButtonDefaults.buttonColors(containerColor = Black2)) { Text("Выйти", color = white) }
        }
    }
}

/**
 * The suspended, blocked and vacation overlays pass their arguments through unchanged and differ
 * only in the title.
 */
@Composable
fun MainActivity.SuspendedOverlay(reason: String, until: String, onLogout: () -> Unit) = StatusOverlay("⛔ Отстранение", reason, until, onLogout)

@Composable
fun MainActivity.BlockedOverlay(reason: String, until: String, onLogout: () -> Unit) = StatusOverlay("🚫 Блокировка", reason, until, onLogout)

@Composable
fun MainActivity.VacationOverlay(reason: String, until: String, onLogout: () -> Unit) = StatusOverlay("🌴 Отпуск", reason, until, onLogout)

/**
 * No reason or end date comes from the caller, so the parent block always shows the same fixed
 * text and no "До" line.
 */
@Composable
fun MainActivity.ParentBlockedOverlay(onLogout: () -> Unit) = StatusOverlay("👪 Родительский контроль", "Работа запрещена родителем", "", onLogout)

// ── Диалог возраста ─────────────────────────────────────────────────────────
@Composable
fun MainActivity.AgeDialog(courierId: Int, onDone: () -> Unit) {
    // This scope belongs to the dialog's composition, so a save still in flight is cancelled if
    // the dialog leaves the screen.
    val scope = rememberCoroutineScope()
    val ageText = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val isSending = remember { mutableStateOf(false) }
    // Dismissing by tapping outside or pressing back calls onDone directly, just like the later
    // button, and sends nothing.
    AlertDialog(
        onDismissRequest = onDone,
        title = AgeDialogTitle,
        text = {
            Column {
                OutlinedTextField(ageText.value, AgeTextChange(ageText), label = AgeFieldLabel, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                error.value?.let { Text(it, color = red, fontSize = 12.sp) }
            }
        },
        confirmButton = { AgeDialogSaveButton(scope, ageText, error, isSending, this, courierId, onDone)() },
        dismissButton = { AgeDialogLaterButton(onDone)() },
        containerColor = Black2
    )
}

/**
 * Called on the main thread by the save button after the server confirms success.
 */
fun ageDialogDone(onDone: () -> Unit) = onDone()

/**
 * Only for a response that is not 2xx or lacks success true, and a thrown exception sets "Нет
 * связи" in the button instead.
 */
fun ageDialogFailed(error: MutableState<String?>) {
    error.value = "Не удалось сохранить"
}
