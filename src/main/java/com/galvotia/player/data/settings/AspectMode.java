/*
 * Lists the aspect modes, each with a fixed string key, and maps a stored key back to its mode,
 * with FIT as the default.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.List;
import java.util.Arrays;

public enum AspectMode {

    FIT("fit"),

    FILL("fill"),

    RATIO_16_9("16_9"),

    RATIO_4_3("4_3"),

    ORIGINAL("original");

    public static final Companion Companion = new Companion(null);

    /**
     * The stored form of the mode; from matches it exactly and case-sensitively, so renaming a key
     * makes old stored values fall back to FIT.
     */
    private final String key;

    private static final List ENTRIES = Arrays.asList(values());

    AspectMode(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }

    public static AspectMode from(String key) { return Companion.from(key); }

    public static final class Companion {

        /**
         * Delegates to the private constructor; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** The mode with the given key, FIT if none matches. */
        public final AspectMode from(String key) {
            Object candidate;
            // Linear scan in declaration order: a null or unknown key such as "16:9" matches
            // nothing and yields FIT, while "16_9" yields RATIO_16_9.
            Iterator iterator = AspectMode.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                if (Objects.equals(((AspectMode) candidate).getKey(), key)) {
                    break;
                }
            }
            AspectMode mode = (AspectMode) candidate;
            Object obj = mode;
            if (mode == null) {
                Object fallback = AspectMode.FIT;
                obj = fallback;
            }
            return (AspectMode) obj;
        }

        private Companion() {
        }
    }

}
