package com.galvotia.player.i18n;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.ErrorLog;

/**
 * Resolves UI strings through language-specific Resources, caching both the
 * Resources per language and the resolved strings.
 */
public final class L10n {
    public static final L10n INSTANCE = new L10n();
    public static final int $stable = 8;

    private static volatile Context app;

    private static final ConcurrentHashMap<AppLanguage, Resources> resources = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, String> texts = new ConcurrentHashMap<>();

    private L10n() {
    }

    /**
     * Call once with the application Context. Safe to call repeatedly.
     */
    public final void init(final Context context) {
        context.getClass();
        // The first Context wins. The application context is kept so no Activity is held beyond
        // its lifetime.
        if (app == null) {
            Context applicationContext = context.getApplicationContext();
            app = applicationContext != null ? applicationContext : context;
        }
    }

    private final Context context() {
        Context existing = app;
        if (existing != null) {
            return existing;
        }
        Object resolved;
        try {
            // This is the fallback when init was never called. The current Application is looked
            // up through reflection, and any failure yields null.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            resolved = cls.getMethod("currentApplication").invoke(null);
        } catch (Throwable ignored) {
            resolved = null;
        }
        Context fromThread = resolved instanceof Context ? (Context) resolved : null;
        if (fromThread != null) {
            // Remember the application found through ActivityThread for later calls.
            app = fromThread;
            return fromThread;
        }
        ErrorLog.log("L10n.init() n'a pas été appelé");
        return null;
    }

    /**
     * The language-specific Resources, cached per language.
     */
    public final Resources resources(AppLanguage language) {
        language.getClass();
        ConcurrentHashMap<AppLanguage, Resources> cache = resources;
        Resources val = cache.get(language);
        if (val == null) {
            Context context = context();
            // Copying the current configuration keeps density, screen size and other qualifiers,
            // so only the locale differs from the app's own Resources.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(language.getLocale());
            val = context.createConfigurationContext(config).getResources();
            // Concurrent callers may build Resources twice. putIfAbsent keeps the first stored
            // instance, so every caller returns the same one.
            Resources orPut = cache.putIfAbsent(language, val);
            val = orPut != null ? orPut : val;
        }
        val.getClass();
        return (Resources) val;
    }

    /**
     * Returns the cached UI string for [language] and [resId]; used by `tr`.
     */
    public final String text$app(AppLanguage language, int resId) {
        language.getClass();
        // The ordinal goes in the high 32 bits and the resource id in the low 32. Masking stops a
        // negative id from sign-extending over the ordinal. Example: ENGLISH (ordinal 1) with id
        // 0x7f0a0001 gives 0x17f0a0001.
        long key = (long) language.ordinal() << 32 | resId & 0xFFFFFFFFL;
        ConcurrentHashMap<Long, String> cache = texts;
        Object val = cache.get(key);
        if (val == null) {
            String string = resources(language).getString(resId);
            string.getClass();
            // A racing thread can only write the same string for the same key, so a plain put is
            // enough.
            cache.put(key, string);
            val = string;
        }
        val.getClass();
        return (String) val;
    }
}
