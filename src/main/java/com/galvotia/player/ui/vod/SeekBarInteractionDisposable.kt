/*
 * Disposal result that calls onInteracting(false) when its effect leaves composition or restarts.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.DisposableEffectResult

class SeekBarInteractionDisposable(
    private val onInteracting: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onInteracting(false)
    }
}
