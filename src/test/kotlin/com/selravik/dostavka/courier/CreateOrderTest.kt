/*
 * Tests the create-order dialog against the test server, plus the helpers behind it: recalcLive
 * for the on-device price estimate, ruPhoneValid, and the geocode callbacks. Each UI test starts
 * with a saved login as courier 1, opens the dialog and waits for the perk list. It then picks
 * addresses by typing a query, waiting for a suggestion and clicking it, which starts geocoding.
 * Night hours are zeroed before every test so prices do not follow the clock, and a test that
 * wants night sets them again.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.CourierServer
import java.util.Calendar

class CreateOrderTest : AppTest() {
    private val baumana = "Казань, ул. Баумана, 1"
    private val pobedy = "Казань, пр. Победы, 141"

    /** No night hours on either side, so prices do not depend on the clock. */
    @Before
    fun dayOnly() {
        // JUnit runs the superclass @Before first, so this runs after the server reset and is not
        // undone by it. A start and end of 0 give an empty night window.
        server.night.addProperty("start", 0); server.night.addProperty("end", 0)
    }

    /**
     * The saved code "AB12" lets launch skip the login screen. The perk label shows only once the
     * dialog has loaded its perks.
     */
    private fun openDialog() {
        launch(1, "Иван Петров", "AB12")
        waitText("Мои заказы")
        click("Создать заказ")
        waitText("Выкуп +100.0₽")
    }

    /** Types query into the field and picks the suggested address. */
    private fun pick(field: String, query: String, address: String) {
        // Counting the matches first and waiting for the count to rise makes the wait end on a new
        // suggestion, not on a card that already showed the address.
        val behind = shown(address) // an order card may show the same address
        type(field, query)
        waitFor("suggestion $address") { shown(address) > behind }
        choose(address)
    }

    /** Clicks the shown suggestion address and waits until it is geocoded. */
    private fun choose(address: String) {
        click(address)
        waitFor("$address geocoded") {
            // Geocoding is done once the field holds the picked address and the geocoding
            // indicator has gone.
            nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == address } && !has("📍 Геокодинг...")
        }
    }

    /**
     * Only Text is counted, not EditableText, so a field holding the same address does not raise
     * the count.
     */
    private fun shown(text: String) = nodes().count { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }

    /**
     * The checkbox is the sibling of the perk label that carries a ToggleableState.
     */
    private fun perkBox(perk: String) = find(perk)!!.parent!!.children.first { SemanticsProperties.ToggleableState in it.config }

    @Test
    fun openingShowsPerksAndAddressPrompt() {
        openDialog()
        assertTrue(has("Новый заказ"))
        listOf("Выкуп +100.0₽", "Хрупкое +50.0₽", "Срочно +150.0₽", "💰 Укажите адреса").forEach { assertTrue(it, has(it)) }
    }

    @Test
    fun pickingFromAddressGeocodesItAndUpdatesPrice() {
        openDialog()
        // With only the destination picked, the price prompt stays, because both addresses are
        // needed.
        pick("Адрес доставки", "Садовая", "Высокая Гора, ул. Садовая, 3")
        assertTrue(has("💰 Укажите адреса"))
        type("Адрес отправки", "Казань")
        waitText("Казань, ул. Кремлёвская, 18")
        // Here the sender is clicked straight from the suggestions for "Казань" instead of through
        // pick. The other suggestions must then disappear.
        click(baumana)
        waitText("💰 737 ₽")
        assertTrue(has("Тариф: Пригород | 17.5км | suburb | по дороге"))
        assertFalse(has("Казань, ул. Кремлёвская, 18"))
        // Editing the address again drops both prices.
        type(baumana, "Каз")
        waitText("💰 Укажите адреса")
    }

    @Test
    fun bothAddressesShowLivePriceThenServerPrice() {
        // With start 0 and end 24, every hour is night.
        server.night.addProperty("end", 24) // night all day: the loaded night hours apply
        openDialog()
        pick("Адрес отправки", "Баум", baumana)
        pick("Адрес доставки", "Побед", pobedy)
        // The live estimate comes first, marked ≈, then the server price replaces it: (150 + 126)
        // × 1.5 = 414, where the night step adds 276 × 0.5 = 138.
        waitText("💰 ≈414 ₽")
        assertTrue(has("Тариф: Город | 6.3км | city | ≈ уточняется"))
        waitText("💰 414 ₽")
        assertTrue(has("Тариф: Город | 6.3км | city | по дороге"))
        assertTrue(has("Город 150₽ → 6.3 км 126₽ → Ночь ×1.5 138₽"))
    }

    @Test
    fun togglingAPerkUpdatesBothPrices() {
        openDialog()
        pick("Адрес отправки", "Баум", baumana)
        val tariffs = server.tariffs.toList()
        server.tariffs.clear() // the preview fails, so only the live price shows
        pick("Адрес доставки", "Побед", pobedy)
        // No night and no perks: 150 + 6.3 km × 20 = 276. The Выкуп perk then adds 100 for 376.
        waitText("💰 ≈276 ₽")
        click("Выкуп +100.0₽")
        waitText("💰 ≈376 ₽")
        assertEquals(ToggleableState.On, perkBox("Выкуп +100.0₽").config[SemanticsProperties.ToggleableState])
        server.tariffs += tariffs
        // The checkbox is clicked through its own OnClick rather than through its label, to cover
        // the box as well.
        perkBox("Хрупкое +50.0₽").config[SemanticsActions.OnClick].action!!.invoke()
        // With the tariffs back the server preview succeeds again: 276 + 100 + 50 = 426.
        waitText("💰 426 ₽")
        assertTrue(has("Город 150₽ → 6.3 км 126₽ → Выкуп 100₽ → Хрупкое 50₽"))
    }

    @Test
    fun createValidatesThenCreatesAndSecondTapClosesAndReloads() {
        openDialog()
        // Validation runs in order. Missing addresses are caught first, then a phone that fails
        // the format, and only then does the request reach the server.
        click("Создать")
        waitToast("Укажите адреса")
        type("Адрес отправки", "Баум")
        type("Адрес доставки", "Побед")
        type("Телефон", "12345")
        click("Создать")
        waitToast("Укажите корректный номер телефона клиента")
        type("12345", "+7 (912) 345-67-89")
        click("Создать")
        waitToast("Нет координат") // typed but not picked: the server's error
        waitText("Создать")
        val port = CourierServer.port
        // Stopping the server turns the next create into a network failure. Restarting on the same
        // port keeps the app's server address valid.
        CourierServer.stop()
        click("Создать")
        waitToast("Ошибка сети, попробуйте ещё раз")
        CourierServer.start(port)
        // Night hours are zeroed again after the restart, as in the @Before.
        dayOnly()
        choose(baumana) // the suggestions of the typed text
        choose(pobedy)
        type("Что доставляем?", "Документы")
        waitText("Создать")
        click("Создать")
        // After success the dialog stays open on a confirmation that repeats the price and its
        // chain.
        waitText("✅ Заказ #107 создан и принят вами")
        assertTrue(has("💰 276 ₽ · Город"))
        assertTrue(has("Город 150₽ → 6.3 км 126₽"))
        val o = server.order(107)!!
        assertEquals(listOf("Документы", "+7 (912) 345-67-89", "1"),
            listOf("description", "client_phone", "courier_id").map { o.get(it).asString })
        waitText("#107") // the lists behind the dialog
        server.order(106)!!.addProperty("total_price", 999) // history: loaded by a reload, not by the 5 s poll
        // Closing after success must remove the dialog and reload the lists, which is why the
        // edited history price shows under Профиль.
        click("Закрыть")
        assertFalse(has("Новый заказ"))
        click("Профиль")
        waitText("999₽")
    }

    @Test
    fun cancelClosesDialog() {
        openDialog()
        click("ОТМЕНА")
        // Closing is waited for instead of asserted at once.
        waitFor("dialog closed") { !has("Новый заказ") }
        assertTrue(has("Мои заказы"))
    }

    @Test
    fun livePriceAddsNightHoursAndPerks() {
        val tariffs = mutableStateOf(listOf(TariffInfo(name = "Город", zoneType = "city", price = 150.0, perKm = 20.0, nightMult = 1.5),
            TariffInfo(name = "Пригород", zoneType = "suburb", price = 300.0, perKm = 25.0, nightMult = 1.3)))
        val perks = mutableStateOf(listOf(PerkItem("Выкуп", price = 100.0), PerkItem("Хрупкое", price = 50.0)))
        // Each call builds fresh states, runs recalcLive once and returns "price zone chain"
        // trimmed. A price of -1 or a chain of "-" left in the result would mean recalcLive did
        // not set them.
        fun live(start: Int, end: Int, sel: List<String> = emptyList(), tLoc: String = "Казань", tLat: Double = 55.779): String {
            val price = mutableStateOf(-1); val chain = mutableStateOf("-"); val zone = mutableStateOf("")
            recalcLive(mutableStateOf(55.7905), mutableStateOf(49.115), mutableStateOf(tLat), mutableStateOf(49.213),
                mutableStateOf("Казань"), mutableStateOf(tLoc), mutableStateOf(0.0), zone, tariffs, mutableStateOf(null),
                price, chain, mutableIntStateOf(start), mutableIntStateOf(end), perks, mutableStateOf(sel))
            return "${price.value} ${zone.value} ${chain.value}".trim()
        }
        val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // A window from now to next contains the current hour, so it is night. One from next round
        // to now wraps across midnight and leaves out only the current hour, so it is day.
        val now = h; val next = (h + 1) % 24
        assertEquals("276 city Город 150₽ → 6.3 км 126₽", live(next, now))
        assertEquals("414 city Город 150₽ → 6.3 км 126₽ → Ночь ×1.5 138₽", live(now, next))
        assertEquals("564 city Город 150₽ → 6.3 км 126₽ → Ночь ×1.5 138₽ → Выкуп 100₽ → Хрупкое 50₽",
            live(now, next, listOf("Хрупкое", "Выкуп")))
        assertEquals("376 city Город 150₽ → 6.3 км 126₽ → Выкуп 100₽", live(0, 0, listOf("Выкуп")))
        // The destination locality picks the suburb tariff: 300 + 6.3 × 25 = 457.5, shown as 457
        // and 157.
        assertEquals("457 suburb Пригород 300₽ → 6.3 км 157₽", live(0, 0, tLoc = "Высокая Гора"))
        assertEquals("0", live(0, 0, tLat = 0.0)) // one point unknown
        tariffs.value = tariffs.value.take(1)
        assertEquals("0 suburb", live(0, 0, tLoc = "Высокая Гора")) // no tariff for the zone
    }

    @Test
    fun ruPhoneValidAcceptsOnlyRussianMobiles() {
        // Accepted forms: +7, 8 or 7 with spaces, brackets and dashes, and surrounding blanks.
        listOf("+7 (912) 345-67-89", "89123456789", "7 912 345 67 89", " +79123456789 ").forEach {
            assertTrue(it, ruPhoneValid(mutableStateOf(it)))
        }
        // Rejected: empty, too short, a non-9 code after 7, one digit short or long, another
        // country code, and letters.
        listOf("", "12345", "+7 (812) 345-67-89", "+7 912 345-67-8", "+7 912 345-67-890", "+1 912 345 67 89", "+7 912 abc 67 89").forEach {
            assertFalse(it, ruPhoneValid(mutableStateOf(it)))
        }
    }

    @Test
    fun onlyTheLatestGeocodeIsDelivered() {
        // req holds the latest request number, so callbacks tagged 1 are dropped and only those
        // tagged 2 arrive.
        val req = mutableIntStateOf(2)
        val got = mutableListOf<String>()
        val cb = { lat: Double, lng: Double, loc: String -> got += "$lat $lng $loc"; Unit }
        notifyGeocode(1, req, cb, 55.0, 49.0, "Старый")
        notifyGeocodeEmpty(1, req, cb)
        assertEquals(emptyList<String>(), got)
        notifyGeocode(2, req, cb, 55.0, 49.0, "Казань")
        notifyGeocodeEmpty(2, req, cb)
        // An empty result reaches the callback as coordinates 0.0 and an empty locality.
        assertEquals(listOf("55.0 49.0 Казань", "0.0 0.0 "), got)
        // An address the service does not know ends as an empty result.
        geocode(CoroutineScope(Job()), req, "Нет такого адреса", cb)
        waitFor("geocode") { got.size == 3 }
        assertEquals("0.0 0.0 ", got[2])
        // geocode takes a new request number by raising req from 2 to 3, and its result is still
        // delivered.
        assertEquals(3, req.intValue)
    }
}
