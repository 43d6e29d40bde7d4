/*
 * Covers the courier app's activity shell through the texts it shows: login by code, registration,
 * session expiry, the account tab, permissions, the age prompt, block overlays and tab switching.
 * Each test launches either with no saved login or with a saved courier (id, name, code). It then
 * edits the server's in-memory records and waits for the screen to follow, because changes reach
 * the app only on its next poll or reload. savedId reads the id in the premium shared preferences;
 * after logout or an expired session the test expects it to be 0.
 */
package com.selravik.dostavka.courier

import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class ShellTest : AppTest() {
    /**
     * Gives 0 when no id is stored, which is the value logout and an expired session must leave.
     */
    private fun savedId() = RuntimeEnvironment.getApplication().getSharedPreferences("premium", Context.MODE_PRIVATE).getInt("id", 0)

    @Test
    fun firstStartShowsLoginAndCodeLogsInWithToken() {
        // The token is set before launch so that the login below can send it to the server.
        MainActivity.fcmToken = "tok-1"
        // Keys the server leaves out keep their defaults.
        server.courier(1)!!.apply { remove("vehicle"); remove("status"); remove("ban_reason") }
        launch()
        assertTrue(has("Вход"))
        type("КОД КУРЬЕРА", "ab12")
        click("Войти")
        waitText("Мои заказы")
        waitText("#103")
        assertEquals(1, savedId())
        assertEquals("AB12", activity.prefs.getString("code", ""))
        waitFor("token sent") { server.tokens[1] == "tok-1" }
    }

    @Test
    fun savedLoginOpensMainWithData() {
        launch(1, "Иван Петров", "AB12")
        waitText("#104")
        // globalId is awaited rather than asserted, because it may only be set after the order
        // list is already on screen.
        waitFor("globalId") { MainActivity.globalId == 1 }
    }

    @Test
    fun loginRefusals() {
        launch()
        type("КОД КУРЬЕРА", "zz99")
        click("Войти")
        waitText("Неверный код")
        type("КОД КУРЬЕРА", "ab1")
        // A three-character code keeps the button disabled. The Disabled flag sits on the parent
        // of the node find returns, which is the button around the text.
        assertTrue(SemanticsProperties.Disabled in find("Войти")!!.parent!!.config)
    }

    @Test
    fun adminButtonEntersAsCourierZeroUntilThePollExpiresIt() {
        launch()
        // The admin button enters without any code check. The next poll, made as courier 0, is
        // expected to fail and send the app back to login with the session-expired toast.
        click("Админ")
        assertTrue(has("Профиль"))
        waitText("Вход")
        assertEquals("Сессия истекла — войдите заново", toast())
    }

    @Test
    fun registerOpensFromLoginSubmitsAndBackReturns() {
        launch()
        click("Стать курьером")
        // The first submit happens before any FCM token exists and only gets a wait message. Once
        // a token is set, empty required fields are refused.
        click("Отправить анкету")
        waitText("Подождите")
        click("Понятно")
        MainActivity.fcmToken = "tok-2"
        click("Отправить анкету")
        waitText("Не все поля")
        click("Понятно")
        type("Имя *", "Пётр"); type("Фамилия *", "Сидоров"); type("Телефон *", "+79990000000"); type("Возраст *", "30")
        click("Отправить анкету")
        waitText("Заявка отправлена!")
        // The server keeps the submitted body as it came, so the name and the token sent with the
        // form can be read back from it.
        assertEquals("Пётр", server.applications.single()["name"].asString)
        assertEquals("tok-2", server.applications.single()["fcm_token"].asString)
        click("Отлично!")
        // Back from the confirmation must return to the login screen, not leave the app.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(has("Вход"))
    }

    @Test
    fun pollPicksUpChangesAndA401EndsTheSession() {
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        server.order(103)!!.addProperty("description", "Новый текст")
        waitText("Новый текст")
        // Changing the code on the server makes its code check fail with 401 on the next poll,
        // which is expected to end the session and clear the saved id.
        server.courier(1)!!.addProperty("code", "ZZ00")
        waitText("Вход")
        assertEquals("Сессия истекла — войдите заново", toast())
        assertEquals(0, savedId())
    }

    @Test
    fun accountTabShowsProfileStatsHistoryFinesAndLogsOut() {
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        click("Профиль")
        waitText("Заработано", substring = true)
        waitText("Долг: 500₽ из 3000₽")
        assertTrue(has("#106", substring = true))
        // Tapping a fine in the list opens its detail dialog, which "Понятно" closes.
        click("Опоздание с доставкой", substring = true)
        waitText("Штраф 200₽")
        click("Понятно")
        assertFalse(has("Штраф 200₽"))
        click("Выйти")
        assertTrue(has("Вход"))
        assertEquals(0, savedId())
        assertEquals(0, MainActivity.globalId)
    }

    @Test
    fun financeIsReplacedWhenPermissionDenies() {
        // With can_view_finance false the whole finance block is replaced by the unavailable
        // notice.
        server.courier(1)!!.getAsJsonObject("permissions").addProperty("can_view_finance", false)
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        click("Профиль")
        waitText("Вкладка недоступна")
        assertFalse(has("Заработано", substring = true))
    }

    @Test
    fun passportShowsCodeAndHint() {
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        click("Профиль")
        click("🪪 Паспорт курьера")
        waitText("P-1-7731")
        click("ℹ️ Что это?")
        click("Понятно")
        click("Закрыть")
        assertFalse(has("P-1-7731"))
    }

    @Test
    fun ageDialogAsksOnceAndSavesOnlyAPlausibleAge() {
        // An age of 0 on the server is what triggers the age prompt after login.
        server.courier(1)!!.addProperty("age", 0)
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        waitText("Укажите возраст")
        type("Ваш возраст", "0")
        click("Сохранить")
        assertTrue(has("Введите корректный возраст"))
        // "0" is refused on the phone with a message. "1a9" must reach the server as 19, so
        // non-digits are dropped before the value is checked.
        type("Ваш возраст", "1a9")
        click("Сохранить")
        waitFor("age saved") { server.courier(1)!!["age"].asInt == 19 }
        waitFor("dialog closed") { !has("Укажите возраст") }
    }

    @Test
    fun blockedLoginShowsOverlayAndLogsOut() {
        launch()
        // This code belongs to a courier who is blocked on the server, and logging in with it must
        // show the block overlay at once.
        type("КОД КУРЬЕРА", "cd34")
        click("Войти")
        waitText("🚫 Блокировка")
        assertEquals("blocked", MainActivity.blockedStatus)
        click("Выйти")
        assertTrue(has("Вход"))
        assertNull(MainActivity.blockedStatus)
    }

    @Test
    fun loginOrdersBanBeforeParentBeforeStatus() {
        val c = server.courier(1)!!
        // Ban reason, parent block and vacation are all set together; the ban must win first.
        c.addProperty("status", "on_vacation"); c.addProperty("parent_blocked", 1); c.addProperty("ban_reason", "Мошенничество")
        launch()
        type("КОД КУРЬЕРА", "ab12")
        click("Войти")
        waitText("Мошенничество")
        assertEquals("blocked", MainActivity.blockedStatus)
        // An empty ban_reason counts as no ban.
        c.add("ban_reason", JsonPrimitive(""))
        click("Выйти")
        // Without a ban the parent block wins over the vacation, until the profile lifts it.
        type("КОД КУРЬЕРА", "ab12")
        click("Войти")
        waitText("Работа запрещена родителем")
        // Lifting the parent block on the server must make the next profile refresh show the
        // vacation overlay underneath.
        c.addProperty("parent_blocked", 0)
        waitText("🌴 Отпуск")
        assertFalse(has("Работа запрещена родителем"))
    }

    @Test
    fun tabsSwitch() {
        launch(1, "Иван Петров", "AB12")
        waitText("#103")
        click("Профиль")
        waitText("История")
        assertFalse(has("Мои заказы"))
        click("Заказы")
        assertTrue(has("Мои заказы"))
    }
}
