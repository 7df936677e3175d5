/*
 * On disposal, detaches the given listener from the ExoPlayer so that no further player events
 * reach it after its effect ends.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

private class PlayerListenerDisposable19(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
