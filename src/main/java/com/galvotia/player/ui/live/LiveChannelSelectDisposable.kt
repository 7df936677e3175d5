package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

private class LiveChannelSelectDisposable : DisposableEffectResult {
    override fun dispose() {
        // Unhooks the hide handler before resetting the selection state.
        LiveChannelSelect.hideHandler = null
        LiveChannelSelect.reset()
    }
}
