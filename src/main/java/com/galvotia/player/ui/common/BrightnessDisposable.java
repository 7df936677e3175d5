/*
 * Runs BrightnessController.reset when a Compose disposable effect is disposed, using the
 * controller given at construction time.
 */
package com.galvotia.player.ui.common;

import androidx.compose.runtime.DisposableEffectResult;

public final class BrightnessDisposable implements DisposableEffectResult {
    final BrightnessController controller;

    public BrightnessDisposable(BrightnessController brightnessController) {
        this.controller = brightnessController;
    }

    @Override
    public void dispose() {
        this.controller.reset();
    }
}
