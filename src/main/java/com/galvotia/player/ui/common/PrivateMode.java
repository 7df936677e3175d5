/*
 * Holds the private-mode switch as observable Compose state, backed by a preference. ensure loads
 * the stored value once per process. set updates memory and storage together and marks the value
 * loaded. Other code, such as PlaybackPositions.save, calls ensure before it reads getEnabled.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.ResultKt;

public final class PrivateMode {
    public static final int $stable;
    private static final String KEY = "private_mode";
    private static final String PREFS = "galvotia_preferences";
    public static final PrivateMode INSTANCE = new PrivateMode();
    /**
     * Kept in snapshot state, so composables that read getEnabled recompose when the mode changes.
     */
    private static final MutableState enabledState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
    private static volatile boolean loaded = false;

    static {
        $stable = 8;
    }

    private PrivateMode() {
    }

    public final boolean getEnabled() {
        return ((Boolean) enabledState.getValue()).booleanValue();
    }

    private final void setEnabled(boolean z) {
        enabledState.setValue(Boolean.valueOf(z));
    }

    /**
     * Reads the preference only once per process. A failed read enables nothing and still marks
     * the value loaded, so it is not retried.
     */
    public final void ensure(Context context) {
        context.getClass();
        if (loaded) {
            return;
        }
        Object result;
        try {
            result = context.getSharedPreferences(PREFS, 0).getBoolean(KEY, false);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        setEnabled(((Boolean) (result instanceof kotlin.Result.Failure ? Boolean.FALSE : result)).booleanValue());
        loaded = true;
    }

    /**
     * Marking the value loaded keeps a later ensure from replacing it with the stored one. If the
     * write fails, the in-memory value still applies for this process.
     */
    public final void set(Context context, boolean z) {
        context.getClass();
        setEnabled(z);
        loaded = true;
        try {
            context.getSharedPreferences(PREFS, 0).edit().putBoolean(KEY, z).apply();
        } catch (Throwable th) {
        }
    }
}
