/*
 * Ends a DisposableEffect by unregistering the given VideoDecoderListener from the ExoPlayer's
 * analytics listeners when Compose disposes it.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class AnalyticsListenerRemoval(private val player: ExoPlayer, private val listener: VideoDecoderListener) : DisposableEffectResult {
    override fun dispose() {
        player.removeAnalyticsListener(listener)
    }
}
