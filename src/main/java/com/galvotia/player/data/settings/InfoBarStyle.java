package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.Equality;
import unnamed.ReadableList;
import unnamed.EnumEntriesFactory;

public enum InfoBarStyle {
    FULL("full"),
    COMPACT("compact"),
    NAME_ONLY("name_only");

    private static final ReadableList ENTRIES = EnumEntriesFactory.create(values());
    public static ReadableList getEntries() { return ENTRIES; }

    private final String key;

    InfoBarStyle(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * An unknown or null key gives FULL, so an unmatched value shows the complete info bar
         * rather than a reduced style.
         */
        public InfoBarStyle from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                InfoBarStyle s = (InfoBarStyle) it.next();
                if (Equality.areEqual(s.getKey(), key)) return s;
            }
            return InfoBarStyle.FULL;
        }
    }
}
