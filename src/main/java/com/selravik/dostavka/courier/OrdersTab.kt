/*
 * Builds the courier's orders tab, with a header, status notices, the courier's own orders and the
 * orders open to accept, inside a pull-to-refresh container. Dialog visibility lives in remembered
 * state: a non-zero order id in declineOid or buyoutOid opens that order's dialog, and boolean
 * flags open the debt popup and the create-order dialog. Order actions go through
 * MainActivity.doAction, which gets the loadingOid state and the reload callback along with the
 * API call to make. The same file also holds the smaller card pieces: action buttons, tag chips,
 * the route chooser with its navigator launch, the photo button, the stop detail dialog and the
 * status labels.
 */
package com.selravik.dostavka.courier

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.Black2
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.white
import com.selravik.dostavka.courier.ui.theme.yellow
import java.net.URLEncoder

// ── Вкладка «Заказы» ────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainActivity.OrdersTab(
    available: List<OrderItem>,
    myOrders: List<OrderItem>,
    courierId: Int,
    courierName: String,
    courierCode: String,
    ordersError: String?,
    reload: () -> Unit,
    blockedByDebt: Boolean,
    hiddenInfo: HiddenInfo?,
    ageRestricted: Boolean
) {
    // loadingOid, declineOid and buyoutOid use 0 for "no order"; each card is enabled only while
    // loadingOid is 0. All of these states are handed to OrderCardContent with each card.
    val ctx = LocalContext.current
    val localScope = rememberCoroutineScope()
    val loadingOid = remember { mutableIntStateOf(0) }
    val declineOid = remember { mutableIntStateOf(0) }
    val buyoutOid = remember { mutableIntStateOf(0) }
    val isRefreshing = remember { mutableStateOf(false) }
    val showDebtPopup = remember { mutableStateOf(false) }
    val showCreateOrder = remember { mutableStateOf(false) }
    // The pull gesture and the toolbar button share this one refresh callback, so both drive the
    // same isRefreshing flag.
    val refresh = OrdersTabRefreshState(reload, this, isRefreshing)

    // A tap on an available order accepts it: refused when the administrator forbids it, and
    // answered with the debt popup while orders are blocked by debt.
    val accept: (OrderItem) -> Unit = { o ->
        if (MainActivity.permissions?.canAccept == false) {
            // The check is "== false" rather than "!canAccept", so accepting stays allowed while
            // permissions is null or canAccept is not false.
            Toast.makeText(ctx, "Администратор запретил принимать заказы", Toast.LENGTH_SHORT).show()
        } else if (blockedByDebt) {
            showDebtPopup.value = true
        } else {
            // The order id goes to doAction with the loading state, and the lambda sends the
            // accept call with the courier id and code as strings.
            MainActivity.doAction(ctx, localScope, loadingOid, reload, this@OrdersTab, o.id) {
                api.accept(o.id, mapOf("courier_id" to courierId.toString(), "code" to courierCode))
            }
        }
    }

    // Each card keeps its own selected stop, so a stop chosen on one order opens no dialog on another;
    // its callers key it by order id, so that state moves with the order when the list changes.
    @Composable
    fun OrderCard(item: OrderItem, onClick: (() -> Unit)?) {
        // Remembered per card instance and starting at -1, so each order card keeps its own value
        // across recompositions.
        val detailStop = remember { mutableStateOf(-1) }
        val shape = RoundedCornerShape(14.dp)
        val colors = CardDefaults.cardColors(containerColor = Black2)
        val content: @Composable ColumnScope.() -> Unit = {
            OrderCardContent(item, this@OrdersTab, ctx, detailStop, loadingOid, courierId, courierCode, reload, declineOid, localScope, buyoutOid)
        }
        // Own orders pass a null onClick and get a plain card that cannot be tapped. Available
        // orders get a clickable card that is disabled while any order action is running.
        if (onClick != null) {
            Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = loadingOid.intValue == 0, shape = shape, colors = colors, elevation = CardDefaults.cardElevation(0.dp), content = content)
        } else {
            Card(modifier = Modifier.fillMaxWidth(), shape = shape, colors = colors, elevation = CardDefaults.cardElevation(0.dp), content = content)
        }
    }

    PullToRefreshBox(isRefreshing = isRefreshing.value, onRefresh = refresh, modifier = Modifier.fillMaxSize()) {
        // The whole list scrolls as one column, so both sections and the notices above them move
        // together. A new order therefore shows up when the lists passed in change and the tab
        // recomposes.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Заказы", color = white, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { showCreateOrder.value = true }, content = CreateOrderIcon.content)
                    IconButton(onClick = refresh, content = RefreshIcon.content)
                }
            }
            Text("$courierName · #$courierId", color = dim, fontSize = 12.sp)
            // The debt warning can be tapped and opens the same popup as a blocked accept.
            if (blockedByDebt) {
                Text("⚠️ Долг превышен — новые заказы недоступны", color = red, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickable { showDebtPopup.value = true })
            }
            // The block is hidden when hiddenInfo is null or its count is 0 or less. Null reasons
            // count as an empty list, so only the count line shows.
            if (hiddenInfo != null && hiddenInfo.count > 0) {
                Column {
                    Text("🙈 Скрыто заказов: ${hiddenInfo.count}", color = yellow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    for (reason in hiddenInfo.reasons.orEmpty()) Text("• $reason", color = dim, fontSize = 12.sp)
                }
            }
            if (ageRestricted) Text("🔞 Заказы 18+ вам недоступны", color = dim, fontSize = 12.sp)
            // An error replaces only the empty-list text; any orders passed in are still listed
            // below it. "Повторить" calls reload directly, without the refresh indicator.
            if (ordersError != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(ordersError, color = red, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    TextButton(onClick = reload) { Text("Повторить", color = red, fontWeight = FontWeight.Bold) }
                }
            } else if (available.isEmpty() && myOrders.isEmpty()) {
                Text("Нет заказов", color = dim, fontSize = 14.sp)
            }
            if (myOrders.isNotEmpty()) {
                Text("Мои заказы", color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // key(o.id) ties each card's remembered state to its order, so it does not move to
                // another order when the list reorders.
                for (o in myOrders) key(o.id) { OrderCard(o, null) }
            }
            if (available.isNotEmpty()) {
                Text("Доступные заказы", color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Нажмите на заказ, чтобы принять его", color = dim, fontSize = 12.sp)
                // Only available orders get a click handler; a tap goes through accept, which
                // applies the permission and debt checks.
                for (o in available) key(o.id) { OrderCard(o) { accept(o) } }
            }
        }
    }

    // The debt popup has no actual debt figures, so its progress bar is always passed
    // DebtPercent(1.0).
    if (showDebtPopup.value) {
        AlertDialog(
            onDismissRequest = DebtPopupDismiss(showDebtPopup),
            confirmButton = { DebtPopupButton(showDebtPopup) },
            title = DebtExceededTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Долг превысил лимит. Погасите его, чтобы снова принимать заказы.", color = white)
                    // Blocked means the debt has reached its limit, so the bar is full.
                    LinearProgressIndicator(progress = DebtPercent(1.0), modifier = Modifier.fillMaxWidth(), color = red)
                }
            },
            containerColor = Black2
        )
    }

    // The dialog stays open while declineOid is non-zero. The id is read into oid so the confirm
    // action keeps it.
    if (declineOid.intValue != 0) {
        val oid = declineOid.intValue
        val onDismiss = OrdersTabDeclineReset(declineOid)
        // Remembered inside this branch, so the chosen reason and custom text are dropped when the
        // dialog closes. Reopening it for any order starts blank.
        val selected = remember { mutableStateOf("") }
        val custom = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = DeclineDialogDismiss(onDismiss),
            confirmButton = { DeclineDialogContent(ctx, onDismiss, localScope, selected, custom, this@OrdersTab, oid, { reloadAfterDecline(reload) })() },
            dismissButton = { DeclineDialogCancelButton(onDismiss)() },
            title = DeclineReasonTitle,
            text = {
                Column {
                    // Both the whole row and its radio button set the same option, so a tap on the
                    // label also selects it.
                    for (option in listOf("Далеко ехать", "Не успеваю", "Проблема с транспортом", "Другое")) {
                        Row(Modifier.fillMaxWidth().clickable(onClick = DeclineOptionRowSelect(option, selected)), verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = selected.value == option, onClick = DeclineOptionRadioSelect(option, selected))
                            Text(option, color = white)
                        }
                    }
                    // The free-text field appears only for "Другое", and custom keeps its text if
                    // the courier switches to another reason.
                    if (selected.value == "Другое") {
                        OutlinedTextField(value = custom.value, onValueChange = DeclineCustomTextChange(custom), modifier = Modifier.fillMaxWidth(), placeholder = { Text("Опишите причину") })
                    }
                }
            },
            containerColor = Black2
        )
    }

    // The id is read into oid before the buttons are built, so the request uses that id no matter
    // what close does to buyoutOid.
    if (buyoutOid.intValue != 0) {
        val oid = buyoutOid.intValue
        val close = OrdersTabBuyoutReset(buyoutOid)
        // Remembered inside this branch, so each opening of the buyout dialog starts with an empty
        // amount.
        val amount = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = {
                    close()
                    MainActivity.doAction(ctx, localScope, loadingOid, reload, this@OrdersTab, oid) {
                        // The amount is sent as a trimmed string. The Number keyboard below only
                        // chooses the on-screen keyboard and does not limit what can be typed or
                        // pasted.
                        api.buyout(oid, mapOf("amount" to amount.value.trim(), "courier_id" to courierId.toString(), "code" to courierCode))
                    }
                }) { Text("Отправить", color = green, fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = close) { Text("Отмена", color = dim) } },
            title = { Text("💰 Выкуп заказа #$oid", color = white, fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it },
                    label = { Text("Сумма выкупа, ₽") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            },
            containerColor = Black2
        )
    }

    // The create-order dialog gets reload, so it can refresh the lists itself.
    if (showCreateOrder.value) {
        CreateOrderDialog(onDismiss = OrdersTabCreateOrderClose(showCreateOrder), reload = reload)
    }
}

/** Action button of an order card, disabled while any order action is running. */
@Composable
fun MainActivity.ActBtn(text: String, color: Color, enabled: Boolean, onClick: () -> Unit) {
    // Content is forced white on the given container color. Callers pass in the enabled state.
    Button(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color, contentColor = Color.White),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(text, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Small status tag: text in the given color on a background of the same color at 15% alpha, so
 * each tag tints to its own hue.
 */
@Composable
fun MainActivity.TagChip(text: String, color: Color) {
    Text(
        text,
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.background(color.copy(alpha = 0.15f), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/** Route button: opens the chooser of navigator apps for the point. */
@Composable
fun MainActivity.RouteBtn(lat: Double, lng: Double, address: String, label: String, color: Color, ctx: Context) {
    // Each route button keeps its own chooser flag, so opening one button's chooser does not open
    // another's.
    val showChooser = remember { mutableStateOf(false) }
    Button(
        onClick = RouteBtnShowChooser(showChooser),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color.copy(alpha = 0.15f), contentColor = color),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
    ) { RouteBtnContent(label)(this) }
    // The address is URL-encoded as UTF-8 before it reaches the chooser list, and URLEncoder turns
    // spaces into "+". Only the last branch of navigate uses this encoded text.
    if (showChooser.value) {
        AlertDialog(
            onDismissRequest = RouteBtnHide(showChooser),
            confirmButton = { RouteBtnChooserButton(showChooser)() },
            title = { Text("Открыть маршрут", color = white, fontWeight = FontWeight.Bold) },
            text = { RouteBtnChooserList(lat, lng, URLEncoder.encode(address, "UTF-8"), showChooser, ctx)() },
            containerColor = Black2
        )
    }
}

/** Starts the navigator [app] with a route to the point and closes the chooser. */
internal fun navigate(lat: Double, lng: Double, enc: String, showChooser: MutableState<Boolean>, ctx: Context, app: String) {
    // The chooser is closed before launching, so it also closes when the app is missing and the
    // toast shows.
    showChooser.value = false
    // The first two schemes take latitude first. The third takes longitude first, so lat 55.75,
    // lng 37.61 gives ".../to/37.61,55.75". Any other app value falls back to a geo URI labelled
    // with the encoded address and pinned to one package.
    val intent = when (app) {
        "yandex_navi" -> Intent(Intent.ACTION_VIEW, Uri.parse("yandexnavi://build_route_on_map?lat_to=$lat&lon_to=$lng"))
        "yandex_maps" -> Intent(Intent.ACTION_VIEW, Uri.parse("yandexmaps://maps.yandex.ru/?rtext=~$lat,$lng&rtt=auto"))
        "2gis" -> Intent(Intent.ACTION_VIEW, Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/$lng,$lat"))
        else -> Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng($enc)")).setPackage("com.google.android.apps.maps")
    }
    try {
        // If the chosen scheme or pinned package has no handler, startActivity throws
        // ActivityNotFoundException. That is turned into a short toast instead of a crash.
        ctx.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(ctx, "Приложение не установлено", Toast.LENGTH_SHORT).show()
    }
}

/** Camera button for the order's pickup or delivery photo. */
@Composable
fun MainActivity.PhotoBtn(oid: Int, type: String) {
    // The context is read during composition and passed into the click handler together with the
    // order id and photo type.
    IconButton(onClick = PhotoBtnClick(LocalContext.current, this, oid, type)) {
        Icon(Icons.Filled.PhotoCamera, contentDescription = "Сделать фото", tint = dim)
    }
}

/** Details of one shop of a multi_shop order. */
@Composable
fun MainActivity.StopDetailDialog(stop: StopItem, onDismiss: () -> Unit) {
    // The address line always shows. Item lines follow, and null items count as none.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { StopDetailDialogButton(onDismiss)() },
        title = { StopDetailDialogTitle(stop)() },
        text = {
            Column {
                Text("📍 ${stop.address}", color = dim, fontSize = 13.sp)
                for (ci in stop.items.orEmpty()) {
                    // Quantity is shown only above 1. The line total is price × quantity cut down
                    // to whole rubles, so 149.9 × 2 = 299.8 shows as "299₽".
                    Text("✦ ${ci.name}" + (if (ci.quantity > 1) " ×${ci.quantity}" else "") + " — ${(ci.price * ci.quantity).toInt()}₽", color = white, fontSize = 13.sp)
                }
                // Only the exact status "picked_up" adds the picked-up mark.
                if (stop.status == "picked_up") Text("✅ Забрано", color = green, fontSize = 13.sp)
            }
        },
        containerColor = Black2
    )
}

/**
 * Maps known order statuses to Russian labels. Any other status string is returned unchanged, so
 * new server statuses still show up raw.
 */
fun MainActivity.ruStatus(status: String): String = when (status) {
    "new" -> "Новый"
    "accepted" -> "Принят"
    "picked_up" -> "Забран"
    "in_transit" -> "В пути"
    "delivered" -> "Доставлен"
    "completed" -> "Завершён"
    "cancelled" -> "Отменён"
    else -> status
}
