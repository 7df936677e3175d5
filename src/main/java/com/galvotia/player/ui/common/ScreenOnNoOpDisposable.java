/*
 * Does nothing on disposal; it is returned when no Activity window was found.
 */
package com.galvotia.player.ui.common;

import androidx.compose.runtime.DisposableEffectResult;

public final class ScreenOnNoOpDisposable implements DisposableEffectResult {
    @Override
    public final void dispose() {
    }
}
