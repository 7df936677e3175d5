package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

private class NowPlayingDisposable : DisposableEffectResult {
    override fun dispose() {
        // Clears the live key once this screen leaves composition.
        NowPlaying.liveKey = null
    }
}
