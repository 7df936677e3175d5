/*
 * Shows ContentUpdateScreen for the demo account on the local Xtream stubs, after saving that
 * account as the current playlist. The test waits until the Finish button appears, then expects
 * the Live TV label and at least three lines reading "Done · …". Clicking Finish must run the
 * close callback.
 */
package com.galvotia.player.ui.common

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.login.LocalStubs
import com.galvotia.player.ui.login.ScreenNodes
import com.galvotia.player.ui.theme.GalvoTiaTheme
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentUpdateScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aPlaylistIsRefreshedWithItsProgress() {
        // The stubs must answer before the screen starts refreshing the playlist.
        LocalStubs.start()
        PlaylistAccounts.upsertCurrent(context, "Stub panel", LocalStubs.xtream, "demo", "demo123")
        var closed = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            GalvoTiaTheme { ContentUpdateScreen(AppLanguage.ENGLISH, LocalStubs.xtream, "demo", "demo123") { closed = true } }
        }
        val screen = ScreenNodes(activity)
        screen.waitFor { screen.shows(tr(AppLanguage.ENGLISH, R.string.finish_2)) }
        val done = tr(AppLanguage.ENGLISH, R.string.done)
        assertTrue(screen.shows(tr(AppLanguage.ENGLISH, R.string.live_tv_3)))
        // Counts lines that begin with the done text followed by " · "; three or more must be
        // present once Finish shows.
        assertTrue(screen.texts().count { it.startsWith("$done · ") } >= 3)
        screen.click(tr(AppLanguage.ENGLISH, R.string.finish_2))
        assertTrue(closed)
    }
}
