/*
 * Holds the screen brightness level and an adjustment counter in Compose state, so the UI
 * recomposes on each change. adjust() clamps the new level, writes it to the window attributes,
 * sets touched and bumps the counter. reset() hands control back to the system only after at least
 * one adjust().
 */
package com.galvotia.player.ui.common;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

/**
 * Gère la luminosité de l'écran (0.01–1.0).
 *
 * Initialisé depuis le réglage actuel (window attr ou settings système),
 * modifié via `WindowManager.LayoutParams.screenBrightness`, et restauré sur
 * la luminosité système (-1) au [reset] si elle a été modifiée.
 */
public final class BrightnessController {
    public static final int $stable = 0;
    private final Activity activity;
    private final MutableState levelState;
    private final MutableState versionState;
    private boolean touched;

    public BrightnessController(Activity activity) {
        this.activity = activity;
        // activity is assigned first because readInitial() reads it.
        this.levelState = SnapshotStateKt.mutableStateOf(readInitial(), SnapshotStateKt.structuralEqualityPolicy());
        this.versionState = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    }

    /**
     * A non-negative window value is an explicit override and is used after clamping. A negative
     * one means the window follows the system, so the system setting, on a 0–255 scale, is read
     * and scaled instead.
     */
    private final float readInitial() {
        Activity activity1 = this.activity;
        Window window;
        WindowManager.LayoutParams attributes;
        float v;
        if (activity1 != null && (window = activity1.getWindow()) != null && (attributes = window.getAttributes()) != null) {
            v = attributes.screenBrightness;
        } else {
            v = -1.0f;
        }
        if (v >= 0.0f) {
            return RangesKt.coerceIn(v, 0.01f, 1.0f);
        }
        Object runCatching;
        try {
            Context context = this.activity;
            runCatching = Settings.System.getInt(context != null ? context.getContentResolver() : null, "screen_brightness");
        } catch (Throwable th) {
            runCatching = ResultKt.createFailure(th);
        }
        // A failed read falls back to 128, which scales to about 0.50. A value outside 0–255 gives
        // 0.5, 51 gives 0.2, and 0 is clamped up to 0.01.
        int sysVal = ((Number) (runCatching instanceof kotlin.Result.Failure ? Integer.valueOf(128) : runCatching)).intValue();
        return (sysVal < 0 || sysVal >= 256) ? 0.5f : RangesKt.coerceIn(sysVal / 255.0f, 0.01f, 1.0f);
    }

    public final float getLevel() {
        return ((Number) this.levelState.getValue()).floatValue();
    }

    private final void setLevel(float value) {
        this.levelState.setValue(Float.valueOf(value));
    }

    public final int getVersion() {
        return ((Number) this.versionState.getValue()).intValue();
    }

    private final void setVersion(int i) {
        this.versionState.setValue(Integer.valueOf(i));
    }

    public final void adjust(float f) {
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // For example, level 0.95 with f = 0.1 gives 1.05, which is clamped to 1.0.
        setLevel(RangesKt.coerceIn(getLevel() + f, 0.01f, 1.0f));
        try {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = getLevel();
            window.setAttributes(layoutParams);
        } catch (Throwable th) {
        }
        this.touched = true;
        // The counter rises on every call, even when clamping leaves the level unchanged, so
        // observers still see each adjustment.
        setVersion(getVersion() + 1);
    }

    public final void reset() {
        Activity activity;
        // touched is never cleared, so every later reset() writes -1 again; without an activity or
        // window nothing happens.
        if (this.touched && (activity = this.activity) != null) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            try {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = -1.0f;
                window.setAttributes(layoutParams);
            } catch (Throwable th) {
            }
        }
    }
}
