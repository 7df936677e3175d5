/*
 * Lists the clock positions with the string key each one is stored under, and maps a stored key
 * back to its constant. from scans the constants in declaration order, comparing keys exactly. An
 * unknown or null key gives TOP_RIGHT rather than failing. The static from forwards to the
 * Companion instance.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum ClockPosition {
    OFF("off"),
    TOP_LEFT("top_left"),
    TOP_RIGHT("top_right"),
    BOTTOM_LEFT("bottom_left"),
    BOTTOM_RIGHT("bottom_right");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    ClockPosition(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static ClockPosition from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public ClockPosition from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                ClockPosition p = (ClockPosition) it.next();
                if (Objects.equals(p.getKey(), key)) return p;
            }
            return ClockPosition.TOP_RIGHT;
        }
    }
}
