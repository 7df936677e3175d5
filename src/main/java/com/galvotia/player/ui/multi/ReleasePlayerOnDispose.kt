/*
 * Disposal result that releases the given ExoPlayer when its DisposableEffect leaves composition
 * or its keys change.
 */
package com.galvotia.player.ui.multi

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ReleasePlayerOnDispose(private val player: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        player.release()
    }
}
