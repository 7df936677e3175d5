/*
 * Ends a DisposableEffect by detaching the SignalStatusListener from the ExoPlayer when Compose
 * disposes it.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerRemoval(private val player: ExoPlayer, private val listener: SignalStatusListener) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
