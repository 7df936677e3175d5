/*
 * Lists the performance levels with their stored string keys and maps a stored key back to its
 * constant. from compares keys exactly in declaration order. An unknown or null key gives NORMAL,
 * and the static from forwards to the Companion.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum PerformanceMode {
    LOW("low"),
    NORMAL("normal"),
    ADVANCED("advanced");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    PerformanceMode(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static PerformanceMode from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public PerformanceMode from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                PerformanceMode m = (PerformanceMode) it.next();
                if (Objects.equals(m.getKey(), key)) return m;
            }
            return PerformanceMode.NORMAL;
        }
    }
}
