/*
 * Reads the default locale's language code, lower-cases it and matches it against the codes tr,
 * pl, fr, es, en and de, each tied to one AppLanguage constant.
 */
package com.galvotia.player.i18n;

import java.util.Locale;

/**
 * Maps the device's primary Locale onto a supported [AppLanguage], falling back
 * to ENGLISH for unsupported device languages.
 */
public final class AppLanguageKt {

    public static final AppLanguage detectSystemLanguage() {
        String code = Locale.getDefault().getLanguage();
        code.getClass();
        // Locale.ROOT keeps the lower-casing independent of the device's own case rules.
        String lowerCase = code.toLowerCase(Locale.ROOT);
        lowerCase.getClass();
        // The hash only narrows the branch; each branch still calls equals, since distinct strings
        // can share a hash code.
        int hashCode = lowerCase.hashCode();
        if (hashCode != 3201) {
            if (hashCode != 3241) {
                if (hashCode != 3246) {
                    if (hashCode != 3276) {
                        if (hashCode != 3580) {
                            if (hashCode == 3710 && lowerCase.equals("tr")) {
                                return AppLanguage.TURKISH;
                            }
                        } else if (lowerCase.equals("pl")) {
                            return AppLanguage.POLISH;
                        }
                    } else if (lowerCase.equals("fr")) {
                        return AppLanguage.FRENCH;
                    }
                } else if (lowerCase.equals("es")) {
                    return AppLanguage.SPANISH;
                }
            } else if (lowerCase.equals("en")) {
                return AppLanguage.ENGLISH;
            }
        } else if (lowerCase.equals("de")) {
            return AppLanguage.GERMAN;
        }
        // Reached when no hash matches, or when a hash matches but the string differs.
        return AppLanguage.ENGLISH;
    }
}
