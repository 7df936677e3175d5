/*
 * Lists the UI languages with their uppercase code, flag, native name and Locale, and maps a
 * stored code back to a language, falling back to system detection when nothing matches.
 */
package com.galvotia.player.i18n

import java.util.Locale

/**
 * The app's UI languages.
 */
enum class AppLanguage(val code: String, val flag: String, val nativeName: String, val locale: Locale) {
    GERMAN("DE", "🇩🇪", "Deutsch", Locale.GERMAN),
    ENGLISH("EN", "🇬🇧", "English", Locale.ENGLISH),
    SPANISH("ES", "🇪🇸", "Español", Locale.forLanguageTag("es")),
    FRENCH("FR", "🇫🇷", "Français", Locale.FRENCH),
    POLISH("PL", "🇵🇱", "Polski", Locale.forLanguageTag("pl")),
    TURKISH("TR", "🇹🇷", "Türkçe", Locale.forLanguageTag("tr"));

    /**
     * Lowercase language code (e.g. "de").
     */
    val webCode: String
        get() = code.lowercase(Locale.ROOT)

    companion object {
        /**
         * Resolves a stored language code; falls back to [detectSystemLanguage].
         */
        fun fromStoredCode(code: String?): AppLanguage {
            for (language in entries) {
                val trimmed = code?.trim()
                // The match ignores case and surrounding spaces, so " de " gives GERMAN; a null
                // code never matches.
                if (language.code.equals(trimmed, ignoreCase = true)) {
                    return language
                }
            }
            // Reached for a null, blank or unknown code.
            return AppLanguageKt.detectSystemLanguage()
        }
    }
}
