package com.galvotia.player.ui.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.ui.common.AccountScope;

import java.util.Set;

import unnamed.l00;
import unnamed.nr2;
import unnamed.zl0;

/**
 * Per-row sets of hidden item keys. They are kept in the preferences file named by
 * AccountScope.store for BASE, so each scope has its own lists.
 */
public final class HomeRowHidden {

    public static final String MOVIES = "movies";

    public static final String SERIES = "series";

    public static final String RESUME = "resume";

    public static final String LIVE = "live";

    public static final String TOP_MOVIES = "top_movies";

    public static final String TOP_SERIES = "top_series";
    public static final int $stable = 0;

    private static final String BASE = "galvotia_home_hidden";

    public static final HomeRowHidden INSTANCE = new HomeRowHidden();

    private HomeRowHidden() {
    }

    /**
     * Errors never escape; any failure yields zl0.d. The set from getStringSet must not be
     * modified in place, so edits build new sets from this result.
     */
    public final Set<String> ids(Context ctx, String row) {
        try {
            SharedPreferences prefs = prefs(ctx);
            Set<String> stringSet = prefs.getStringSet(row, zl0.d);
            if (stringSet != null) {
                Set<String> set = l00.U((Iterable) stringSet);
                if (set != null) {
                    return set;
                }
            }
            return zl0.d;
        } catch (Throwable unused) {
            return zl0.d;
        }
    }

    /**
     * The new set is written with apply(), which saves asynchronously. Failures are swallowed, so
     * an unsaved hide gives no signal.
     */
    public final void hide(Context ctx, String row, String key) {
        try {
            Set<String> updated = nr2.e(ids(ctx, row), key);
            SharedPreferences prefs = prefs(ctx);
            prefs.edit().putStringSet(row, updated).apply();
        } catch (Throwable unused) {
        }
    }

    /**
     * Mirrors hide: same read, rebuild and asynchronous write, with failures ignored.
     */
    public final void show(Context ctx, String row, String key) {
        try {
            Set<String> updated = nr2.b(ids(ctx, row), key);
            SharedPreferences prefs = prefs(ctx);
            prefs.edit().putStringSet(row, updated).apply();
        } catch (Throwable unused) {
        }
    }

    private final SharedPreferences prefs(Context ctx) {
        String store = AccountScope.INSTANCE.store(ctx, BASE);
        SharedPreferences prefs = ctx.getSharedPreferences(store, 0);
        return prefs;
    }
}
