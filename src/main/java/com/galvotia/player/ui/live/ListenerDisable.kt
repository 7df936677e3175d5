/*
 * Dispose result that turns off the orientation listener when its effect leaves composition.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Disables the orientation listener, ignoring any failure. */
class ListenerDisable(
    private val scope: DisposableEffectScope,
    private val listener: OrientationLandscapeListener,
) : DisposableEffectResult {
    override fun dispose() {
        try {
            // After this the listener gets no more orientation callbacks, so rotation no longer
            // clears forceLandscape.
            listener.disable()
        } catch (e: Throwable) {
        }
    }
}
