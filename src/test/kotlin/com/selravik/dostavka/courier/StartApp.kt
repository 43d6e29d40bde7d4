package com.selravik.dostavka.courier

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the stand-in server runs in-process (AppTest), and MainActivity is
 * started from the launcher intent as Android starts it; the texts on screen are printed and the
 * screen is written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.selravik.dostavka.courier")
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        advance(1000)
        println("Screen: " + allTexts().filter { it.isNotBlank() }.joinToString(" | "))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: target/screen.png")
    }
}
