package com.galvotia.player.ui.live

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import com.galvotia.player.AppHost
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.TvLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live screen as the app's root reaches it, from a start with a stored account. */
@RunWith(RobolectricTestRunner::class)
class LiveFromStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun close() = AppHost.closeAll()

    @Test
    fun aChannelAskedForByTheRemoteOpensAndPlaysOnTheLiveScreen() {
        SettingsStore.update(app) { it.copy(launchAnimation = false, sleepTimerMinutes = 0) }
        LegalConsent.accept(app)
        app.getSharedPreferences("galvotia_preferences", 0).edit().putBoolean("logged_in", true)
            .putString("playlist_name", "Demo").putString("server_url", StubServers.base("xtream"))
            .putString("username", "demo").putString("password", "demo123").commit()
        val activity = AppHost.start().get()
        AppHost.advance(1500)
        TvLink.channelRequest = 101
        fun playing(v: View): String? = when (v) {
            is PlayerView -> v.player?.currentMediaItem?.localConfiguration?.uri?.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { playing(v.getChildAt(it)) }
            else -> null
        }
        var url: String? = null
        repeat(100) { if (url == null) { AppHost.advance(100); url = playing(activity.window.decorView) } }
        assertEquals("${StubServers.base("xtream")}/live/demo/demo123/101.ts", url)
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Stub News 24"))
    }
}
