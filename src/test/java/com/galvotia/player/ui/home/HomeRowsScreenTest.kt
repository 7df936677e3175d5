package com.galvotia.player.ui.home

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
import com.galvotia.player.i18n.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home rows on screen: opening tiles, hiding one through remove mode, rows switched off. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsScreenTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }

    private fun nodes(view: View = activity.window.decorView): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun says(n: SemanticsNode, text: String) = all(n).any { c ->
        c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
            c.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(text)
    }

    private fun shows(text: String) = nodes().any { says(it, text) }

    /** The clickable that shows [text], or the tile whose title stands right under it. */
    private fun tile(text: String): SemanticsNode {
        val clickable = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        clickable.lastOrNull { says(it, text) }?.let { return it }
        val title = nodes().last { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }.boundsInRoot
        return clickable.filter { val b = it.boundsInRoot; b.left <= title.left && title.right <= b.right && b.bottom <= title.top + 1f }
            .maxBy { it.boundsInRoot.bottom }
    }

    private fun click(text: String) { tile(text).config[SemanticsActions.OnClick].action!!.invoke(); idle() }

    private fun longClick(text: String) { tile(text).config[SemanticsActions.OnLongClick].action!!.invoke(); idle() }

    @Test
    fun tilesOpenTheirTitleAndAHiddenTileLeavesItsRowForGood() {
        val data = HomeRowsData(
            resume = listOf(ResumeItem(301, ResumeKind.SERIES, "Stub Street", "", 0f)),
            recentLive = listOf(RecentChannel(101, "Stub News 24", ""), RecentChannel(103, "Stub Sport 1", "")),
            topMovies = listOf(NewItem(203, ResumeKind.MOVIE, "Test Pattern Story", "", 0)),
        )
        val opened = ArrayList<String>()
        activity.setContent {
            HomeRows(data, AppLanguage.ENGLISH, { opened += "channel $it" }, { opened += "movie $it" }, { opened += "series $it" })
        }
        idle()
        assertTrue(shows("Live TV: recently watched channels"))
        assertTrue(shows("Top 10 movies"))
        click("Stub News 24")
        click("Test Pattern Story")
        click("Stub Street")
        assertEquals(listOf("channel 101", "movie 203", "series 301"), opened)
        // The tile opened last is the one to focus on the way back.
        assertEquals("resume", HomeReturn.INSTANCE.row)
        assertEquals("SERIES-301", HomeReturn.INSTANCE.key)

        // Long press: remove mode for that row; a click now removes, Done leaves the mode.
        longClick("Stub Sport 1")
        assertTrue(shows("Done"))
        click("Stub Sport 1")
        assertFalse(shows("Stub Sport 1"))
        assertEquals(setOf("103"), HomeRowHidden.INSTANCE.ids(activity, "live"))
        click("Done")
        assertFalse(shows("Done"))
        click("Stub News 24")
        assertEquals("channel 101", opened.last())

        // A row switched off in Settings leaves the screen.
        HomeRowsOff.set(activity, "top_movies", false)
        idle()
        assertFalse(shows("Top 10 movies"))
        assertTrue(shows("Continue watching"))
    }
}
