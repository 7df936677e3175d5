/*
 * Ends a Compose effect that attached a CueTextListener to an ExoPlayer by removing that listener
 * on dispose.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class CueListenerDisposable(
    private val player: ExoPlayer,
    private val cueListener: CueTextListener,
) : DisposableEffectResult {
    override fun dispose() = player.removeListener(cueListener)
}
