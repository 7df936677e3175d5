/*
 * Ends a DisposableEffect by removing the LifecycleEventObserver from its Lifecycle, so the
 * observer stops receiving events once Compose disposes it.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class ObserverRemoval(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
