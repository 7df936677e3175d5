/*
 * Tears down a live session when its effect is disposed: it aborts all open connections, clears
 * the local timeshift, then releases the player.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.net.LiveConnections

internal class LiveSessionDisposable(
    private val liveConnections: LiveConnections,
    private val player: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        liveConnections.abortAll()
        LocalTimeshift.clear()
        player.release()
    }
}
