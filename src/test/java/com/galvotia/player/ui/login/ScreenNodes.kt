/*
 * Reads and drives Compose content under Robolectric through its semantics tree, without a Compose
 * test rule. It gathers the root views of every window, finds the Compose roots among them, and
 * flattens each into unmerged nodes whose texts and content descriptions are read. type and click
 * invoke the SetText and OnClick actions directly, then idle the main looper so recomposition
 * runs. waitFor alternates idling with real sleeps, so work on other threads can finish.
 */
package com.galvotia.player.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** What the activity's Compose content shows, read and driven through its semantics. */
class ScreenNodes(private val activity: Activity) {
    /**
     * Walks the view tree depth first. Each Compose root contributes its unmerged semantics root,
     * so child nodes keep their own texts.
     */
    private fun roots(view: View): List<SemanticsNode> = when {
        view is ViewRootForTest -> listOf(view.semanticsOwner.unmergedRootSemanticsNode)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Lists a node before its descendants, depth first. click relies on this order.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /** The root views of every window, dialogs included. */
    private fun windows(): List<View> = runCatching {
        // Reads the platform's list of window root views by reflection. If that fails, only the
        // activity's decor view is searched.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        ReflectionHelpers.getField<List<View>>(global, "mViews").toList()
    }.getOrDefault(listOf(activity.window.decorView))

    private fun nodes() = windows().flatMap { roots(it) }.flatMap { all(it) }

    /**
     * A node's texts include those of all its descendants, so a button counts its label's text as
     * its own.
     */
    private fun texts(node: SemanticsNode) = all(node).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    fun shows(text: String) = nodes().any { text in texts(it) }

    /** Every text on screen. */
    fun texts(): List<String> = windows().flatMap { roots(it) }.flatMap { texts(it) }

    /** Types into the field labelled [label], or holding [label]. */
    fun type(label: String, value: String) {
        // A field matches by a label anywhere in its subtree, or by its current editable text, so
        // a field holding a value can be found by that value.
        val field = nodes().first {
            it.config.getOrNull(SemanticsActions.SetText) != null &&
                (label in texts(it) || it.config.getOrNull(SemanticsProperties.EditableText)?.text == label)
        }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    /** Clicks the innermost clickable showing [text]. */
    fun click(text: String) {
        // last picks the deepest match, since parents come before children. The innermost
        // clickable wins over an enclosing one.
        val node = nodes().last { it.config.getOrNull(SemanticsActions.OnClick) != null && text in texts(it) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, giving work on other threads up to 20 s. */
    fun waitFor(done: () -> Boolean) {
        // 200 rounds of 100 ms give about 20 s before the helper fails.
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(100)
        }
        error("the screen did not get there")
    }
}
