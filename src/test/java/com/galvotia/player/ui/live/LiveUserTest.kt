/*
 * Exercises what a viewer changes and keeps on the live screen: starring, hiding, PIN locks,
 * private categories, per-account channel edits, search, a merged M3U playlist and the remembered
 * last channel. Before each test the stubs are started, the live state is reset, the display is
 * set to tablet mode and the stub panel is stored as the current account. The open helper composes
 * the screen together with the parental and private-category hosts, because the PIN pad and
 * category dialogs come from those. Several tests close a host and open a new one to prove that a
 * change persisted.
 */
package com.galvotia.player.ui.live

import android.app.Application
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.ParentalHost
import com.galvotia.player.ui.common.WatchHistory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What a viewer keeps and changes on the live screen: favourites, hiding, locks, own categories. */
@RunWith(RobolectricTestRunner::class)
class LiveUserTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val en = AppLanguage.ENGLISH

    @Before
    fun reset() {
        LiveStubs.start()
        resetLiveState(app)
        // These tests run in tablet mode, whereas LiveScreenTest sets TV mode.
        SettingsStore.update(app) { it.copy(displayMode = DisplayModeOverride.TABLET) }
        // The screen then runs with a current account matching the server and user it is given.
        PlaylistAccounts.upsertCurrent(app, "Demo", LiveStubs.xtream, "demo", "demo123")
    }

    @After
    fun close() = LiveHost.closeAll()

    /** The live screen with the overlays the app's root shows over it (PIN pad, category picker). */
    private fun open(shows: String = "Stub News 24"): LiveHost = LiveHost {
        LiveTvScreen(en, LiveStubs.xtream, "demo", "demo123", "Demo", onBack = {})
        ParentalHost(en)
        PrivateCategoryHost(en)
    }.also { assertTrue(it.texts().toString(), it.waitFor(shows)) }

    /**
     * Enters a PIN by clicking each digit's key in turn: "1234" clicks 1, 2, 3, then 4.
     */
    private fun LiveHost.pin(code: String) = code.forEach { click(it.toString()) }

    @Test
    fun starredChannelsFormTheFavouritesCategory() {
        val host = open()
        // Pressing inside the Cinema Classic row stars channel 105, which is then the only live
        // favourite stored.
        host.clickInside("Cinema Classic")
        assertEquals(listOf(105), FavoritesStore.load(app, FavoritesStore.LIVE))
        host.click("Favourites")
        val shown = host.texts()
        assertTrue(shown.toString(), shown.contains("CHANNEL LIST (1)") && shown.contains("Cinema Classic"))
    }

    @Test
    fun hidesChannelsAndCategories() {
        val host = open()
        host.longClick("Kids Toons")
        // The actions close as the selection starts.
        host.click("Select categories")
        assertFalse(host.texts().contains("Hide channel"))
        // The hide button counts the current selection, here the one long-pressed channel.
        host.click("Hide (1)")
        assertFalse(host.texts().contains("Kids Toons"))
        host.longClick("Radio")
        host.click("Hide this category")
        assertFalse(host.texts().toString(), host.texts().contains("Radio"))
        // Both stay hidden the next time the screen opens.
        host.close()
        val again = open()
        assertFalse(again.texts().contains("Kids Toons") || again.texts().contains("Radio"))
    }

    @Test
    fun aLockedCategoryAsksForThePinAndRefusesAWrongOne() {
        val host = open()
        host.longClick("Sport")
        host.click("Lock category")
        // The same PIN is entered twice, once to set it and once to confirm it. After that the
        // category's channels are no longer listed.
        host.pin("1234")
        host.pin("1234")
        assertFalse(host.texts().contains("Stub Sport 1"))
        host.click("Sport")
        host.click("Unlock")
        host.pin("9999")
        assertTrue(host.texts().contains("Wrong code"))
        assertFalse(host.texts().contains("Stub Sport 1"))
        host.advance(2000)
        host.pin("1234")
        host.advance(500)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Stub Sport 1", "Stub Sport 2 HD")))
    }

    @Test
    fun privateCategoryIsCreatedFilledRenamedAndDeleted() {
        val host = open()
        // Move to on a channel offers New category. The new category Mine then holds Local Info as
        // its only channel.
        host.longClick("Local Info")
        host.click("Move to")
        host.click("New category")
        host.type("Category name", "Mine")
        host.click("OK")
        host.click("Mine")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("CHANNEL LIST (1)", "Local Info")))
        host.longClick("Mine")
        host.click("Rename")
        host.type("Mine", "Ours")
        host.click("OK")
        assertTrue(host.texts().toString(), host.texts().contains("Ours") && !host.texts().contains("Mine"))
        host.longClick("Ours")
        host.click("Delete category")
        // The menu's Delete asks for confirmation, and the second Delete answers it.
        host.click("Delete")
        assertFalse(host.texts().contains("Ours"))
    }

    @Test
    fun channelEditsOfTheAccountAreApplied() {
        AccountSettingsStore.updateChannels(app, LiveStubs.xtream, "demo") {
            // Before the screen opens: 107 is renamed Music Plus, 106 is hidden, and 101 is moved
            // into category 3.
            it.copy(renames = mapOf(107 to "Music Plus"), hidden = setOf(106), moves = mapOf(101 to "3"))
        }
        val host = open()
        val all = host.texts()
        assertTrue(all.contains("Music Plus"))
        // Music Live is absent because 107 now shows its new name, and Kids Toons is absent
        // because 106 is hidden.
        assertFalse(all.contains("Music Live") || all.contains("Kids Toons"))
        host.click("Cinema")
        // Cinema now lists two channels: its own Cinema Classic plus Stub News 24, moved by the
        // edit.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("CHANNEL LIST (2)", "Stub News 24", "Cinema Classic")))
    }

    @Test
    fun searchNarrowsTheChannels() {
        val host = open()
        // The lowercase query still finds both Sport channels and no others.
        host.type("Search", "sport")
        val shown = host.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf("CHANNEL LIST (2)", "Stub Sport 1", "Stub Sport 2 HD")))
        assertFalse(shown.contains("Stub News 24"))
    }

    @Test
    fun aMergedPlaylistAddsItsChannels() {
        // The app's start gives the M3U source its storage.
        M3uSource.init(app)
        // PREFIX added to the stub playlist URL makes the account an M3U source with empty
        // credentials.
        val m3u = PlaylistAccounts.add(app, "Tuner", M3uSource.PREFIX + LiveStubs.m3u, "", "")
        // Toggling marks this playlist as merged into the current account's lists.
        MergedSources.toggle(app, m3u.id)
        val host = open()
        // 16 channels in total: the panel's 8 plus 8 from the playlist. The playlist name appears
        // upper-cased as TUNER.
        assertTrue(host.texts().toString(), host.waitFor("CHANNEL LIST (16)"))
        assertTrue(host.texts().contains("TUNER"))
        // The merged copy of a channel (listed last) plays from its own playlist.
        host.click("Stub News 24")
        host.advance(1000)
        // The M3U stub serves streams under /play/live next to its playlist, so this URL proves
        // the merged copy played rather than the panel's.
        assertEquals(LiveStubs.m3u.replace("/playlist.m3u", "/play/live/101.ts"), host.playing())
    }

    @Test
    fun theLastCategoryAndChannelAreRememberedWithTheWatchHistory() {
        val host = open()
        host.click("Cinema")
        host.click("Cinema Classic")
        host.advance(1000)
        // One second of playback puts 105 first in the live watch history.
        assertEquals(105, WatchHistory.ids(app, WatchHistory.LIVE).firstOrNull())
        host.close()
        // Reopening shows Cinema Classic and a one-channel list, so both the category and the
        // channel were restored.
        val again = open("Cinema Classic")
        assertTrue(again.texts().toString(), again.texts().contains("CHANNEL LIST (1)"))
    }
}
