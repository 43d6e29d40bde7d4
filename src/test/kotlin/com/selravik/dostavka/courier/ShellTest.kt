package com.selravik.dostavka.courier

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ShellTest : AppTest() {
    @Test
    fun firstStartShowsLoginAndCodeLogsIn() {
        launch()
        assertTrue(has("Вход"))
        type("КОД КУРЬЕРА", "ab12")
        click("Войти")
        waitText("Мои заказы")
        assertEquals(1, activity.prefs.getInt("id", 0))
    }

    @Test
    fun savedLoginOpensMainWithData() {
        launch(1, "Иван Петров", "AB12")
        waitText("Мои заказы")
        click("Профиль")
        waitText("Иван Петров")
    }
    @Test
    fun wrongCode() {
        launch()
        type("КОД КУРЬЕРА", "zz99")
        click("Войти")
        waitText("Неверный код")
    }
}
