/*
 * Lists the subtitle background styles, each tied to a stored string key. next cycles through the
 * styles in declaration order. from maps a stored key back to its constant and falls back to SEMI
 * for unknown keys. The Companion holds the lookup, and the static from delegates to it.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Arrays;
import java.util.Objects;
import java.util.List;

public enum SubtitleBackground {
    BLACK("black"),
    SEMI("semi"),
    CLEAR("clear"),
    OFF("off");

    private static final List entries = Arrays.asList(values());

    public static final Companion Companion = new Companion(null);

    private final String key;

    private SubtitleBackground(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return entries;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Wraps with a modulo over the entry count: BLACK→SEMI→CLEAR→OFF→BLACK. From OFF, ordinal 3
     * plus one is 4, and 4 % 4 selects BLACK.
     */
    public final SubtitleBackground next() {
        List list = entries;
        int ordinal = this.ordinal();

        int size = entries.size();
        return (SubtitleBackground) list.get((ordinal + 1) % size);
    }

    public static SubtitleBackground from(String key) { return Companion.from(key); }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final SubtitleBackground from(String key) {
            Iterator iterator = entries.iterator();

            Object candidate;
            while (true) {
                if (iterator.hasNext()) {

                    candidate = iterator.next();
                    // Exact, case-sensitive match. A null key is compared without throwing and
                    // matches nothing.
                    if (!Objects.equals(((SubtitleBackground) candidate).getKey(), key)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }

                SubtitleBackground found = (SubtitleBackground) candidate;
                SubtitleBackground result;
                if (found == null) {
                    // An unknown or null key yields SEMI, not the first constant.
                    result = SubtitleBackground.SEMI;
                } else {
                    result = found;
                }

                return result;
            }
        }
    }
}
