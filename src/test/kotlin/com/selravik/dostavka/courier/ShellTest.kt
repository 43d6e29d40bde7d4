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
}
