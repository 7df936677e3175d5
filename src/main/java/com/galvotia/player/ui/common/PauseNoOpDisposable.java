/*
 * Does nothing on disposal; it is returned when no lifecycle owner was found, so nothing was
 * registered.
 */
package com.galvotia.player.ui.common;

import androidx.compose.runtime.DisposableEffectResult;

public final class PauseNoOpDisposable implements DisposableEffectResult {
    @Override
    public final void dispose() {
    }
}
