/*
 * Gives each catalog section a fixed lowercase string key and lists the constants in declaration
 * order through getEntries; unlike the other settings enums here, it has no lookup from a key.
 */
package com.galvotia.player.data.settings;

import java.util.List;
import java.util.Arrays;

/**
 * The three catalog sections.
 */
public enum CatalogSection {

    LIVE("live"),

    MOVIES("movies"),

    SERIES("series");


    private final String key;
    private static final List ENTRIES = Arrays.asList(values());

    CatalogSection(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }
}
