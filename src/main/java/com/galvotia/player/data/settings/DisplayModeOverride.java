/*
 * Lists the display-mode choices with their stored string keys and maps a stored key back to its
 * constant. from scans the constants in declaration order, comparing keys exactly. Anything
 * unknown, including null, yields AUTO, and the static from just calls the Companion.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum DisplayModeOverride {
    AUTO("auto"),
    TV("tv"),
    TABLET("tablet"),
    PHONE("phone");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    DisplayModeOverride(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static DisplayModeOverride from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public DisplayModeOverride from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                DisplayModeOverride v = (DisplayModeOverride) it.next();
                if (Objects.equals(v.getKey(), key)) return v;
            }
            return DisplayModeOverride.AUTO;
        }
    }
}
