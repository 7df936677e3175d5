/*
 * Drives a per-URL format fallback for live playback on an ExoPlayer. An eligible error restarts
 * the stream on LiveFormat's alternate URL and keeps both URLs in the two pending states. If that
 * alternate reaches ready, its format is stored for its server; if it fails, the original is
 * restarted. The caller owns the played and attempted sets, so they persist across streams.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.net.httpCodeOf
import com.galvotia.player.data.xtream.LiveFormat
import java.util.HashSet

internal class ChannelPlaybackListener(
    private val player: ExoPlayer,
    private val pendingAlternate: MutableState<String?>,
    private val pendingOriginal: MutableState<String?>,
    private val played: HashSet<String>,
    private val attempted: HashSet<String>,
    private val effectScope: DisposableEffectScope
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState != Player.STATE_READY) return
        val current = player.currentMediaItem?.localConfiguration?.uri?.toString()
        if (current != null) {
            // Past 256 entries the whole set is cleared, not trimmed.
            if (played.size > 256) played.clear()
            played.add(current)
        }
        val alt = pendingAlternate.value
        if (alt != null) {
            if (current == alt) {
                LiveFormat.formatOf(alt)?.let { LiveFormat.set(LiveFormat.serverOf(alt), it) }
            }
            // Pending state is dropped on any ready, even when a different URL became ready.
            pendingAlternate.value = null
            pendingOriginal.value = null
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val current = player.currentMediaItem?.localConfiguration?.uri?.toString() ?: return
        val alt = pendingAlternate.value
        // Pending state is cleared before the restart, so a later error on the original takes the
        // normal path, where its alternate is already in attempted and no loop starts.
        if (current == alt) {
            val original = pendingOriginal.value
            pendingAlternate.value = null
            pendingOriginal.value = null
            if (original != null) restartStream(effectScope, player, original)
            return
        }
        // A URL that once reached ready is never swapped.
        if (current in played) return
        val fallbackUrl = LiveFormat.alternate(current) ?: return
        if (fallbackUrl in attempted) return
        val httpCode = httpCodeOf(error)
        val retryableCode = httpCode != null && httpCode in FORMAT_FALLBACK_CODES
        // Parsing errors (3xxx) also trigger the format fallback.
        val retryableType = error.errorCode in 3000 until 4000
        if (!retryableCode && !retryableType) return
        if (attempted.size > 64) attempted.clear()
        // Both URLs are recorded so neither can start another fallback.
        attempted.add(current)
        attempted.add(fallbackUrl)
        pendingAlternate.value = fallbackUrl
        pendingOriginal.value = current
        restartStream(effectScope, player, fallbackUrl)
    }
}
