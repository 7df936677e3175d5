/*
 * Lists the decoder choices with their stored string keys and turns a stored key back into a
 * constant. from compares keys exactly in declaration order. An unknown or null key falls back to
 * AUTO, and the static from delegates to the Companion.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum DecoderMode {
    AUTO("auto"),
    HARDWARE("hardware"),
    SOFTWARE("software");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    DecoderMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static DecoderMode from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public DecoderMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                DecoderMode v = (DecoderMode) it.next();
                if (Objects.equals(v.getKey(), key)) return v;
            }
            return DecoderMode.AUTO;
        }
    }
}
