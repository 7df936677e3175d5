/*
 * Works out which partition of local storage the active account uses and hands out store names for
 * it. current() turns the active PlaylistAccount into a scope through keyOf and caches it against
 * the account id, and store() and storeFor() append a scope to a base name after calling
 * inherit(). inherit() compares the scope with the marker written by markHeir(), removes the
 * marker and moves each shared store's unscoped data into the scoped one. So markHeir() must run
 * before that scope's first store() or storeFor() call for the move to happen.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.data.settings.PlaylistAccounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;

import kotlin.text.StringsKt;

/**
 * Account-scoped local storage.
 *
 * A partitioned store is named <base>_<scope>. <scope> is "" (the unscoped store) or an
 * id derived from the active account's identity (server + username). The account marked
 * as heir copies the unscoped stores into its own scope the first time its scope is used.
 */
public final class AccountScope {
    public static final AccountScope INSTANCE = new AccountScope();
    public static final int $stable = 8;

    private static final String PREFS = "galvotia_preferences";
    /**
     * Key in the PREFS store holding the keyOf result of the heir account; it is absent once that
     * account has inherited.
     */
    private static final String K_HEIR = "history_heir_scope";
    /** Stores that hold per-account data and are partitioned by the active account. */
    private static final List<String> SHARED_STORES = Arrays.asList(new String[]{
            "galvotia_playback_positions",
            "galvotia_history_movies",
            "galvotia_history_series",
            "galvotia_history_live",
            "galvotia_home_rows",
            "livestream_favorites",
            "livestream_vod_favorites",
            "livestream_series_favorites",
            "galvotia_global_content_update"});

    /**
     * Id of the account whose scope sits in cachedScope; null makes the next current() call
     * recompute, which also happens on every call while no account is active.
     */
    private static volatile String cachedId = null;
    private static volatile String cachedScope = "";

    private AccountScope() {
    }

    /**
     * Moves every entry of fromName into toName, keeping Long, Integer, Boolean, Float, String and
     * String-set values and skipping other types; keys already in the target are overwritten and
     * the rest are kept. An empty source returns at once and leaves both stores as they were.
     */
    private static final void copy(Context context, String fromName, String toName) {
        SharedPreferences src = context.getSharedPreferences(fromName, Context.MODE_PRIVATE);
        Map<String, ?> all = src.getAll();
        if (all.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(toName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Long) {
                editor.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                Iterable iterable = (Iterable) value;
                Collection<String> strings = new ArrayList<>();
                for (Object item : iterable) {
                    // Non-String members of a set are dropped rather than failing the copy.
                    String text = item instanceof String ? (String) item : null;
                    if (text != null) {
                        strings.add(text);
                    }
                }
                editor.putStringSet(key, new LinkedHashSet<>(strings));
            }
        }
        editor.apply();
        // The source is cleared after the target write, so the data ends up in one place only.
        src.edit().clear().apply();
    }

    private static final void inherit(Context context, String newScope) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String heir = prefs.getString(K_HEIR, null);
        // Only the scope named by the marker inherits; any other scope, or no marker at all,
        // returns here.
        if (!Objects.equals(heir, newScope)) {
            return;
        }
        // The marker is removed before copying, so inheritance happens at most once per markHeir()
        // call.
        prefs.edit().remove(K_HEIR).apply();
        for (String base : SHARED_STORES) {
            INSTANCE.copy(context, base, base + "_" + newScope);
        }
    }

    /**
     * Synchronized so cachedId and cachedScope are read and written as a pair. A cache hit needs a
     * non-null active id equal to cachedId. Otherwise the active account is mapped to a scope, and
     * a null account, or one whose server URL and username are both blank, gets the unscoped
     * store.
     */
    public static final synchronized String current(Context context) {
        context.getClass();
        PlaylistAccounts accounts = PlaylistAccounts.INSTANCE;
        String activeId = accounts.activeId(context);
        String cached = cachedId;
        if (activeId != null && activeId.equals(cached)) {
            return cachedScope;
        }
        PlaylistAccount account = accounts.active(context);
        String computed = "";
        if (account != null) {
            if (!StringsKt.isBlank(account.getServerUrl()) || !StringsKt.isBlank(account.getUsername())) {
                computed = keyOf(account.getServerUrl(), account.getUsername());
            } else {
                computed = "";
            }
        }
        cachedId = account != null ? account.getId() : null;
        cachedScope = computed;
        return computed;
    }

    public static final String keyOf(String serverUrl, String username) {
        serverUrl.getClass();
        username.getClass();
        String server = StringsKt.trimEnd(StringsKt.trim(serverUrl).toString(), new char[]{'/'})
                .toLowerCase(Locale.ROOT);
        server.getClass();
        String user = StringsKt.trim(username).toString().toLowerCase(Locale.ROOT);
        user.getClass();
        String identity = server + "|" + user;
        String lowerCase = StringsKt.trim(username).toString().toLowerCase(Locale.ROOT);
        lowerCase.getClass();
        // Keep only letters and digits of the username for the readable part.
        StringBuilder userSlug = new StringBuilder();
        int length = lowerCase.length();
        for (int i = 0; i < length; i++) {
            char c = lowerCase.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                userSlug.append(c);
            }
        }
        // Keeps at most 12 characters, so "verylongusername" becomes "verylonguser"; a name with
        // no letters or digits falls back to "account".
        String readable = StringsKt.take(userSlug.toString(), 12);
        if (readable.length() == 0) {
            readable = "account";
        }
        return readable + "_" + Integer.toHexString(identity.hashCode());
    }

    /**
     * Marks the account identified by [serverUrl] and [username] as the heir that copies the
     * unscoped stores into its own scope the next time that scope is used.
     */
    public static final void markHeir(Context context, String serverUrl, String username) {
        context.getClass();
        serverUrl.getClass();
        username.getClass();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(K_HEIR, keyOf(serverUrl, username))
                .apply();
    }

    /**
     * Does nothing when either scope is empty or both are equal, so the unscoped store is never a
     * source or target here. Each store is copied only into an empty target, so existing data
     * under toScope wins and the matching fromScope store keeps its data.
     */
    public static final void moveScope(Context context, String fromScope, String toScope) {
        context.getClass();
        fromScope.getClass();
        toScope.getClass();
        if (fromScope.length() == 0 || toScope.length() == 0) {
            return;
        }
        if (fromScope.equals(toScope)) {
            return;
        }
        for (String base : SHARED_STORES) {
            SharedPreferences target = context.getSharedPreferences(base + "_" + toScope, Context.MODE_PRIVATE);
            if (target.getAll().isEmpty()) {
                INSTANCE.copy(context, base + "_" + fromScope, base + "_" + toScope);
            }
        }
        // Drop the cached scope so the next current(context) recomputes it.
        cachedId = null;
    }

    /**
     * Same blank-account rule as current(), but for a given account and without touching the
     * cache.
     */
    public static final String scopeOf(PlaylistAccount account) {
        if (account == null || (StringsKt.isBlank(account.getServerUrl()) && StringsKt.isBlank(account.getUsername()))) {
            return "";
        }
        return keyOf(account.getServerUrl(), account.getUsername());
    }

    /**
     * Returns base unchanged for the unscoped store, without inheriting. For scope
     * "johndoe_<hex>", base "galvotia_home_rows" becomes "galvotia_home_rows_johndoe_<hex>" after
     * any pending inheritance has run.
     */
    public static final String store(Context context, String base) {
        context.getClass();
        base.getClass();
        String scope = current(context);
        if (scope.length() == 0) {
            return base;
        }
        inherit(context, scope);
        return base + "_" + scope;
    }

    /**
     * Like store(), but takes the scope from the given account instead of the active one, so it
     * can address another account's stores.
     */
    public static final String storeFor(Context context, String base, PlaylistAccount account) {
        context.getClass();
        base.getClass();
        String scope = scopeOf(account);
        if (scope.length() == 0) {
            return base;
        }
        inherit(context, scope);
        return base + "_" + scope;
    }
}
