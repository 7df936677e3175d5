package com.galvotia.player.ui.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.ParentalHost
import com.galvotia.player.ui.live.LiveTvCache
import com.galvotia.player.ui.live.PrivateCategoryHost
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The settings as the root shows them, with the app-wide hosts beside them (parental code, private
 * categories), for an account of the stub panel whose live catalogue is cached.
 */
class SettingsHost(username: String = "demo", password: String = "demo123", openAccounts: Boolean = false) {
    val language = AppLanguage.ENGLISH
    val context = RuntimeEnvironment.getApplication()
    val server = StubServers.base("xtream")
    val account: PlaylistAccount
    val activity: ComponentActivity
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java)

    init {
        RuntimeEnvironment.setQualifiers("w1024dp-h600dp-land-xhdpi")
        SettingsStore.ensure(context)
        // The store outlives a test in memory; each host starts from the defaults.
        SettingsStore.update(context) { AppSettings() }
        account = PlaylistAccounts.add(context, "Stub", server, username, password)
        PlaylistAccounts.setActive(context, account.id)
        runBlocking {
            val api = XtreamApi(server, username, password)
            api.loadLiveChannels().getOrNull()?.let { channels ->
                LiveTvCache.save(context, server, username, password, api.loadLiveCategories().getOrThrow(), channels)
            }
        }
        activity = controller.setup().get()
        open += this
        activity.setContent {
            SettingsScreen(language, server, username, password, {}, openAccounts)
            ParentalHost(language)
            PrivateCategoryHost(language)
        }
        idle()
    }

    /**
     * Ends the activity and lets its last frames run: Compose's main dispatcher outlives a test,
     * and a frame it waits for when the looper is reset would stall the next test's effects.
     */
    fun close() {
        if (!open.remove(this)) return
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    companion object {
        private val open = mutableListOf<SettingsHost>()

        /** Closes the hosts a test opened; tests call it from @After. */
        fun closeAll() = open.toList().forEach { it.close() }
    }

    fun text(id: Int, vararg args: Any?) = tr(language, id, *args)

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun roots(view: View): List<SemanticsNode> = composeRoots(view).map { it.semanticsOwner.unmergedRootSemanticsNode }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    // Dialogs are windows of their own, so every root view the window manager holds is read.
    private fun nodes(): List<SemanticsNode> =
        (listOf(activity.window.decorView) + windowViews()).distinct().flatMap { roots(it) }.flatMap { all(it) }

    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> = runCatching {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }.getOrDefault(emptyList())

    private fun labels(node: SemanticsNode) = all(node).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    fun shows(text: String) = nodes().any { text in labels(it) }

    fun showsStart(prefix: String) = nodes().any { node -> labels(node).any { it.startsWith(prefix) } }

    fun click(text: String) {
        val node = nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && text in labels(it) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Clicks the last clickable that shows no text: the code keypad's backspace key. */
    fun clickUnlabelled() {
        val node = nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && labels(it).isEmpty() }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun longClick(text: String) {
        val node = nodes().last { it.config.getOrNull(SemanticsActions.OnLongClick) != null && text in labels(it) }
        node.config[SemanticsActions.OnLongClick].action!!.invoke()
        idle()
    }

    /** Types into the only text field on screen, or the one showing [label]. */
    fun type(value: String, label: String? = null) {
        val field = nodes().last { it.config.getOrNull(SemanticsActions.SetText) != null && (label == null || label in labels(it)) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Enters a code on the parental keypad. */
    fun pin(code: String) = code.forEach { click(it.toString()) }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing draws the window here, so the layout a frame would do is asked for, as the
        // Compose test rule does.
        (listOf(activity.window.decorView) + windowViews()).distinct().flatMap { composeRoots(it) }.forEach { it.measureAndLayoutForTest() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets app time pass with real time, so work on other threads keeps pace; up to 30 s for [done]. */
    fun waitFor(done: () -> Boolean) {
        repeat(300) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            idle()
            if (done()) return
        }
        error("the screen did not get there")
    }
}
