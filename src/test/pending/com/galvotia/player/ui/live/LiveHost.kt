package com.galvotia.player.ui.live

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.Socket
import java.time.Duration

/** A 1920x1080 landscape screen showing one composable, time passing, and what the screen shows. */
class LiveHost(content: @Composable () -> Unit) {
    val activity: ComponentActivity

    init {
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-xhdpi")
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { content() }
        advance(100)
    }

    /** Lets [ms] of app time pass, with as much real time for work on other threads. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Advances until [text] shows, up to [ms]. */
    fun waitFor(text: String, ms: Long = 8000): Boolean {
        var left = ms
        while (left > 0) {
            if (texts().any { it == text }) return true
            advance(100); left -= 100
        }
        return false
    }

    fun texts(): List<String> = nodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Clicks the element that shows [text], as a tap would. */
    fun click(text: String) {
        val node = nodes().first { node ->
            (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)) &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        advance(200)
    }

    /** Presses and releases [keyCode] on the focused view, as a remote does. */
    fun key(keyCode: Int) {
        val root = activity.window.decorView
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        advance(200)
    }

    private fun nodes(): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::collect)
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }
}

/** The stub servers of stubs/ (python3 stubs/run.py), started once per test run on moved ports. */
object LiveStubs {
    private const val OFFSET = 750
    val xtream = "http://127.0.0.1:${18080 + OFFSET}"
    val m3u = "http://127.0.0.1:${18082 + OFFSET}/playlist.m3u"

    private val process: Process by lazy {
        val script = listOf(File("../stubs/run.py"), File("stubs/run.py")).first { it.exists() }
        ProcessBuilder("python3", script.path, "--offset", OFFSET.toString())
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .start()
            .also { p -> Runtime.getRuntime().addShutdownHook(Thread { p.destroy() }) }
    }

    fun start() {
        process
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", 18080 + OFFSET).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("the stub servers did not start")
    }
}
