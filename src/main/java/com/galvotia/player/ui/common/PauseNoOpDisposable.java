package com.galvotia.player.ui.common;

import unnamed.DisposableEffectResult;

/**
 * Returned when no lifecycle is found; no observer was ever added.
 */
public final class PauseNoOpDisposable implements DisposableEffectResult {
    @Override
    public final void dispose() {
    }
}
