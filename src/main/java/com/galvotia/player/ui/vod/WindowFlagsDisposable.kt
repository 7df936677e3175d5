package com.galvotia.player.ui.vod

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

/**
 * Restores the window's previous system UI visibility flags when disposed.
 */
internal class WindowFlagsDisposable(
    private val window: Window?,
    private val previous: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // Writes back the flags captured earlier; a null window or decor view means nothing is
        // restored.
        window?.decorView?.systemUiVisibility = previous
    }
}
