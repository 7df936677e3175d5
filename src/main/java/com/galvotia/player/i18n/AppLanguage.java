package com.galvotia.player.i18n;

import java.util.Iterator;
import java.util.Locale;

import unnamed.DefaultMarker;
import unnamed.EnumEntryFactory;
import unnamed.EnumEntryList;
import unnamed.StringHelpers;
import unnamed.TextMatch;

/**
 * The app's UI languages.
 */
public enum AppLanguage {
    /**
     * Declaration order fixes ordinal(), which L10n packs into its in-memory text cache keys.
     * Codes must stay unique because fromStoredCode returns the first match.
     */
    GERMAN("DE", "🇩🇪", "Deutsch", Locale.GERMAN),
    ENGLISH("EN", "🇬🇧", "English", Locale.ENGLISH),
    /**
     * Locale has no constants for Spanish, Polish or Turkish, so these locales are built from
     * language tags.
     */
    SPANISH("ES", "🇪🇸", "Español", Locale.forLanguageTag("es")),
    FRENCH("FR", "🇫🇷", "Français", Locale.FRENCH),
    POLISH("PL", "🇵🇱", "Polski", Locale.forLanguageTag("pl")),
    TURKISH("TR", "🇹🇷", "Türkçe", Locale.forLanguageTag("tr"));

    private static final EnumEntryList $ENTRIES = EnumEntryFactory.create(values());
    public static final Companion Companion = new Companion(null);
    private final String code;
    private final String flag;
    private final String nativeName;
    private final Locale locale;

    AppLanguage(String code, String flag, String nativeName, Locale locale) {
        this.code = code;
        this.flag = flag;
        this.nativeName = nativeName;
        this.locale = locale;
    }

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }

    public final String getCode() {
        return code;
    }

    public final String getFlag() {
        return flag;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final String getNativeName() {
        return nativeName;
    }

    /**
     * Lowercase language code (e.g. "de").
     */
    public final String getWebCode() {
        // For example, GERMAN gives "de". Locale.ROOT keeps the result independent of the device
        // locale.
        return code.toLowerCase(Locale.ROOT);
    }

    public static final class Companion {
        public Companion(DefaultMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Resolves a stored language code; falls back to [detectSystemLanguage].
         */
        public final AppLanguage fromStoredCode(String code) {
            // A stored code that matches no entry falls back to the device language instead of
            // failing.
            Iterator iterator = AppLanguage.getEntries().iterator();
            while (iterator.hasNext()) {
                AppLanguage language = (AppLanguage) iterator.next();
                // Surrounding whitespace in the stored value is ignored when comparing.
                String trimmed = code != null ? StringHelpers.trim(code).toString() : null;
                if (TextMatch.matches(language.getCode(), trimmed)) {
                    return language;
                }
            }
            return AppLanguageKt.detectSystemLanguage();
        }
    }
}
