package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult

/** Releases one MAC watcher when the composition disposes it. */
class MacWatcherDisposable : DisposableEffectResult {
    override fun dispose() {
        // Each dispose call subtracts one, so disposing twice undercounts.
        RemoteRelay.macWatchers -= 1
    }
}
