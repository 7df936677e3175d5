package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.Equality;
import unnamed.ReadableList;
import unnamed.EnumEntriesFactory;

public enum DecoderMode {
    AUTO("auto"),
    HARDWARE("hardware"),
    SOFTWARE("software");

    private static final ReadableList ENTRIES = EnumEntriesFactory.create(values());
    public static ReadableList getEntries() { return ENTRIES; }

    private final String key;

    DecoderMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        /**
         * Falls back to AUTO for an unknown or null key, so an unmatched value never forces
         * hardware or software decoding.
         */
        public DecoderMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                DecoderMode v = (DecoderMode) it.next();
                if (Equality.areEqual(v.getKey(), key)) return v;
            }
            return DecoderMode.AUTO;
        }
    }
}
