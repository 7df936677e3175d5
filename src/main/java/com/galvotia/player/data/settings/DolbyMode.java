package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.Equality;
import unnamed.ReadableList;
import unnamed.EnumEntriesFactory;

public enum DolbyMode {
    AUTO("auto"),
    PREFER("prefer"),
    OFF("off");

    private static final ReadableList ENTRIES = EnumEntriesFactory.create(values());
    public static ReadableList getEntries() { return ENTRIES; }

    private final String key;

    DolbyMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * An unknown or null key gives AUTO rather than OFF, so an unmatched value neither prefers
         * nor disables Dolby handling.
         */
        public DolbyMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                DolbyMode v = (DolbyMode) it.next();
                if (Equality.areEqual(v.getKey(), key)) return v;
            }
            return DolbyMode.AUTO;
        }
    }
}
