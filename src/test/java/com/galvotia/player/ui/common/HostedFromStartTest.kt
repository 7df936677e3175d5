package com.galvotia.player.ui.common

import com.galvotia.player.AppHost
import com.galvotia.player.R
import com.galvotia.player.data.settings.CategoryChoice
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the app's root hosts for the LAN link and the playlists, with MainActivity started as the launcher does. */
@RunWith(RobolectricTestRunner::class)
class HostedFromStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val xtream = StubServers.base("xtream")

    @Before
    fun storedAccount() {
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", xtream)
            .putString("username", "demo").putString("password", "demo123").commit()
    }

    @After
    fun close() {
        TvLink.stop()
        AppHost.closeAll()
    }

    private fun linkPort(): Int {
        repeat(100) {
            (8790..8799).firstOrNull { p ->
                runCatching {
                    val c = URL("http://127.0.0.1:$p/api/info").openConnection() as HttpURLConnection
                    c.requestMethod = "POST"
                    c.inputStream.readBytes().decodeToString().contains("galvotia")
                }.getOrDefault(false)
            }?.let { return it }
            AppHost.advance(50)
        }
        error("the TV link did not start")
    }

    @Test
    fun aTitleSentFromThePhonePlaysOverTheApp() {
        val activity = AppHost.start().get()
        AppHost.advance(1500)
        TvLink.start(activity)
        val payload = TvLinkClient.payload("movie", "The Loop", "$xtream/movie/demo/demo123/201.mp4")
        assertEquals(TvSendResult.OK, TvLinkClient.send(TvTarget("TV", "127.0.0.1", linkPort(), TvLink.sendToken), "", payload))
        AppHost.advance(500)
        assertTrue(AppHost.texts(activity).contains("The Loop"))
    }

    @Test
    fun aCategoryChoiceAskedForShowsOverTheApp() {
        AppHost.start()
        AppHost.advance(1500)
        CategoryChoice.open(CategoryChoice.Target(xtream, "demo", "demo123", "Demo"))
        // The live column counts the panel's categories, all ticked.
        val live = StubServers.data.getJSONArray("live_categories").length()
        repeat(50) { if (!Dialogs.texts().any { it.endsWith("$live/$live") }) AppHost.advance(100) }
        assertTrue(Dialogs.texts().contains(tr(AppLanguage.ENGLISH, R.string.category_choice_title)))
        assertTrue(Dialogs.texts().any { it.endsWith("$live/$live") })
        CategoryChoice.close()
    }
}
