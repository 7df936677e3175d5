package com.galvotia.player.ui.theme;

import java.util.Iterator;

import unnamed.DefaultMarker;
import unnamed.Equality;
import unnamed.EnumEntriesFactory;
import unnamed.ReadableList;

/**
 * Each style has a stored string key. Keys must stay unique and unchanged, because from() looks
 * styles up by key.
 */
public enum ThemeStyle {
    LIVA("liva"),
    MIDNIGHT("midnight"),
    AURORA("aurora"),
    GLASS("glass"),
    CYBER("cyber"),
    EMERALD("emerald");

    private static final ReadableList<ThemeStyle> $ENTRIES = EnumEntriesFactory.entriesOf(values());
    public static final Companion Companion = new Companion(null);
    private final String key;

    ThemeStyle(String key) {
        this.key = key;
    }

    public static ReadableList<ThemeStyle> getEntries() {
        return $ENTRIES;
    }

    public final String getKey() {
        return this.key;
    }

    public static final class Companion {
        public Companion(DefaultMarker defaultMarker) {
            this();
        }

        /**
         * Linear search by key. A key that matches no style yields LIVA, never null.
         */
        public final ThemeStyle from(String key) {
            ThemeStyle next;
            Iterator<ThemeStyle> it = ThemeStyle.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (Equality.equal(((ThemeStyle) next).getKey(), key)) {
                    break;
                }
            }
            ThemeStyle themeStyle = next;
            return themeStyle == null ? ThemeStyle.LIVA : themeStyle;
        }

        private Companion() {
        }
    }
}
