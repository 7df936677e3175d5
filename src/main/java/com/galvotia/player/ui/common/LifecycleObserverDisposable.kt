package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Removes a registered lifecycle observer when the host composition disposes it. */
class LifecycleObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without removal, the lifecycle keeps the observer and keeps delivering events after this
        // composition leaves.
        lifecycle.removeObserver(observer)
    }
}
