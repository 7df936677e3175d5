/*
 * Removes a TracksVersionListener from the player when its Compose effect is disposed, so track
 * changes stop bumping that counter.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: TracksVersionListener,
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(listener)
}
