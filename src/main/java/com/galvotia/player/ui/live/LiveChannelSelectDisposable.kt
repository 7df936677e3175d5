/*
 * When the effect is disposed, drops the hide handler of LiveChannelSelect first and then resets
 * it.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

internal class LiveChannelSelectDisposable : DisposableEffectResult {
    override fun dispose() {
        LiveChannelSelect.hideHandler = null
        LiveChannelSelect.reset()
    }
}
