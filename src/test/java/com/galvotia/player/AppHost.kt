package com.galvotia.player

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * The host's part of a device, played under Robolectric: a 1920x1080 landscape screen, the
 * launcher's start of MainActivity, time passing, and pictures of what the screen shows. The app
 * itself runs through its own classes. The launcher and the tests start it the same way.
 */
object AppHost {
    /** 960x540 dp at xhdpi: a 1920x1080 landscape screen. */
    const val SCREEN = "w960dp-h540dp-land-xhdpi"

    private val started = mutableListOf<ActivityController<MainActivity>>()

    /** Starts MainActivity as the launcher does, on a device whose language is [locale] (e.g. "de-rDE") if given. */
    fun start(intent: Intent? = null, locale: String? = null): ActivityController<MainActivity> {
        wakeComposeDispatcher()
        RuntimeEnvironment.setQualifiers(if (locale == null) SCREEN else "$locale-$SCREEN")
        val launch = intent ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().also { started += it }
    }

    /**
     * Runs the frame Compose's main dispatcher may still wait for from an earlier test of this JVM
     * (its Choreographer is gone), so the effects of the next start are not held back.
     */
    fun wakeComposeDispatcher() {
        val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
        val wake = main.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main)
        (wake as android.view.Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    /**
     * Ends the activities started and lets their last frames run: Compose's main dispatcher
     * outlives a test, and a frame it still waits for would stall the next test's effects.
     */
    fun closeAll() {
        started.forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        advance(300)
    }

    /**
     * Lets [ms] of app time pass on the main looper, in steps of 100 ms that also let as much real
     * time pass, so work on other threads (network, disk) keeps pace with the app's clock.
     */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /**
     * Lets time pass until [done] (at most 15 s), with the layout a drawn frame would do (lazy rows
     * place their items then); otherwise fails, naming what the screen shows ([texts]).
     */
    fun waitFor(activity: MainActivity, texts: () -> Any, done: () -> Boolean) {
        fun layout(view: View) {
            if (view is ViewRootForTest) view.measureAndLayoutForTest()
            if (view is ViewGroup) for (i in 0 until view.childCount) layout(view.getChildAt(i))
        }
        repeat(150) { if (done()) return; advance(100); layout(activity.window.decorView) }
        error("the screen did not get there: ${texts()}")
    }

    /** Lets time pass until the screen shows [text] (at most 15 s): past the app's ready hold, which a busy machine stretches. */
    fun waitForText(activity: MainActivity, text: String) = waitFor(activity, { texts(activity) }) { text in texts(activity) }

    /** Draws the activity's window into [file] as a PNG (needs GraphicsMode NATIVE). */
    fun snapshot(activity: MainActivity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The texts the screen shows, in the activity's window and in an open dialog's or menu's. */
    fun texts(activity: MainActivity): List<String> = nodes(activity).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    /** Clicks the element that shows [text], as a tap would, and lets [ms] pass. */
    fun click(activity: MainActivity, text: String, ms: Long = 100) {
        val node = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        advance(ms)
    }

    private fun nodes(activity: MainActivity): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        // Every window's root view: the activity's, an open dialog's and a popup's (a menu).
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        org.robolectric.util.ReflectionHelpers.getField<List<View>>(global, "mViews").toList().forEach(::collect)
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }
}
