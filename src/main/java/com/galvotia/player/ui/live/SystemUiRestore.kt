/*
 * On disposal, writes previousFlags back as the window's system UI visibility; a null window skips
 * this.
 */
package com.galvotia.player.ui.live

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

private class SystemUiRestore(
    private val window: Window?,
    private val previousFlags: Int,
) : DisposableEffectResult {
    override fun dispose() {
        window?.decorView?.systemUiVisibility = previousFlags
    }
}
