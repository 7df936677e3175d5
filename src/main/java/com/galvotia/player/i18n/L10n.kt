package com.galvotia.player.i18n

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.concurrent.ConcurrentHashMap

/**
 * Resolves UI strings through language-specific Resources, caching both the
 * Resources per language and the resolved strings.
 */
object L10n {
    @Volatile
    private var app: Context? = null

    private val resources = ConcurrentHashMap<AppLanguage, Resources>()
    private val texts = ConcurrentHashMap<Long, String>()

    /**
     * Call once with the application Context. Safe to call repeatedly.
     */
    fun init(context: Context) {
        // The first Context wins. The application context is kept so no Activity is held beyond
        // its lifetime.
        if (app == null) {
            app = context.applicationContext ?: context
        }
    }

    private fun context(): Context {
        app?.let { return it }
        val resolved = try {
            // This is the fallback when init was never called. The current Application is looked
            // up through reflection, and any failure yields null.
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
        } catch (_: Throwable) {
            null
        }
        val fromThread = resolved as? Context
        if (fromThread != null) {
            // Remember the application found through ActivityThread for later calls.
            app = fromThread
            return fromThread
        }
        error("L10n.init() n'a pas été appelé")
    }

    /**
     * The language-specific Resources, cached per language.
     */
    fun resources(language: AppLanguage): Resources =
        resources[language] ?: run {
            val context = context()
            // Copying the current configuration keeps density, screen size and other qualifiers,
            // so only the locale differs from the app's own Resources.
            val config = Configuration(context.resources.configuration)
            config.setLocale(language.locale)
            val created = context.createConfigurationContext(config).resources
            // Concurrent callers may build Resources twice. putIfAbsent keeps the first stored
            // instance, so every caller returns the same one.
            resources.putIfAbsent(language, created) ?: created
        }

    /**
     * Returns the cached UI string for [language] and [resId]; used by `tr`.
     */
    internal fun text(language: AppLanguage, resId: Int): String {
        // The ordinal goes in the high 32 bits and the resource id in the low 32. Masking stops a
        // negative id from sign-extending over the ordinal. Example: ENGLISH (ordinal 1) with id
        // 0x7f0a0001 gives 0x17f0a0001.
        val key = language.ordinal.toLong() shl 32 or (resId.toLong() and 0xFFFFFFFFL)
        // A racing thread can only write the same string for the same key, so a plain put is
        // enough.
        return texts.getOrPut(key) { resources(language).getString(resId) }
    }
}
