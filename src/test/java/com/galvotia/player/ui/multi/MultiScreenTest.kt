/*
 * Checks the multi-view screen with two players. The first tile starts on Stub News 24, and a
 * channel is picked for the empty second tile. Players are found by walking the activity's views
 * for PlayerView, keyed by the stream id at the end of each media URI. Their volumes show which
 * tile has the sound.
 */
package com.galvotia.player.ui.multi

import android.view.View
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.StubServers
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.live.LiveHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MultiScreenTest {
    @After
    fun close() = LiveHost.closeAll()

    @Test
    fun twoTilesPlayAndTheSoundFollowsTheActiveTile() {
        val context = RuntimeEnvironment.getApplication()
        // Stores the stub panel as the current account before MultiScreen is composed.
        PlaylistAccounts.upsertCurrent(context, "Stub", StubServers.base("xtream"), "demo", "demo123")
        // Loads the stub channel list and takes stream 101 as the first tile's channel.
        val news = runBlocking { XtreamApi(StubServers.base("xtream"), "demo", "demo123").loadLiveChannels().getOrThrow() }
            .first { it.streamId == 101 }
        val host = LiveHost { MultiScreen(AppLanguage.ENGLISH, StubServers.base("xtream"), "demo", "demo123", {}, news) }
        // The empty second tile opens the picker; the picked channel plays there and takes the sound.
        host.click("Pick a channel")
        assertTrue(host.waitFor("Stub Sport 1"))
        host.click("Stub Sport 1")
        host.advance(500)
        // The players are looked up afresh on each call, so each check sees the state after the
        // last click.
        fun players(): Map<Int, ExoPlayer> {
            val found = HashMap<Int, ExoPlayer>()
            fun walk(v: View) {
                // The key is the last path segment without its extension: a URI ending in 103.ts
                // gives 103.
                if (v is PlayerView) (v.player as? ExoPlayer)?.let { p ->
                    found[p.currentMediaItem!!.localConfiguration!!.uri.lastPathSegment!!.substringBefore('.').toInt()] = p
                }
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(host.activity.window.decorView)
            return found
        }
        // Stub Sport 1 plays as stream 103 beside 101.
        assertEquals(setOf(101, 103), players().keys)
        // The muted first tile has volume 0 and the active second tile has volume 1.
        assertEquals(0f, players().getValue(101).volume)
        assertEquals(1f, players().getValue(103).volume)
        // A tap on the first tile gives the sound back to it.
        host.click("Stub News 24")
        assertEquals(1f, players().getValue(101).volume)
        assertEquals(0f, players().getValue(103).volume)
    }
}
