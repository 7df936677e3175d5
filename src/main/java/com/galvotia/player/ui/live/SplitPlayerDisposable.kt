/*
 * When the effect is disposed, releases the ExoPlayer held in splitPlayerHolder, if there is one,
 * and then empties the holder.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class SplitPlayerDisposable(
    private val splitPlayerHolder: MutableState<ExoPlayer?>,
    private val thisDisposableEffect: DisposableEffectScope,
) : DisposableEffectResult {
    override fun dispose() {
        // A failure in release is swallowed, so the holder is still set to null afterwards.
        splitPlayerHolder.value?.let { p -> runCatching { p.release() } }
        splitPlayerHolder.value = null
    }
}
