package com.galvotia.player.i18n;

import java.util.Arrays;
import java.util.Locale;

/**
 * Resolves and optionally formats a UI string for the chosen language.
 */
public final class L10nKt {

    /**
     * Returns the translated UI string, formatted with [args] in the language's locale.
     */
    public static final String tr(AppLanguage language, int resId, Object... args) {
        language.getClass();
        args.getClass();
        Locale locale = language.getLocale();
        String text = L10n.INSTANCE.text$app(language, resId);
        Object[] argsCopy = (Object[]) Arrays.copyOf(args, args.length);
        // The language's locale, not the device's, decides digit and decimal formatting, so
        // numbers match the translated text.
        return String.format(locale, text, Arrays.copyOf(argsCopy, argsCopy.length));
    }

    /**
     * Returns the translated UI string without formatting.
     */
    public static final String tr(AppLanguage language, int resId) {
        language.getClass();
        return L10n.INSTANCE.text$app(language, resId);
    }

    /**
     * Returns the quantity string for [count] in [language], formatted with [count].
     */
    public static final String trPlural(AppLanguage language, int resId, int count) {
        language.getClass();
        Locale locale = language.getLocale();
        String plural = L10n.INSTANCE.resources(language).getQuantityString(resId, count);
        plural.getClass();
        // The plural form is chosen from count, and count is also the only format argument, so the
        // string needs a single integer placeholder. Example: 3 with "%d items" gives "3 items".
        return String.format(locale, plural, Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
    }
}
