/*
 * Lists the startup channel modes, each tied to a stored string key. from turns a key back into
 * its constant by a linear search over entries, falling back to NONE for any key it does not find.
 * The static from delegates to the Companion, which holds the lookup.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Arrays;
import java.util.Objects;
import java.util.List;

public enum StartupChannelMode {
    NONE("none"),
    LAST("last"),
    FAVORITE("favorite");

    /**
     * Constants in declaration order, taken from values(). The Companion's search walks this list.
     */
    private static final List entries = Arrays.asList(values());

    public static final Companion Companion = new Companion(null);

    private final String key;

    private StartupChannelMode(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return entries;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Static shortcut, so callers need not go through Companion.
     */
    public static StartupChannelMode from(String key) { return Companion.from(key); }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final StartupChannelMode from(String key) {
            Iterator iterator = entries.iterator();

            Object candidate;
            while (true) {
                if (iterator.hasNext()) {
                    candidate = iterator.next();
                    // The comparison is exact and case-sensitive. Objects.equals lets a null key
                    // be compared without throwing, and it never matches because every constant
                    // has a non-null key.
                    if (!Objects.equals(((StartupChannelMode) candidate).getKey(), key)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }

                StartupChannelMode found = (StartupChannelMode) candidate;
                StartupChannelMode result;
                // Any unmatched key falls back to NONE. Examples are null, "Last" or an empty
                // string.
                if (found == null) {
                    result = StartupChannelMode.NONE;
                } else {
                    result = found;
                }

                return result;
            }
        }
    }
}
