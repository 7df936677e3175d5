package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.Equality;
import unnamed.ReadableList;
import unnamed.EnumEntriesFactory;

public enum PerformanceMode {
    LOW("low"),
    NORMAL("normal"),
    ADVANCED("advanced");

    private static final ReadableList ENTRIES = EnumEntriesFactory.create(values());
    public static ReadableList getEntries() { return ENTRIES; }

    private final String key;

    PerformanceMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * Falls back to NORMAL for an unknown or null key, so an unmatched value picks neither the
         * LOW nor the ADVANCED mode.
         */
        public PerformanceMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                PerformanceMode m = (PerformanceMode) it.next();
                if (Equality.areEqual(m.getKey(), key)) return m;
            }
            return PerformanceMode.NORMAL;
        }
    }
}
