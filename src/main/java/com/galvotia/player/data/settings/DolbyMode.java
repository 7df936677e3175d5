/*
 * Lists the Dolby handling choices with their stored string keys and converts a stored key back to
 * a constant. from compares keys exactly in declaration order. Unknown or null keys give AUTO, and
 * the static from forwards to the Companion.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum DolbyMode {
    AUTO("auto"),
    PREFER("prefer"),
    OFF("off");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    DolbyMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static DolbyMode from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public DolbyMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                DolbyMode v = (DolbyMode) it.next();
                if (Objects.equals(v.getKey(), key)) return v;
            }
            return DolbyMode.AUTO;
        }
    }
}
