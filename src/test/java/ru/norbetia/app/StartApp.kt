package ru.norbetia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.norbetia.shared.Prefs

/**
 * The README's start command: starts the stand-in server (stubs/), points the app's server
 * setting at it, launches MainActivity under Robolectric, prints the texts of the screen it shows
 * and saves it as target/screenshots/start.png. Kept out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartApp {
    /**
     * The empty compose rule attaches to the activity that ActivityScenario launches instead of
     * creating one.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = StandIn.start()
        Prefs.serverUrl = server.url
        println("== stand-in server: ${server.url} ==")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        // Walks the unmerged tree depth-first, so each text appears once in tree order. Editable
        // fields are bracketed to tell input from labels.
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            val out = mutableListOf<String>()
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
                n.children.forEach(::walk)
            }
            walk(root); out
        }
        println("== screen texts ==")
        texts.forEach { println(it) }
        // The decor view is taken inside onActivity and drawn afterwards. Its width and height
        // must be non-zero, or createBitmap throws.
        lateinit var root: android.view.View
        scenario.onActivity { root = it.window.decorView }
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val png = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath} ==")
        scenario.close()
        server.stop()
    }
}
