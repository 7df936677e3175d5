package com.galvotia.player.ui.vod;

import android.content.Context;

import unnamed.Equality;
import unnamed.Failure;

public final class SortMemory {
    public static final int $stable = 0;
    public static final String MOVIES = "movies";
    private static final String PREFS = "galvotia_vod_sort";
    public static final String SERIES = "series";
    public static final SortMemory INSTANCE = new SortMemory();

    private SortMemory() {}

    public final SortMode get(Context ctx, String key) {
        Object result;
        try {
            // Mode 0 is Context.MODE_PRIVATE. Values are stored as enum names, so renaming a
            // SortMode constant resets saved choices to DEFAULT.
            String stored = ctx.getSharedPreferences("galvotia_vod_sort", 0).getString(key, null);
            result = null;
            for (SortMode candidate : SortMode.values()) {
                if (Equality.areEqual(candidate.name(), stored)) {
                    result = candidate;
                    break;
                }
            }
        } catch (Throwable exc) {
            result = new Failure(exc);
        }
        // A failed lookup or an unknown stored name falls back to the default order
        SortMode mode = (SortMode) (!(result instanceof Failure) ? result : null);
        return mode == null ? SortMode.DEFAULT : mode;
    }

    public final void set(Context ctx, String key, SortMode mode) {
        try {
            // apply() writes in the background. Any failure is dropped and the previous choice
            // stays stored.
            ctx.getSharedPreferences("galvotia_vod_sort", 0).edit().putString(key, mode.name()).apply();
        } catch (Throwable ignored) {
        }
    }
}
