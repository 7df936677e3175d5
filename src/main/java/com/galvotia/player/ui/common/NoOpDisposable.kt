/*
 * Effect result whose dispose does nothing, for effects with nothing to release.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
