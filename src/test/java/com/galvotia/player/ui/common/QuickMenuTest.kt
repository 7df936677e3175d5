/*
 * Tests the quick-navigation dialog, the side rail's D-pad behaviour and the TV-link entry by
 * reading the Compose semantics tree instead of using touch input. nodes walks the view hierarchy
 * down to each Compose root and flattens that root's unmerged semantics tree. click uses that list
 * to find the last clickable node labelled with the given text, invokes its click action, and then
 * drains the main looper. The class config installs ShadowTvLinkAddress and lists TvLink under
 * instrumentedPackages for the TV-link test.
 */
package com.galvotia.player.ui.common

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.galvotia.player.i18n.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTvLinkAddress::class], instrumentedPackages = ["com.galvotia.player.ui.common.TvLink"])
class QuickMenuTest {
    /**
     * Runs every queued main-looper task, so recomposition and any posted work finish before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Recursive and depth-first, for example decor view, then its child views, then a Compose
     * root, then all of that root's semantics nodes. Views that are neither a Compose root nor a
     * group add nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return when (view) {
            is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
            is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun click(root: View, text: String) {
        // A match may be the clickable node itself or one of its direct children carrying the
        // text, since a clickable row's label can sit in a child node. If several nodes match, the
        // last in traversal order wins; if none match, last throws and the test fails.
        val node = nodes(root).last { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }
        // Calls the click action directly, so the node's own handler runs with no key or touch
        // event involved.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun quickMenuReachesEachDestinationAndTogglesPrivateMode() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val chosen = ArrayList<QuickDestination>()
        // A plain var, not Compose state, so it changes only through the dismiss callback. Reading
        // it after click therefore shows whether choosing an item closed the menu.
        var open = true
        // These labels must be listed in the same order as QuickDestination.entries, because the
        // final assertion compares the collected choices against the full enum order.
        val labels = listOf("Home", "Live TV", "Programme guide", "Sport hub", "Movies", "Series", "Search", "Settings")
        for (label in labels) {
            open = true
            activity.setContent {
                if (open) QuickMenuDialog(AppLanguage.ENGLISH, QuickDestination.HOME, { chosen += it }, { open = false })
            }
            idle()
            // The menu's semantics are read from the latest dialog's decor view, not from the
            // activity's own views.
            click(ShadowDialog.getLatestDialog().window!!.decorView, label)
            // Choosing closes the menu first.
            assertFalse(open)
        }
        // Eight clicks must yield every destination exactly once, in declaration order.
        assertEquals(QuickDestination.entries.toList(), chosen)

        open = true
        // A null current destination is passed here, unlike the loop above.
        activity.setContent { QuickMenuDialog(AppLanguage.ENGLISH, null, {}, {}) }
        idle()
        // The test records the prior value so it checks for a flip whichever way PrivateMode
        // starts.
        val before = PrivateMode.INSTANCE.enabled
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Private mode")
        assertEquals(!before, PrivateMode.INSTANCE.enabled)
    }

    @Test
    fun leftJumpsToTheRailAndRightComesBack() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val content = FocusRequester()
        var contentFocused = false
        val chosen = ArrayList<QuickDestination>()
        activity.setContent {
            Row {
                QuickNavRail(AppLanguage.ENGLISH, QuickDestination.HOME, { chosen += it })
                // leftToNavRail sits on the content box, so pressing left from that box is what
                // should send focus to the rail.
                Box(
                    Modifier.size(100.dp).leftToNavRail().focusRequester(content)
                        .onFocusChanged { contentFocused = it.isFocused }.focusable(),
                )
            }
        }
        idle()
        content.requestFocus()
        idle()
        assertTrue(contentFocused)
        // Each press sends both down and up and then idles, so handlers acting on either edge have
        // run before the check.
        fun key(code: Int) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            idle()
        }
        // Focus leaving the content box is the only sign that it reached the rail.
        key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertFalse(contentFocused)
        // OK on the rail item it landed on opens that destination.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // Exactly one destination must be chosen from a single OK press.
        assertEquals(1, chosen.size)
        // Right from the rail must return focus to the same content box.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(contentFocused)
    }

    @Test
    fun whileTheTvLinkRunsTheMenuShowsWhereAPhoneReachesIt() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The link is started before composing, and the finally block stops it even if an
        // assertion fails, so it does not keep running into later tests.
        TvLink.start(activity)
        try {
            activity.setContent { QuickMenuDialog(AppLanguage.ENGLISH, null, {}, {}) }
            assertTrue(Dialogs.await("Remote"))
            Dialogs.click("Remote")
            // The menu must show an address ending in the pin query.
            assertTrue(Dialogs.await("/?pin=${TvLink.pin}"))
            // The pin must also appear as a text of its own.
            assertTrue(Dialogs.texts().contains(TvLink.pin))
        } finally {
            TvLink.stop()
        }
    }
}
