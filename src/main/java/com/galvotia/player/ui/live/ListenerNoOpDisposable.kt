/*
 * Dispose result that does nothing when its effect ends.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

class ListenerNoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
