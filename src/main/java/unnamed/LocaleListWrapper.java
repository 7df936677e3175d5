/*
 * Wraps a LocaleList so that equality, hashing and text form are all those of the wrapped list.
 */
package unnamed;

import android.os.LocaleList;

public final class LocaleListWrapper {
    public final LocaleList localeList;

    public LocaleListWrapper(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public final boolean equals(Object obj) {
        // obj must be another LocaleListWrapper: any other type throws ClassCastException, and
        // null throws NullPointerException.
        LocaleList other = ((LocaleListWrapper) obj).localeList;
        return this.localeList.equals(other);
    }

    @Override
    public final int hashCode() {
        // The hash comes from the same list that equals compares, so the two stay consistent.
        return this.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.localeList.toString();
    }
}
