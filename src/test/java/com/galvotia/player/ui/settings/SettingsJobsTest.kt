/*
 * Drives each settings job through the real settings screen. Every test builds a SettingsHost,
 * which resets the settings to defaults, adds and activates a stub-panel account, caches its live
 * catalogue and composes the settings screen. The test then clicks labels looked up from string
 * resources and checks what was stored in SettingsStore, AccountSettingsStore, PlaylistAccounts or
 * another store. Work that finishes later, such as loading categories, updating the EPG or running
 * the speed test, is awaited with host.waitFor, which lets up to 30 s of real and looper time
 * pass. closeHosts tears down every host a test opened.
 */
package com.galvotia.player.ui.settings

import android.content.Intent
import android.net.Uri
import com.galvotia.player.R
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.EpgOverrides
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.WatchHistory
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings' jobs, driven through the screens against the stub panel. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * Closes every host still in SettingsHost's open list. This lets Compose's last frames run so
     * they do not stall the next test's effects.
     */
    @After
    fun closeHosts() = SettingsHost.closeAll()

    @Test
    fun everySectionOpensWithItsSettings() {
        val host = SettingsHost()
        // Each section title is paired with a setting that is shown only once that section is
        // open.
        val sections = listOf(
            R.string.accounts_and_playlists to R.string.add_a_new_account,
            R.string.interface_and_appearance to R.string.language,
            R.string.home_rows to R.string.home_row_toggle_desc,
            R.string.live_tv to R.string.server_channel_numbers,
            R.string.channels_and_categories to R.string.manage_categories,
            R.string.movies_and_series to R.string.poster_columns,
            R.string.player_and_display to R.string.tunnel_mode,
            R.string.audio_and_subtitles to R.string.preferred_audio_language,
            R.string.programme_guide_2 to R.string.xmltv_source,
            R.string.network to R.string.speed_test,
            R.string.parental_control to R.string.four_digit_code,
            R.string.system_and_maintenance to R.string.clear_logo_cache,
            R.string.user_guide_2 to R.string.getting_started,
            R.string.about to R.string.version,
        )
        for ((section, content) in sections) {
            // click picks the last clickable node showing the text, so a title shown in an open
            // section does not hide the list entry.
            host.click(host.text(section))
            // The assertion message is the section's name, so a failure says which section did not
            // open.
            assertTrue(host.text(section), host.shows(host.text(content)))
        }
    }

    @Test
    fun settingsReachWhatReadsThem() {
        val host = SettingsHost()
        host.click(host.text(R.string.player_and_display))
        host.click(host.text(R.string.tunnel_mode))
        assertTrue(SettingsStore.current.tunneling)
        // The button label is the number joined to the translated minutes unit, for example "30
        // min".
        host.click("30 ${host.text(R.string.min)}")
        assertEquals(30, SettingsStore.current.sleepTimerMinutes)
        host.click(host.text(R.string.live_tv))
        host.click(host.text(R.string.server_channel_numbers))
        assertFalse(SettingsStore.current.useServerChannelNumbers)
    }

    @Test
    fun parentalCodeIsSetChangedAndRemoved() {
        val host = SettingsHost()
        host.click(host.text(R.string.parental_control))
        host.click(host.text(R.string.four_digit_code))
        // A new code is entered twice: once to set it and once to confirm it.
        host.pin("1234")
        host.pin("1234")
        assertEquals("1234", SettingsStore.current.parentalPin)
        // Setting a code also turns on the adult lock.
        assertTrue(SettingsStore.current.lockAdult)
        host.click(host.text(R.string.lock_settings))
        // Turning on the settings lock asks for the current code first.
        host.pin("1234")
        assertTrue(SettingsStore.current.lockSettings)
        host.click(host.text(R.string.four_digit_code))
        // Changing the code takes the current code, then the new code twice.
        host.pin("1234")
        host.pin("4321")
        host.pin("4321")
        assertEquals("4321", SettingsStore.current.parentalPin)
        host.click(host.text(R.string.pc_remove_code))
        // Removing the code needs the code, and it also switches the settings lock off.
        host.pin("4321")
        assertEquals("", SettingsStore.current.parentalPin)
        assertFalse(SettingsStore.current.lockSettings)
    }

    @Test
    fun wrongCodeAndEmptyNameAreRefused() {
        val host = SettingsHost()
        // The code is stored directly, so the test skips the create flow.
        SettingsStore.update(host.context) { it.copy(parentalPin = "1234") }
        host.click(host.text(R.string.parental_control))
        host.click(host.text(R.string.lock_settings))
        // A wrong code shows the error and leaves the lock off.
        host.pin("9999")
        assertTrue(host.shows(host.text(R.string.pc_wrong)))
        assertFalse(SettingsStore.current.lockSettings)
        // Backspace during the wrong code's red flash: once it ends, the keypad takes the code.
        host.clickUnlabelled()
        var waited = 0
        // done returns true on its tenth call. Each call follows a 100 ms sleep and 100 ms of
        // looper time, so about a second passes and the red flash has time to end.
        host.waitFor { ++waited >= 10 }
        host.pin("1234")
        assertTrue(SettingsStore.current.lockSettings)
        // Ends any parental request still open without running its action.
        com.galvotia.player.ui.common.ParentalUi.finish(false)
        host.idle()
        host.click(host.text(R.string.channels_and_categories))
        host.click(host.text(R.string.manage_channels))
        host.click(host.text(R.string.uc_new_title))
        // Confirming a new group with an empty name shows the empty-name message instead of
        // saving.
        host.click(host.text(R.string.uc_ok))
        assertTrue(host.shows(host.text(R.string.uc_name_empty)))
    }

    @Test
    fun playlistsAreListedActivatedEditedDeletedAndChooseCategories() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Added before the host is built, so the accounts list shows it beside the host's own
        // account "Stub", which the host makes active.
        val second = PlaylistAccounts.add(context, "Second", "http://127.0.0.1:1", "trial", "trial123")
        val host = SettingsHost(openAccounts = true)
        assertTrue(host.shows("Second") && host.shows("Stub"))
        host.click("Second")
        host.click(host.text(R.string.use))
        assertEquals(second.id, PlaylistAccounts.activeId(context))
        host.click("Stub")
        host.click(host.text(R.string.category_choice_button))
        // Choosing categories records the account as pending, under its label.
        assertEquals("Stub", CategoryChoice.pending?.label)
        host.click(host.text(R.string.edit))
        host.type("Renamed", host.text(R.string.playlist_name))
        host.click(host.text(R.string.save))
        assertTrue(PlaylistAccounts.list(context).any { it.label == "Renamed" })
        host.click("Second")
        host.click(host.text(R.string.delete))
        // The second click lands on the confirmation's delete button, because click takes the last
        // matching node.
        host.click(host.text(R.string.delete))
        assertFalse(PlaylistAccounts.list(context).any { it.id == second.id })
    }

    @Test
    fun categoryManagerHidesRenamesAndMoves() {
        val host = SettingsHost()
        host.click(host.text(R.string.channels_and_categories))
        host.click(host.text(R.string.manage_categories))
        // The categories appear only after they load, so the test waits for them.
        host.waitFor { host.shows("News") }
        host.click("News")
        val live = { AccountSettingsStore.peek(host.context, host.server, "demo").live }
        // Clicking a category toggles it hidden; "1" is News's category id.
        assertTrue("1" in live().hidden)
        host.longClick("Sport")
        host.click(host.text(R.string.rename))
        host.type("Sports")
        host.click(host.text(R.string.confirm))
        // Renames are stored by category id, "2" being Sport's id.
        assertEquals("Sports", live().renames["2"])
        host.longClick("Cinema")
        host.click(host.text(R.string.move_category))
        assertTrue(host.shows(host.text(R.string.moving_then)))
    }

    @Test
    fun channelManagerEditsChannelsAndMovesSeveral() {
        val host = SettingsHost()
        host.click(host.text(R.string.channels_and_categories))
        host.click(host.text(R.string.manage_channels))
        host.waitFor { host.shows("News") }
        host.click("News")
        // This re-reads the store on each call, so every assertion sees the latest save.
        val channels = { AccountSettingsStore.peek(host.context, host.server, "demo").channels }
        val news = "Stub News 24"
        host.longClick(news)
        host.click(host.text(R.string.hide))
        // 101 is the stream id of Stub News 24.
        assertTrue(channels().isHidden(101))
        host.longClick(news)
        host.click(host.text(R.string.rename))
        host.type("My News")
        host.click(host.text(R.string.ok_4))
        assertEquals("My News", channels().renames[101])
        host.longClick("My News")
        host.click(host.text(R.string.number))
        host.type("7")
        host.click(host.text(R.string.ok_4))
        assertEquals(7, channels().numbers[101])
        host.longClick("My News")
        host.click(host.text(R.string.move_to))
        host.click("Sport")
        // A move stores the target category's id for the channel.
        assertEquals("2", channels().moves[101])
        host.click("Sport")
        host.longClick("My News")
        host.click(host.text(R.string.move_several_channels))
        // The button label carries the number of checked channels, here one.
        host.click(host.text(R.string.move_channel_short) + " (1)")
        host.click("My News")
        // Dropping the moved channel saves an order for category "2".
        assertTrue("2" in channels().orders)
    }

    @Test
    fun epgSourceByUrlOrFileUpdatesAndMatches() {
        val host = SettingsHost()
        host.click(host.text(R.string.programme_guide_2))
        host.click(host.text(R.string.xmltv_source))
        val url = host.server + "/xmltv.php?username=demo&password=demo123"
        host.type(url)
        host.click(host.text(R.string.ok_2))
        assertEquals(url, SettingsStore.current.epgUrl)
        host.click(host.text(R.string.update_the_epg_2))
        // Only the label prefix is matched, because the count after it can change.
        host.waitFor { host.showsStart("${host.text(R.string.channels_with_a_schedule)}: ") }
        host.click(host.text(R.string.match_epg_channels))
        host.waitFor { host.shows("Stub News 24") }
        host.click("Stub News 24")
        host.waitFor { host.shows("sport1.stub") }
        host.click("sport1.stub")
        // The match stores the chosen EPG channel id for stream 101.
        assertEquals("sport1.stub", EpgOverrides.all(host.context)[101])
        val file = File.createTempFile("guide", ".xml").apply { writeText("<tv></tv>") }
        val status = androidx.compose.runtime.mutableStateOf("")
        // The file import is called directly. It points epgUrl at the file and tells the user to
        // start the update.
        runBlocking { importEpgFile(host.context, Uri.fromFile(file), status, host.language) }
        assertTrue(SettingsStore.current.epgUrl.startsWith("file://"))
        assertEquals(host.text(R.string.file_imported_start_the_update), status.value)
    }

    @Test
    fun secureDnsOpensItsProviders() {
        val host = SettingsHost()
        host.click(host.text(R.string.network))
        host.click(host.text(R.string.secure_dns))
        assertTrue(host.shows("Cloudflare"))
    }

    @Test
    fun speedTestMeasuresTheLocalEndpoint() {
        // The port is whatever follows the last colon of the galvotia.speedtest.url property.
        val port = System.getProperty("galvotia.speedtest.url")!!.substringAfterLast(':').toInt()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex ->
                ex.requestBody.readBytes()
                // The reply is sized from bytes= and capped at 1_000_000, so "bytes=5000000" sends
                // 1_000_000 zero bytes. Everything after "bytes=" is parsed, so a query with more
                // parameters after it, or without the parameter at all, gives 0.
                val size = ex.requestURI.query?.substringAfter("bytes=")?.toLongOrNull()?.coerceAtMost(1_000_000) ?: 0
                // In HttpServer, a length of -1 means no response body.
                ex.sendResponseHeaders(200, if (size == 0L) -1 else size)
                if (size > 0) ex.responseBody.write(ByteArray(size.toInt()))
                ex.close()
            }
            start()
        }
        try {
            val host = SettingsHost()
            host.click(host.text(R.string.network))
            host.click(host.text(R.string.speed_test))
            host.click(host.text(R.string.start))
            // The verdict shows once both phases (8 s each) are done.
            host.waitFor { host.shows(host.text(R.string.excellent_4k_and_multiple_screens_with)) }
        } finally {
            // Stopping the server in finally frees the port even when the wait times out.
            server.stop(0)
        }
    }

    @Test
    fun backupExportsThroughTheShareSheet() {
        val host = SettingsHost()
        val texts = BackupTextsKt.backupTexts(host.language)
        host.click(host.text(R.string.system_and_maintenance))
        host.click(texts.exportTitle)
        host.click("GALVOTIA")
        // Robolectric's media store gives back nothing written to Downloads, so the share sheet is used.
        host.click(texts.share)
        var shared: Intent? = null
        // nextStartedActivity hands out each recorded intent only once, so the first one is kept
        // in shared.
        host.waitFor { shadowOf(host.activity).nextStartedActivity?.also { shared = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, shared!!.action)
        assertFalse(host.shows(texts.exportFailed))
    }

    @Test
    fun dataAndCacheAreCleared() {
        val host = SettingsHost()
        // History and favourites are seeded so that clearing them has something to remove.
        WatchHistory.add(host.context, WatchHistory.MOVIES, 5)
        FavoritesStore.save(host.context, "livestream_favorites", listOf(101))
        host.click(host.text(R.string.system_and_maintenance))
        host.click(host.text(R.string.clear_history))
        host.click(host.text(R.string.clear_favourites))
        assertTrue(WatchHistory.ids(host.context, WatchHistory.MOVIES).isEmpty())
        assertTrue(FavoritesStore.load(host.context, "livestream_favorites").isEmpty())
        host.click(host.text(R.string.clear_logo_cache))
    }

    @Test
    fun aboutShowsAccountStatusAndExpiryAndSendsTheReport() {
        val active = SettingsHost()
        // The cloud service the report goes to is the stub of this JVM.
        System.setProperty("galvotia.cloud.url", StubServers.base("cloud"))
        active.click(active.text(R.string.about))
        active.waitFor { active.shows(active.text(R.string.active_2)) }
        active.click(active.text(R.string.cloud_report_to_support))
        active.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Report sent") == true }
        // nodes() reads every window in the process. The first screen is therefore closed so its
        // "active" label cannot show through while the second host is checked.
        active.close()
        val expired = SettingsHost("expired", "expired123")
        expired.click(expired.text(R.string.about))
        // Either message counts, because the expired login may show it as expired or as
        // unreadable.
        expired.waitFor { expired.shows(expired.text(R.string.unable_to_retrieve_account_information)) || expired.shows(expired.text(R.string.expired)) }
        assertFalse(expired.shows(expired.text(R.string.active_2)))
    }

    @Test
    fun userGuideOpensItsChapters() {
        val host = SettingsHost()
        host.click(host.text(R.string.user_guide_2))
        host.click(host.text(R.string.getting_started))
        assertTrue(host.shows(host.text(R.string.edit_a_playlist)))
    }
}
