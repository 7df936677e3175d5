/*
 * Returned from a Compose DisposableEffect, so leaving the composition detaches the tracks
 * listener from the player.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: TracksVersionListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
