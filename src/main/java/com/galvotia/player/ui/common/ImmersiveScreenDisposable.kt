/*
 * Compose effect cleanup that lowers the shared NavChrome immersive count by one, clamped so it
 * never drops below zero.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult

class ImmersiveScreenDisposable : DisposableEffectResult {
    override fun dispose() {
        NavChrome.INSTANCE.immersive = (NavChrome.INSTANCE.immersive - 1).coerceAtLeast(0)
    }
}
