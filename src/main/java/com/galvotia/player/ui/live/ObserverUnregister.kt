/*
 * Dispose result that detaches the auto-rotate observer from the content resolver, so the shared
 * auto-rotate state stops updating once the effect ends.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Unregisters the auto-rotate observer, ignoring any failure. */
class ObserverUnregister(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val observer: AutoRotateObserver,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (e: Throwable) {
        }
    }
}
