/*
 * Defines the catalog refresh intervals as constants with fixed string keys and converts a stored
 * key back to an interval, falling back to DAILY.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.List;
import java.util.Arrays;

/**
 * How often the catalog is refreshed.
 */
public enum CatalogRefresh {

    EVERY_LAUNCH("every_launch"),

    DAILY("daily"),

    WEEKLY("weekly"),

    MONTHLY("monthly");

    public static final Companion Companion = new Companion(null);

    /**
     * The stored form of the interval; from compares it exactly, so "Daily" does not match DAILY.
     */
    private final String key;

    private static final List ENTRIES = Arrays.asList(values());

    CatalogRefresh(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }

    public static CatalogRefresh from(String key) { return Companion.from(key); }

    public static final class Companion {

        /**
         * The public constructor used for the Companion field; it ignores the marker and
         * delegates.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** The interval with the given key, DAILY if none matches. */
        public final CatalogRefresh from(String key) {
            Object candidate;
            // Scans ENTRIES in declaration order and stops at the first key match. When the
            // iterator runs out, candidate is null and DAILY is returned, as it is for a null key.
            Iterator iterator = CatalogRefresh.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                if (Objects.equals(((CatalogRefresh) candidate).getKey(), key)) {
                    break;
                }
            }
            CatalogRefresh refresh = (CatalogRefresh) candidate;
            Object obj = refresh;
            if (refresh == null) {
                Object fallback = CatalogRefresh.DAILY;
                obj = fallback;
            }
            return (CatalogRefresh) obj;
        }

        private Companion() {
        }
    }

}
