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
import java.time.Duration

/** A 1920x1080 landscape screen showing one composable, time passing, and what the screen shows. */
class LiveHost(content: @Composable () -> Unit) {
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)
    val activity: ComponentActivity

    init {
        com.galvotia.player.AppHost.wakeComposeDispatcher()
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-xhdpi")
        activity = controller.setup().get()
        activity.setContent { content() }
        open += this
        advance(100)
    }

    /**
     * Ends the activity and lets its last frames run: Compose's main dispatcher outlives a test,
     * and a frame it waits for when the looper is reset would stall the next test's effects.
     */
    fun close() {
        if (!open.remove(this)) return
        controller.pause().stop().destroy()
        advance(300)
    }

    companion object {
        private val open = mutableListOf<LiveHost>()

        /** Closes the hosts a test opened; tests call it from @After. */
        fun closeAll() {
            open.toList().forEach { it.close() }
        }
    }

    /** Lets [ms] of app time pass, with as much real time for work on other threads. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 100L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // Nothing draws the window here, so the layout a frame would do is asked for, as the
            // Compose test rule does.
            roots().forEach { it.measureAndLayoutForTest() }
            shadowOf(Looper.getMainLooper()).idle()
            left -= step
        }
    }

    /** The address the screen's player is playing, if any. */
    fun playing(): String? {
        fun players(v: View): List<androidx.media3.ui.PlayerView> = when (v) {
            is androidx.media3.ui.PlayerView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { players(v.getChildAt(it)) }
            else -> emptyList()
        }
        return players(activity.window.decorView)
            .firstNotNullOfOrNull { it.player?.currentMediaItem?.localConfiguration?.uri?.toString() }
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

    /** Clicks the element that shows [text], as a tap would; an open dialog's comes first. */
    fun click(text: String) {
        val node = nodes().last { node ->
            (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)) &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        advance(200)
    }

    /** Clicks the button inside the element that shows [text] (a row's star, for one). */
    fun clickInside(text: String) {
        val row = nodes().first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                node.config.getOrNull(SemanticsActions.OnClick) != null
        }
        val button = row.children.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        advance(200)
    }

    /** Long-presses the element that shows [text], as a held touch would. */
    fun longClick(text: String) {
        val node = nodes().first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
                node.config.getOrNull(SemanticsActions.OnLongClick) != null
        }
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
        advance(200)
    }

    /** Types [value] into the text field that shows [label] (its placeholder or its text). */
    fun type(label: String, value: String) {
        val node = nodes().first { node ->
            node.config.getOrNull(SemanticsActions.SetText) != null &&
                (node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } ||
                    node.config.getOrNull(SemanticsProperties.EditableText)?.text == label)
        }
        node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(value))
        advance(200)
    }

    /** Presses and releases [keyCode] on the focused view, as a remote does. */
    fun key(keyCode: Int) {
        val root = activity.window.decorView
        if (!root.hasFocus()) roots().map { it.view }.lastOrNull()?.requestFocus()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        advance(200)
    }

    private fun roots(): List<ViewRootForTest> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(view: View) {
            if (view is ViewRootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let(::collect)
        return roots
    }

    private fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
}

/**
 * Compose's main dispatcher lives for the JVM: work that reached it after a test's end (a coroutine
 * resumed from another thread) left it waiting on a looper message that the reset between tests
 * dropped, and then it runs nothing more. Its wake-up is run once here, as its frame would run it.
 */
/** The stub servers of stubs/ (python3 stubs/run.py), on the ports StubServers gives this test JVM. */
object LiveStubs {
    val xtream get() = com.galvotia.player.data.xtream.StubServers.base("xtream")
    val m3u get() = com.galvotia.player.data.xtream.StubServers.base("m3u") + "/playlist.m3u"

    fun start() {
        xtream
    }
}

/**
 * Puts back what the live screen keeps in memory between tests (the app's stores are objects):
 * the account's channel edits, category locks and the parental code.
 */
fun resetLiveState(context: android.content.Context) {
    com.galvotia.player.data.settings.AccountSettingsStore.updateChannels(context, LiveStubs.xtream, "demo") {
        com.galvotia.player.data.settings.ChannelSettings()
    }
    com.galvotia.player.data.settings.AccountSettingsStore.updateSection(
        context, LiveStubs.xtream, "demo", com.galvotia.player.data.settings.CatalogSection.LIVE,
    ) { com.galvotia.player.data.settings.SectionSettings() }
    com.galvotia.player.data.settings.CategoryLocks.locked.forEach { com.galvotia.player.data.settings.CategoryLocks.unlockKey(context, it) }
    LiveLocks.locked = emptySet()
    LiveLocks.closed = emptySet()
    com.galvotia.player.data.settings.SettingsStore.update(context) { it.copy(parentalPin = "", lastLiveCategory = "ALL") }
    com.galvotia.player.data.settings.UserCategories.ensure(context)
    com.galvotia.player.data.settings.UserCategories.list(context).forEach {
        com.galvotia.player.data.settings.UserCategories.delete(context, it.id)
    }
    clearEpgMemoryCache()
}
