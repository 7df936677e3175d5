/*
 * Tracks which home rows are switched off as a set of row names in Compose state, so composables
 * reading it recompose when it changes. ensure loads the set once per process from
 * SharedPreferences, and set changes one row and saves the whole set. Call ensure before reading,
 * because until then the set is empty and every row counts as shown.
 */
package com.galvotia.player.ui.home;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public final class HomeRowsOff {

    public static final HomeRowsOff INSTANCE = new HomeRowsOff();
    public static final int $stable = 8;

    private static final String PREFS = "galvotia_home_rows_off";

    private static final String KEY = "off";

    private static final MutableState offState = SnapshotStateKt.mutableStateOf(SetsKt.emptySet(), SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Set before the read, so a failed read is not retried and the set stays empty.
     */
    private static boolean loaded;

    private HomeRowsOff() {
    }

    public static Set<String> getOff() {
        return (Set) offState.getValue();
    }

    private static void setOff(Set<String> set) {
        offState.setValue(set);
    }

    public static boolean isShown(String row) {
        return !getOff().contains(row);
    }

    public static void ensure(Context ctx) {
        if (loaded) {
            return;
        }
        loaded = true;
        Set<String> stored;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, 0);
            Set<String> stringSet = sp.getStringSet(KEY, SetsKt.emptySet());
            stored = null;
            if (stringSet != null) {
                stored = CollectionsKt.toSet((Iterable) stringSet);
            }
            if (stored == null) {
                stored = SetsKt.emptySet();
            }
        } catch (Throwable th) {
            stored = SetsKt.emptySet();
        }
        setOff(stored);
    }

    public static void set(Context ctx, String row, boolean shown) {
        ensure(ctx);
        // Example: with off {live}, set(ctx, "movies", false) gives {live, movies}, and set(ctx,
        // "live", true) then gives {movies}.
        setOff(shown ? SetsKt.minus(getOff(), row) : SetsKt.plus(getOff(), row));
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, 0);
            sp.edit().putStringSet(KEY, getOff()).apply();
        } catch (Throwable unused) {
        }
    }
}
