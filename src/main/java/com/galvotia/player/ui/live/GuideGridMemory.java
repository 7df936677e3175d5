/*
 * Process-wide map from a key string to a category string, held in a ConcurrentHashMap so any
 * thread can write and read without locking; remember overwrites, and categoryFor returns null for
 * unknown keys.
 */
package com.galvotia.player.ui.live;

import java.util.concurrent.ConcurrentHashMap;

public final class GuideGridMemory {
    public static final GuideGridMemory INSTANCE = new GuideGridMemory();
    public static final int $stable;
    private static final ConcurrentHashMap<String, String> categories;

    private GuideGridMemory() {
    }

    static {
        ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
        categories = concurrentHashMap;
        $stable = 8;
    }

    public final void remember(String str, String str2) {
        categories.put(str, str2);
    }

    public final String categoryFor(String str) {
        return (String) categories.get(str);
    }
}
