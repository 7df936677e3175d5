/*
 * Lists the theme modes, each tied to a stored string key. from looks a key up by a linear search
 * over entries and returns DARK when nothing matches. The static from delegates to the Companion's
 * lookup.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Arrays;
import java.util.Objects;
import java.util.List;

public enum ThemeMode {
    DARK("dark"),
    LIGHT("light"),
    SYSTEM("system");

    private static final List entries = Arrays.asList(values());

    public static final Companion Companion = new Companion(null);

    private final String key;

    private ThemeMode(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return entries;
    }

    public final String getKey() {
        return this.key;
    }

    public static ThemeMode from(String key) { return Companion.from(key); }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ThemeMode from(String key) {
            Iterator iterator = entries.iterator();

            Object candidate;
            while (true) {
                if (iterator.hasNext()) {
                    candidate = iterator.next();
                    // The match is exact and case-sensitive, so "Light" does not match LIGHT. A
                    // null key is compared without throwing.
                    if (!Objects.equals(((ThemeMode) candidate).getKey(), key)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }

                ThemeMode found = (ThemeMode) candidate;
                ThemeMode result;
                if (found == null) {
                    // An unmatched or null key falls back to DARK.
                    result = ThemeMode.DARK;
                } else {
                    result = found;
                }

                return result;
            }
        }
    }
}
