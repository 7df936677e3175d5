package com.galvotia.player.ui.common

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The Compose dialogs on screen, read and clicked through their semantics. */
object Dialogs {
    private fun root(view: View): RootForTest? =
        view as? RootForTest ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    private fun shown(): List<SemanticsNode> = ShadowDialog.getShownDialogs().filter { it.isShowing }
        .mapNotNull { root(it.window!!.decorView) }.flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }

    /** Texts of the dialogs on screen. */
    fun texts(): List<String> = shown().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Waits (running the main thread) until a dialog shows [text]. */
    fun await(text: String): Boolean {
        repeat(1000) { ShadowLooper.idleMainLooper(); if (texts().any { text in it }) return true; Thread.sleep(10) }
        return false
    }

    /** Clicks the node that shows [text]. */
    fun click(text: String) {
        shown().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }
}
