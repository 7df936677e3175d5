/*
 * Provides localized strings for the subtitle translation controls, plus twoLetter, which turns a
 * subtitle or audio language tag into a two-letter code. twoLetter tries three steps in order: a
 * tag that is already two letters, a fixed table of bibliographic three-letter codes, and a scan
 * of the platform's available locales.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;

import java.util.Locale;
import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.Map;


public final class SubtitleTranslatorKt {

    // ISO 639-2/B bibliographic codes mapped to their two-letter codes
    private static final Map<String, String> THREE_LETTER;

    static {
        // Locale.getISO3Language reports terminology codes such as "fra" and "deu", so the
        // bibliographic forms listed here would not match in the locale scan and are looked up in
        // this table first.
        THREE_LETTER = MapsKt.mapOf(new Pair[] {
                new Pair("fre", "fr"), new Pair("ger", "de"), new Pair("dut", "nl"), new Pair("chi", "zh"),
                new Pair("cze", "cs"), new Pair("gre", "el"), new Pair("per", "fa"), new Pair("rum", "ro"),
                new Pair("slo", "sk"), new Pair("alb", "sq"), new Pair("arm", "hy"), new Pair("baq", "eu"),
                new Pair("geo", "ka"), new Pair("ice", "is"), new Pair("mac", "mk"), new Pair("may", "ms"),
                new Pair("wel", "cy")
        });
    }

    /** Message shown while the translation model is being prepared. */
    public static final String translateDownloading(AppLanguage language) {
        return L10nKt.tr(language, R.string.preparing_translation_30_mb_the_first);
    }

    /** Message shown when translation is unavailable. */
    public static final String translateFailed(AppLanguage language) {
        return L10nKt.tr(language, R.string.translation_unavailable_check_your);
    }

    /** Label of the translate control. */
    public static final String translateLabel(AppLanguage language) {
        return L10nKt.tr(language, R.string.translate);
    }

    // Reduces a language tag such as "en-US" or "ger" to a two-letter code, or null if none is known.
    public static final String twoLetter(String str) {
        String normalized = null;
        if (str != null) {
            String lowerCase = str.toLowerCase(Locale.ROOT);
            // Lowercases, cuts at the first '-' and then at the first '_', and keeps the whole
            // string when a separator is missing. For example, "en-US" becomes "en", "pt_BR"
            // becomes "pt", and " de " trims to "de".
            normalized = StringsKt.trim(
                    StringsKt.substringBefore(StringsKt.substringBefore(lowerCase, '-', lowerCase), '_', StringsKt.substringBefore(lowerCase, '-', lowerCase))).toString();
        }
        String tag = normalized;
        // "und" is the code for an undetermined language, so it gives null just as a null or empty
        // tag does.
        if (tag == null || tag.length() == 0 || tag.equals("und")) {
            return null;
        }
        // Two-letter tags are returned without being checked against any list.
        if (tag.length() == 2) {
            return tag;
        }
        String lang = THREE_LETTER.get(tag);
        if (lang != null) {
            return lang;
        }
        Locale match = null;
        // Example: "spa" is not in the table, so the first available locale whose ISO3 language is
        // "spa" is found and its language, "es", is returned.
        for (Locale locale : Locale.getAvailableLocales()) {
            Object isoLang;
            try {
                isoLang = locale.getISO3Language();
            } catch (Throwable th) {
                isoLang = new Failure(th);
            }
            // A locale whose ISO3 lookup throws is treated as having no code and is skipped, so
            // the scan carries on.
            if (isoLang instanceof Failure) {
                isoLang = null;
            }
            if (Intrinsics.areEqual(isoLang, tag)) {
                match = locale;
                break;
            }
        }
        if (match != null) {
            String language = match.getLanguage();
            // Only a two-letter language counts as a result; any other tag ends in null.
            if (language != null && language.length() == 2) {
                return language;
            }
        }
        return null;
    }
}
