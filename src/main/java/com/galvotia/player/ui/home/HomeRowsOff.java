package com.galvotia.player.ui.home;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import unnamed.d94;
import unnamed.l00;
import unnamed.nr2;
import unnamed.ow1;
import unnamed.zl0;

/**
 * Row ids switched off, kept in offState and mirrored to one preferences key.
 */
public final class HomeRowsOff {

    public static final HomeRowsOff INSTANCE = new HomeRowsOff();
    public static final int $stable = 8;

    private static final String PREFS = "galvotia_home_rows_off";

    private static final String KEY = "off";

    private static final ow1 offState = d94.c(zl0.d);
    private static boolean loaded;

    private HomeRowsOff() {
    }

    public final Set<String> getOff() {
        return (Set) offState.getValue();
    }

    private final void setOff(Set<String> set) {
        offState.setValue(set);
    }

    /**
     * Rows count as shown unless listed, including before ensure has loaded anything.
     */
    public final boolean isShown(String row) {
        return !getOff().contains(row);
    }

    /**
     * Loads once per process. loaded is set before reading, so a failed read still counts as
     * loaded and keeps the zl0.d default.
     */
    public final void ensure(Context ctx) {
        if (loaded) {
            return;
        }
        loaded = true;
        Set<String> stored;
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, 0);
            Set<String> stringSet = sp.getStringSet(KEY, zl0.d);
            stored = null;
            if (stringSet != null) {
                stored = l00.U((Iterable) stringSet);
            }
            if (stored == null) {
                stored = zl0.d;
            }
        } catch (Throwable th) {
            stored = zl0.d;
        }
        setOff(stored);
    }

    public final void set(Context ctx, String row, boolean shown) {
        // Loading first matters: otherwise the change would be applied to the default and
        // overwrite the saved set.
        ensure(ctx);
        setOff(shown ? nr2.b(getOff(), row) : nr2.e(getOff(), row));
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, 0);
            sp.edit().putStringSet(KEY, getOff()).apply();
        } catch (Throwable unused) {
        }
    }
}
