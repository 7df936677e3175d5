/*
 * Checks that the gate lets only one registered player stream at a time. Setting a new item on one
 * player pauses the other, and unregistering the claiming player resumes it. A player error is
 * written to the journal with the player's kind and the name of its error code.
 */
package com.galvotia.player.data.net

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StreamGateTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun oneStreamAtATimeTheSuspendedResumesAndErrorsAreLogged() {
        val live = ExoPlayer.Builder(ctx).build()
        val movie = ExoPlayer.Builder(ctx).build()
        StreamGate.register(live, "live")
        StreamGate.register(movie, "vod")
        movie.playWhenReady = true
        // A new stream on the live player claims the gate.
        live.setMediaItem(MediaItem.fromUri("file:///nowhere/1.ts"))
        // Setting a media item is enough to pause the other player; prepare has not been called
        // yet.
        assertFalse(movie.playWhenReady)
        live.prepare()
        // The missing file makes the player fail; the loop idles the main looper in 10 ms steps,
        // for up to 20 seconds, until the error arrives.
        val until = System.currentTimeMillis() + 20_000
        while (live.playerError == null && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); Thread.sleep(10) }
        assertTrue(ErrorJournal.report(ctx).contains("[ERROR] live ERROR_CODE_IO_FILE_NOT_FOUND"))
        StreamGate.unregister(live)
        // Unregistering the claimant restores playWhenReady on the suspended player.
        assertTrue(movie.playWhenReady)
        StreamGate.unregister(movie)
        live.release()
        movie.release()
    }
}
