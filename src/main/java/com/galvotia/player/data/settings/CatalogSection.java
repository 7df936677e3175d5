package com.galvotia.player.data.settings;

import unnamed.vm0;
import unnamed.ye4;

/**
 * The three catalog sections.
 */
public enum CatalogSection {

    LIVE("live"),

    MOVIES("movies"),

    SERIES("series");


    /**
     * The key is a separate string, so renaming a constant leaves its key unchanged.
     */
    private final String key;
    private static final vm0 ENTRIES = ye4.a(values());

    CatalogSection(String key) {
        this.key = key;
    }

    public static vm0 getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }
}
