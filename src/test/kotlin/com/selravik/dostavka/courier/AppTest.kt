package com.selravik.dostavka.courier

import android.content.Context
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.CourierServer
import kotlin.coroutines.ContinuationInterceptor

/**
 * Runs the app under Robolectric against the stand-in server (stubs/), started once in-process and
 * reset before each test; Compose is driven through its semantics tree.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {
    companion object {
        init {
            System.setProperty("courier.server", "http://127.0.0.1:" + CourierServer.start())
        }
    }

    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val server get() = CourierServer.state

    @Before
    fun resetAll() {
        CourierServer.reset()
        MainActivity.globalId = 0; MainActivity.globalName = ""; MainActivity.permissions = null
        MainActivity.banReason = null; MainActivity.blockedStatus = null; MainActivity.blockedReason = null
        MainActivity.fcmToken = null; MainActivity.needsPhotoReload = false; PremiumMessagingService.needsReload = false
        CallManager.disconnect()
        // Compose keeps one UI dispatcher per JVM, bound to the first test's Choreographer: point it at
        // this test's and clear what a discarded looper queue left scheduled.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(ui, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(ui.frameClock, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
    }

    @After
    fun closeActivity() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        idle()
    }

    /** Starts MainActivity as the launcher does, optionally with a saved login ("premium" prefs). */
    fun launch(id: Int = 0, name: String = "", code: String = ""): MainActivity {
        if (id > 0) RuntimeEnvironment.getApplication().getSharedPreferences("premium", Context.MODE_PRIVATE)
            .edit().putInt("id", id).putString("name", name).putString("code", code).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return activity
    }

    /** Logs in as courier 1 (Иван Петров) through the login screen and waits for the orders. */
    fun loginAsIvan() {
        launch()
        type("КОД КУРЬЕРА", "ab12")
        click("Войти")
        waitText("Мои заказы")
    }

    fun idle() = ShadowLooper.idleMainLooper()

    /** Advances the main looper's clock (the loader's 5 s poll runs on real time: waitFor covers it). */
    fun advance(ms: Long) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
        idle()
    }

    /** Idles until cond holds, giving the network threads and the loader's 5 s poll time. */
    fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(15)
        }
        fail("timed out waiting for $what; on screen: ${allTexts()}")
    }

    fun waitText(text: String, substring: Boolean = false) = waitFor("\"$text\"") { find(text, substring) != null }

    fun waitToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast()?.toString() == text }

    // ── Compose semantics ────────────────────────────────────────────────────
    /** Every Compose root of every window (the activity and its dialogs). */
    private fun roots(): List<ViewRootForTest> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val views = wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<*>
        val out = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        views.toList().forEach { walk(it as View) }
        return out
    }

    fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun allTexts(): List<String> = nodes().flatMap(::texts)

    fun find(text: String, substring: Boolean = false): SemanticsNode? =
        nodes().lastOrNull { n -> texts(n).any { if (substring) text in it else it == text } }

    fun has(text: String, substring: Boolean = false) = find(text, substring) != null

    private fun withAction(text: String, substring: Boolean, key: androidx.compose.ui.semantics.SemanticsPropertyKey<*>): SemanticsNode {
        waitText(text, substring)
        var n = find(text, substring)!!
        while (n.config.getOrNull(key) == null) n = n.parent ?: error("\"$text\" has no $key")
        return n
    }

    /** Clicks the node showing text (waiting for it to show), or its nearest clickable ancestor. */
    fun click(text: String, substring: Boolean = false) {
        withAction(text, substring, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the field whose label or text is shown as text. */
    fun type(text: String, value: String, substring: Boolean = false) {
        withAction(text, substring, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
