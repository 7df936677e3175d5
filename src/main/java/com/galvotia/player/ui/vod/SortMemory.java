/*
 * Saves and restores a SortMode per key in one SharedPreferences file, storing the enum's name as
 * a string. get scans the enum values for a name equal to the stored one. set writes a mode's name
 * with apply, which saves to disk asynchronously. Both methods swallow every exception.
 */
package com.galvotia.player.ui.vod;

import android.content.Context;


public final class SortMemory {
    public static final int $stable = 0;
    public static final String MOVIES = "movies";
    private static final String PREFS = "galvotia_vod_sort";
    public static final String SERIES = "series";
    public static final SortMemory INSTANCE = new SortMemory();

    private SortMemory() {}

    public static SortMode get(Context ctx, String key) {
        SortMode result;
        try {
            String stored = ctx.getSharedPreferences("galvotia_vod_sort", 0).getString(key, null);
            result = null;
            for (SortMode candidate : SortMode.values()) {
                // A missing key gives a null stored value, which equals no name, so the loop
                // leaves result null.
                if (candidate.name().equals(stored)) {
                    result = candidate;
                    break;
                }
            }
        } catch (Throwable exc) {
            result = null;
        }
        // A failed lookup or an unknown stored name falls back to the default order
        return result == null ? SortMode.DEFAULT : result;
    }

    public static void set(Context ctx, String key, SortMode mode) {
        try {
            // A null mode throws here and is caught, so the call silently does nothing.
            ctx.getSharedPreferences("galvotia_vod_sort", 0).edit().putString(key, mode.name()).apply();
        } catch (Throwable ignored) {
        }
    }
}
