/*
 * Saves per-series subtitle choices in private SharedPreferences under the current account scope
 * plus the series id, and keeps one global last-used language. rememberOn and rememberOff write
 * these entries, wish reads them back, and sameLanguage compares names after normalising them.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import android.content.SharedPreferences
import com.galvotia.player.ui.common.AccountScope
import java.util.Locale

object SubtitleMemory {
    private const val PREFS = "galvotia_subtitle_memory"
    /**
     * Marker for an explicit off choice; wish checks for it before it treats a stored value as a
     * language.
     */
    private const val OFF = "\u0000off"
    /**
     * This key is not account-scoped, so the last language carries over to every account and
     * series.
     */
    private const val LAST = "last_language"

    sealed class Wish {
        object Default : Wish()
        object Off : Wish()
        data class On(val language: String) : Wish()
    }

    /**
     * The order is the stored off marker, then a stored language, then the global last language,
     * else Default.
     */
    fun wish(context: Context, seriesId: String): Wish {
        val prefs = prefs(context)
        val key = scoped(context, seriesId)
        val stored = prefs.getString(key, null)
        return when {
            stored == OFF -> Wish.Off
            !stored.isNullOrBlank() -> Wish.On(stored)
            else -> {
                val last = prefs.getString(LAST, null)
                if (!last.isNullOrBlank()) Wish.On(last) else Wish.Default
            }
        }
    }

    fun rememberOff(context: Context, seriesId: String) {
        prefs(context).edit().putString(scoped(context, seriesId), OFF).apply()
    }

    fun rememberOn(context: Context, seriesId: String, language: String) {
        // A blank language is ignored, so neither the series entry nor LAST changes.
        if (language.isBlank()) return
        prefs(context).edit().putString(scoped(context, seriesId), language).putString(LAST, language).apply()
    }

    fun sameLanguage(left: String?, right: String?): Boolean {
        if (left.isNullOrBlank() || right.isNullOrBlank()) return false
        return norm(left) == norm(right)
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun scoped(context: Context, seriesId: String): String =
        "${AccountScope.current(context)}|$seriesId"

    /**
     * Tries the ISO three-letter code of the part before '-' or '_' (for example 'en-US' gives
     * 'eng'). If that fails, it matches the trimmed name against English or native display names,
     * and otherwise it returns the slug.
     */
    private fun norm(s: String): String {
        val raw = s.trim().lowercase()
        val slug = raw.substringBefore('-').substringBefore('_')
        (runCatching { Locale(slug).isO3Language }.getOrNull())
            ?.takeIf { it.isNotBlank() }
            ?.let { return it }
        Locale.getAvailableLocales().forEach { locale ->
            if (locale.getDisplayLanguage(Locale.ENGLISH).equals(s.trim(), true) ||
                locale.getDisplayLanguage(locale).equals(s.trim(), true)
            ) return runCatching { locale.isO3Language }.getOrDefault(slug)
        }
        return slug
    }
}
