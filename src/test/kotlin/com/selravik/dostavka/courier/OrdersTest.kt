/*
 * Tests the orders screen against CourierServer: lists, accepting, declining, status steps and
 * their photo rules, multi-stop pickups, buyout, the route chooser, photo upload and GPS
 * reporting. A test trims the seed orders before login, then edits the server's order and courier
 * JSON directly and taps 🔄 to make the app reload. Runtime permission prompts are answered by hand
 * through answer. Started activities are read through launched, which leaves out the permission
 * requests.
 */
package com.selravik.dostavka.courier

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.CourierServer

class OrdersTest : AppTest() {
    /**
     * Android starts runtime permission requests as an activity with this action, so it is used
     * both to skip them and to find them.
     */
    private val ASK = "android.content.pm.action.REQUEST_PERMISSIONS"

    /** Keeps only the given seed orders (all if none), logs in as courier [id] and waits for the whole first load. */
    private fun login(id: Int, name: String, code: String, vararg ids: Int) {
        // Keeps only the seed orders whose id is listed.
        if (ids.isNotEmpty()) server.orders.retainAll { it["id"].asInt in ids }
        launch(id, name, code)
        // globalId changes only after the app has logged in, and the following idle runs whatever
        // that load posted to the main looper.
        waitFor("first load") { MainActivity.globalId == id }
        idle()
    }

    private fun ivan(vararg ids: Int) = login(1, "Иван Петров", "AB12", *ids)

    /** Activities started since the last call, without the permission requests. */
    private fun launched(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.action != ASK }.toList()

    /**
     * The !! fails the test at once if the seed has no order with that id.
     */
    private fun order(id: Int) = server.order(id)!!
    private fun status(id: Int) = order(id)["status"].asString

    /**
     * Climbs parents until a node has OnClick, and fails on the root if none does.
     */
    private fun clickable(n: SemanticsNode): SemanticsNode =
        if (n.config.getOrNull(SemanticsActions.OnClick) != null) n else clickable(n.parent!!)

    /**
     * A node counts as enabled when its clickable node carries no Disabled property.
     */
    private fun enabled(text: String) = clickable(find(text)!!).config.getOrNull(SemanticsProperties.Disabled) == null

    /** Clicks the first (not the last) node showing text. */
    private fun clickFirst(text: String) {
        // find returns the last match, so this exists for text shown more than once where the
        // earliest node is wanted.
        val n = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
        clickable(n).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Answers the pending runtime permission request, which must be for perm, as the system dialog would. */
    private fun answer(perm: String, granted: Boolean) {
        // The last request must include perm. The newest permission intent is then answered, with
        // results 0 for granted and -1 for denied, as PackageManager uses.
        assertTrue(perm in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        val ask = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last { it.intent.action == ASK }
        // Granting in the shadow application first makes later permission checks in the app see
        // the grant.
        if (granted) shadowOf(activity.application).grantPermissions(perm)
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(perm))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(if (granted) 0 else -1)))
        idle()
    }

    /**
     * The shadow LocationManager both feeds simulated fixes and exposes the registered listeners.
     */
    private fun locations() = shadowOf(activity.getSystemService(LocationManager::class.java))

    @Test
    fun ordersTabListsMyAndAvailableOrdersAndRefreshShowsHidden() {
        ivan()
        val t = allTexts()
        // allTexts follows tree order, so #103 between the two headers is one of mine, and #102
        // after the second header is available.
        assertTrue(t.indexOf("#103") in t.indexOf("Мои заказы")..t.indexOf("Доступные заказы"))
        assertTrue(t.indexOf("#102") > t.indexOf("Доступные заказы"))
        assertTrue(has("Город 150₽ → 5.9 км 118₽") && has("Пекарня «Каравай»"))
        assertFalse(has("🙈", true))
        // At age 16, the refresh hides the 18+ order #102 and explains why.
        server.courier(1)!!.addProperty("age", 16)
        click("🔄")
        waitText("🙈 Скрыто заказов: 1")
        assertTrue(has("• Возраст 18+") && has("🔞 Заказы 18+ вам недоступны"))
        assertFalse(has("#102"))
    }

    @Test
    fun ordersErrorOffersRetryAndNoOrdersSaysSo() {
        // A changed code makes the server answer 401. Restoring it and clearing the orders makes
        // the retry show the empty list and drop the error.
        server.courier(1)!!.addProperty("code", "ZZ00")
        launch(1, "Иван Петров", "AB12")
        waitText("Ошибка сервера (401)")
        server.courier(1)!!.addProperty("code", "AB12")
        server.orders.clear()
        click("Повторить")
        waitText("Нет заказов")
        assertFalse(has("Ошибка сервера (401)"))
    }

    @Test
    fun tapOnAvailableOrderAcceptsIt() {
        ivan(101)
        // Tapping an available card accepts it. With #101 the only seed, the available section
        // disappears.
        click("Документы в офис")
        waitText("Мои заказы")
        assertEquals("accepted", status(101))
        assertEquals(1, order(101)["courier_id"].asInt)
        assertFalse(has("Доступные заказы"))
    }

    @Test
    fun debtBlockAnswersTapWithPopupInsteadOfAccepting() {
        // Courier 3 is over the debt limit, so a tap opens the popup and the order stays new.
        login(3, "Сергей Волков", "EF56", 101)
        assertTrue(has("⚠️ Долг превышен — новые заказы недоступны"))
        click("Документы в офис")
        waitText("⚠️ Долг превышен")
        assertTrue(has("Долг превысил лимит. Погасите его, чтобы снова принимать заказы."))
        click("ОК")
        assertFalse(has("⚠️ Долг превышен"))
        assertEquals("new", status(101))
    }

    @Test
    fun adminCanForbidAcceptDeclineAndPhoto() {
        // With all three rights false, each action ends in a toast and changes nothing on the
        // server. The camera is not even requested.
        server.courier(1)!!.getAsJsonObject("permissions").apply {
            addProperty("can_accept", false); addProperty("can_decline", false); addProperty("can_photo", false)
        }
        ivan(103, 101)
        click("Документы в офис")
        waitToast("Администратор запретил принимать заказы")
        click("Отказ")
        waitToast("Администратор запретил отклонять заказы")
        click("Сделать фото")
        waitToast("Администратор отобрал права на фотофиксацию")
        assertEquals("new", status(101))
        assertFalse(has("Причина отказа"))
        assertFalse(Manifest.permission.CAMERA in shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun pickupNeedsThePickupPhoto() {
        ivan(103)
        // The app refuses pickup without the photo and sends nothing, so the status stays accepted
        // until the photo exists and a refresh shows it.
        click("Забрал")
        waitToast("Сначала сделайте фото получения")
        assertEquals("accepted", status(103))
        order(103).addProperty("pickup_photo", "/uploads/p.jpg")
        click("🔄")
        waitText("📸 Фото есть")
        click("Забрал")
        waitText("Забран")
        assertEquals("picked_up", status(103))
    }

    @Test
    fun multiShopStopsArePickedUpEachWithItsPhotoAndShowDetails() {
        // The stop objects are the server's own JSON, edited in place. Only the first stop has a
        // photo before login.
        val stops = order(104)["stops"].asJsonArray.map { it.asJsonObject }
        stops[0].addProperty("photo", "/uploads/s0.jpg")
        ivan(104)
        clickFirst("Кофейня «Зерно»")
        waitText("✦ Капучино ×2 — 360₽")
        assertTrue(has("📍 Казань, ул. Пушкина, 5"))
        click("Закрыть")
        assertFalse(has("✦ Капучино ×2 — 360₽"))
        click("Забрал Кофейня «Зерно»")
        // This tap is refused and the second stop stays pending, because the second stop has no
        // photo yet.
        waitToast("Сначала сделайте фото получения")
        assertEquals("pending", stops[1]["status"].asString)
        stops[1].addProperty("photo", "/uploads/s1.jpg")
        click("Забрал Пекарня «Каравай»")
        waitText("✓ Забрал Пекарня «Каравай»")
        // After one stop is picked up the order is still accepted. It becomes picked_up only once
        // the last stop is picked up.
        assertEquals("accepted", status(104))
        click("Забрал Кофейня «Зерно»")
        waitText("Забран")
        assertEquals("picked_up", status(104))
    }

    @Test
    fun inTransitThenDeliveredNeedsDeliveryPhotoAndGoesToHistory() {
        // Delivery is refused without the delivery photo both before and after the in-transit
        // step.
        order(103).addProperty("status", "picked_up")
        ivan(103)
        click("Сдал")
        waitToast("Сначала сделайте фото сдачи")
        click("В пути")
        waitFor("in transit") { status(103) == "in_transit" && !has("Забран") }
        // The toast is cleared so that waitToast waits for a new toast, not the identical earlier
        // one.
        ShadowToast.reset()
        click("Сдал")
        waitToast("Сначала сделайте фото сдачи")
        order(103).addProperty("delivery_photo", "/uploads/d.jpg")
        click("🔄")
        waitText("📸 Фото есть")
        click("Сдал")
        waitText("Нет заказов")
        assertEquals("delivered", status(103))
        click("Профиль")
        // A delivered order leaves the list and appears in the profile history.
        waitText("#103 Казань, пр. Победы, 141")
    }

    @Test
    fun declineSendsTheChosenReason() {
        // Cancel closes the reason dialog without sending. "Другое" with empty text is refused.
        // The typed reason is sent trimmed, and the order goes back to new and shows as available.
        ivan(103)
        click("Отказ")
        click("Отмена")
        assertFalse(has("Причина отказа"))
        click("Отказ")
        click("Другое")
        click("Отказаться")
        waitToast("Выберите или напишите причину")
        type("Опишите причину", "  Колесо спустило ")
        click("Отказаться")
        assertFalse(has("Причина отказа"))
        waitText("Доступные заказы")
        assertEquals("new", status(103))
        assertEquals(listOf("Колесо спустило"), order(103)["decline_reasons"].asJsonArray.map { it.asString })
    }

    @Test
    fun buyoutSendsTheAmount() {
        // The sent amount comes back on the order card with its label.
        ivan(105)
        click("💰 Выкуп")
        type("Сумма выкупа, ₽", "1500")
        click("Отправить")
        assertFalse(has("💰 Выкуп заказа #105"))
        waitText("💰 Выкуп: 1500 ₽ (вернёт клиент)")
    }

    @Test
    fun routeChooserStartsEachNavigator() {
        ivan(101, 103)
        // p is latitude,longitude. One of the URIs below puts longitude first, and the last one
        // repeats the point with the URL-encoded address.
        val p = "55.7922,49.1222"
        // Opened on #103, the chooser stays with it when a reload puts the accepted #101 before it.
        click("Путь к отправителю")
        order(101).apply { addProperty("status", "accepted"); addProperty("courier_id", 1) }
        click("🔄")
        waitFor("#101 under my orders") { !has("Доступные заказы") }
        for ((app, uri) in listOf(
            "🚗 Яндекс.Навигатор" to "yandexnavi://build_route_on_map?lat_to=55.7922&lon_to=49.1222",
            "🗺 Яндекс.Карты" to "yandexmaps://maps.yandex.ru/?rtext=~$p&rtt=auto",
            "🏙 2ГИС" to "dgis://2gis.ru/routeSearch/rsType/car/to/49.1222,55.7922",
            "📍 Google Карты" to "geo:$p?q=$p(" + java.net.URLEncoder.encode("Казань, ул. Кремлёвская, 18", "UTF-8") + ")"
        )) {
            // Each choice must start exactly one activity with its URI and close the chooser,
            // which is then opened again for the next choice.
            click(app)
            assertEquals(listOf(uri), launched().map { it.dataString })
            assertFalse(has("Открыть маршрут"))
            click("Путь к отправителю")
        }
        click("Закрыть")
        assertFalse(has("Открыть маршрут"))
        // Closing without a choice starts nothing.
        assertTrue(launched().isEmpty())
    }

    @Test
    fun photoIsTakenUploadedAndShownAfterNextPoll() {
        ivan(103)
        // Login asks for location first. Declining it leaves the camera request as the next
        // prompt.
        answer(Manifest.permission.ACCESS_FINE_LOCATION, false)
        click("Сделать фото")
        answer(Manifest.permission.CAMERA, true)
        val shot = launched().single()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The bytes stand in for the picture the camera would have written to photoFile.
        activity.photoFile!!.writeBytes(byteArrayOf(1, 2, 3))
        // An upload refused with an error status keeps the photo and asks for no reload.
        activity.prefs.edit().putString("code", "ZZ00").commit()
        PhotoUpload(activity.photoFile!!, "pickup", activity, 103).run()
        assertTrue(activity.photoFile!!.exists() && !MainActivity.needsPhotoReload)
        activity.prefs.edit().putString("code", "AB12").commit()
        // RESULT_OK starts the upload off the main thread. needsPhotoReload turns true once the
        // server has accepted it.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null)
        waitFor("upload") { MainActivity.needsPhotoReload }
        // The server must have recorded exactly one pickup upload for #103.
        assertEquals(listOf("pickup"), server.uploads.filter { it.orderId == 103 }.map { it.type })
        // The loader polls every 5 s of real time.
        waitFor("the next poll", 12_000) { has("📸 Фото есть") }
    }

    @Test
    fun deniedCameraOrLocationPermissionStartsNothing() {
        ivan(103)
        answer(Manifest.permission.ACCESS_FINE_LOCATION, false)
        click("Сделать фото")
        answer(Manifest.permission.CAMERA, false)
        assertTrue(launched().isEmpty())
        // With both permissions denied, no capture intent is started and no location listener is
        // registered.
        assertTrue(locations().locationUpdateListeners.isEmpty())
    }

    @Test
    fun gpsReportsEachFixUntilLogout() {
        ivan(103)
        answer(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // The fix must reach the server keyed by courier id, with its latitude and speed.
        locations().simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.8; longitude = 49.1; speed = 4f })
        waitFor("gps point") { server.gps[1] != null }
        assertEquals(55.8, server.gps[1]!!["lat"].asDouble, 1e-9)
        assertEquals(4.0, server.gps[1]!!["speed"].asDouble, 1e-9)
        click("Профиль")
        // Logging out must unregister every location listener.
        click("Выйти")
        assertTrue(locations().locationUpdateListeners.isEmpty())
    }

    @Test
    fun failedActionToastsServerErrorOrRetryAndFreesButtons() {
        // The app loads #103 as picked_up and shows "В пути", while the server, set back to
        // accepted, refuses the change with its own message.
        order(103).addProperty("status", "picked_up")
        ivan(103)
        order(103).addProperty("status", "accepted")
        click("В пути")
        waitToast("Нельзя сменить статус: accepted → in_transit")
        // After the refused action the button must be usable again.
        assertTrue(enabled("В пути"))
        val port = CourierServer.port
        CourierServer.stop()
        try {
            click("В пути")
            waitToast("Ошибка, попробуйте ещё раз")
        } finally {
            // The server is restarted on the same port even if the wait fails, so the teardown and
            // later tests can still reach it.
            CourierServer.start(port)
        }
        assertTrue(enabled("В пути") && enabled("Сдал"))
    }
}
