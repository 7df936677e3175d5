/*
 * Checks that PlaylistPickerDialog first adds a second account to the merged selection, then drops
 * the first one and makes the remaining account active. Two accounts are written to the app's
 * storage. The dialog is composed behind a Compose state flag that its close callback clears.
 * ScreenNodes then clicks through the dialog by its visible texts.
 */
package com.galvotia.player.ui.common

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvotia.player.R
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.login.ScreenNodes
import com.galvotia.player.ui.theme.GalvoTiaTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaylistPickerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun playlistsAreMergedThenSwitched() {
        val home = PlaylistAccounts.upsertCurrent(context, "Home", "http://127.0.0.1:1", "a", "a")
        val other = PlaylistAccounts.add(context, "Other", "http://127.0.0.1:2", "b", "b")
        // Compose state, so setting it back to true recomposes and reopens the dialog for the
        // second round.
        val open = androidx.compose.runtime.mutableStateOf(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { GalvoTiaTheme { if (open.value) PlaylistPickerDialog(AppLanguage.ENGLISH) { open.value = false } } }
        val screen = ScreenNodes(activity)
        screen.waitFor { screen.shows("Other") }
        screen.click("Other")
        screen.click(tr(AppLanguage.ENGLISH, R.string.close))
        // After Other is tapped and the dialog closed, both accounts are selected, in the order
        // Home then Other.
        assertEquals(listOf(home.id, other.id), MergedSources.selected(context).map { it.id })
        assertEquals(false, open.value)
        open.value = true
        screen.waitFor { screen.shows("Home") }
        screen.click("Home")
        screen.click(tr(AppLanguage.ENGLISH, R.string.close))
        // Tapping Home a second time removes it from the selection, leaving only Other.
        assertEquals(listOf(other.id), MergedSources.selected(context).map { it.id })
        // The account left selected also becomes the active one.
        assertEquals(other.id, PlaylistAccounts.activeId(context))
    }
}
