package com.galvotia.player.ui.live

import android.app.Application
import android.view.KeyEvent
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.i18n.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The jobs of the live screen, each through LiveTvScreen against the stub Xtream panel. */
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val news = listOf("Morning Headlines", "Business Today", "World Desk", "Weather Watch")

    @Before
    fun settings() {
        // SettingsStore and the memory caches outlive a test in this process.
        clearEpgMemoryCache()
        SettingsStore.update(app) { it.copy(displayMode = DisplayModeOverride.TV, lastLiveCategory = "ALL") }
    }

    @After
    fun close() = LiveHost.closeAll()

    private fun open(): LiveHost {
        LiveStubs.start()
        return LiveHost {
            LiveTvScreen(AppLanguage.ENGLISH, LiveStubs.xtream, "demo", "demo123", "Demo", onBack = {})
        }.also { assertTrue(it.texts().toString(), it.waitFor("Stub News 24")) }
    }

    private fun stream(id: Int) = "${LiveStubs.xtream}/live/demo/demo123/$id.ts"

    /** Fullscreen on Stub News 24, reached as a viewer does: OK on the channel, then OK again. */
    private fun fullscreen(): LiveHost = open().apply {
        click("Stub News 24")
        advance(1000)
        click("Stub News 24")
        assertTrue(texts().toString(), waitFor("1 - Stub News 24"))
    }

    @Test
    fun opensWithCategoriesAndChannelsAndKeepsThemForNextTime() {
        val host = open()
        assertTrue(host.texts().containsAll(listOf("News", "Sport", "Cinema", "Kids & Music", "Radio", "Music Live")))
        host.advance(500)
        val cached = LiveTvCache.load(app, LiveStubs.xtream, "demo", "demo123")
        assertEquals(8, cached?.channels?.size)
    }

    @Test
    fun browsesTheChannelsOfACategory() {
        val host = open()
        host.click("Sport")
        val shown = host.texts()
        assertTrue(shown.contains("Stub Sport 1") && shown.contains("Stub Sport 2 HD"))
        assertFalse(shown.contains("Stub News 24"))
        assertTrue(shown.contains("CHANNEL LIST (2)"))
    }

    @Test
    fun playsAChannelInThePanelThenFullscreenWithNowAndNext() {
        val host = open()
        host.click("Stub News 24")
        host.advance(1000)
        assertEquals(stream(101), host.playing())
        host.click("Stub News 24")
        assertTrue(host.waitFor("1 - Stub News 24"))
        val shown = host.texts()
        assertTrue(shown.toString(), shown.contains("Up next") && shown.count { it in news } >= 2)
    }

    @Test
    fun zapsUpAndDownWithTheChannelKeys() {
        val host = fullscreen()
        host.key(KeyEvent.KEYCODE_CHANNEL_UP)
        host.advance(500)
        assertEquals(stream(102), host.playing())
        host.key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        host.key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        host.advance(500)
        // Down from the first channel wraps to the last one of the list.
        assertEquals(stream(107), host.playing())
    }

    @Test
    fun drawerListsChannelsThenCategories() {
        val host = fullscreen()
        host.key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(host.texts().containsAll(listOf("CHANNEL LIST", "World Report", "Music Live")))
        host.click("World Report")
        host.advance(500)
        assertEquals(stream(102), host.playing())
        // The drawer stays open on the channel list after a choice; Left again shows categories.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Categories", "Sport", "Radio")))
        host.click("Sport")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Stub Sport 1", "Stub Sport 2 HD")))
    }
}
