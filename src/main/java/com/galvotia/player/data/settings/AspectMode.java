package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.eq1;
import unnamed.tb0;
import unnamed.vm0;
import unnamed.ye4;

public enum AspectMode {

    FIT("fit"),

    FILL("fill"),

    RATIO_16_9("16_9"),

    RATIO_4_3("4_3"),

    ORIGINAL("original");

    public static final Companion Companion = new Companion(null);

    /**
     * from() matches on this string, so changing a key makes previously stored strings fall back
     * to FIT.
     */
    private final String key;

    private static final vm0 ENTRIES = ye4.a(values());

    AspectMode(String key) {
        this.key = key;
    }

    public static vm0 getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }

    public static final class Companion {

        public Companion(tb0 marker) {
            this();
        }

        /** The mode with the given key, FIT if none matches. */
        public final AspectMode from(String key) {
            Object candidate;
            Iterator iterator = AspectMode.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                // Only the key is compared, not the constant's name, so "RATIO_16_9" itself does
                // not match.
                if (eq1.a(((AspectMode) candidate).getKey(), key)) {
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
