/*
 * Lists the info bar styles with their stored string keys and maps a stored key back to its
 * constant. from checks each constant's key for exact equality in declaration order. An unknown or
 * null key falls back to FULL, and the static from delegates to the Companion.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import java.util.List;
import java.util.Arrays;

public enum InfoBarStyle {
    FULL("full"),
    COMPACT("compact"),
    NAME_ONLY("name_only");

    private static final List ENTRIES = Arrays.asList(values());
    public static List getEntries() { return ENTRIES; }

    private final String key;

    InfoBarStyle(String key) { this.key = key; }

    public String getKey() { return key; }

    public static final Companion Companion = new Companion();

    public static InfoBarStyle from(String key) { return Companion.from(key); }

    public static final class Companion {
        private Companion() {}

        public InfoBarStyle from(String key) {
            for (Iterator it = getEntries().iterator(); it.hasNext(); ) {
                InfoBarStyle s = (InfoBarStyle) it.next();
                if (Objects.equals(s.getKey(), key)) return s;
            }
            return InfoBarStyle.FULL;
        }
    }
}
