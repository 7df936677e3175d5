/*
 * Keeps, per home row, a set of item keys marked hidden, stored as a string set under the row's
 * name in SharedPreferences whose file name AccountScope.store derives from BASE. hide and show
 * each read the current set through ids, add or remove one key and write the result back with
 * apply. Every public method swallows failures: ids then yields an empty set and the writers
 * change nothing.
 */
package com.galvotia.player.ui.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.ui.common.AccountScope;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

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
     * Returns a copy made by toSet, not the instance getStringSet hands back, which
     * SharedPreferences requires callers not to modify.
     */
    public final Set<String> ids(Context ctx, String row) {
        try {
            SharedPreferences prefs = prefs(ctx);
            Set<String> stringSet = prefs.getStringSet(row, SetsKt.emptySet());
            if (stringSet != null) {
                Set<String> set = CollectionsKt.toSet((Iterable) stringSet);
                if (set != null) {
                    return set;
                }
            }
            return SetsKt.emptySet();
        } catch (Throwable unused) {
            return SetsKt.emptySet();
        }
    }

    /**
     * Adding a key that is already there leaves the set as it was, but it is still written back.
     */
    public static void hide(Context ctx, String row, String key) {
        try {
            Set<String> updated = SetsKt.plus(INSTANCE.ids(ctx, row), key);
            SharedPreferences prefs = prefs(ctx);
            prefs.edit().putStringSet(row, updated).apply();
        } catch (Throwable unused) {
        }
    }

    public final void show(Context ctx, String row, String key) {
        try {
            Set<String> updated = SetsKt.minus(ids(ctx, row), key);
            SharedPreferences prefs = prefs(ctx);
            prefs.edit().putStringSet(row, updated).apply();
        } catch (Throwable unused) {
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        String store = AccountScope.INSTANCE.store(ctx, BASE);
        SharedPreferences prefs = ctx.getSharedPreferences(store, 0);
        return prefs;
    }
}
