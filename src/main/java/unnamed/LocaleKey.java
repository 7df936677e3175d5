/*
 * Wraps a Locale so that equality, hashing and toString all go through its language tag, which
 * makes two keys whose locales give the same tag interchangeable as map keys.
 */
package unnamed;

import java.util.Locale;

public final class LocaleKey {

    public final Locale locale;

    public LocaleKey(Locale locale) {
        this.locale = locale;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof LocaleKey)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        LocaleKey key = (LocaleKey) other;
        // Tags are compared rather than the Locale objects, so two keys that both yield en-US are
        // equal.
        return Equality.equal(locale.toLanguageTag(), key.locale.toLanguageTag());
    }

    @Override
    public final int hashCode() {
        return locale.toLanguageTag().hashCode();
    }

    @Override
    public final String toString() {
        return locale.toLanguageTag();
    }
}
