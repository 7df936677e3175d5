package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.ConstructorMarker;
import unnamed.EnumEntryLists;
import unnamed.Equality;
import unnamed.ReadableList;

/**
 * The keys are the stored form of each constant. from() maps a key back and uses DARK for anything
 * it does not recognise.
 */
public enum ThemeMode {
    DARK("dark"),
    LIGHT("light"),
    SYSTEM("system");

    private static final ReadableList entries = EnumEntryLists.of(values());

    public static final Companion Companion = new Companion(null);

    private final String key;

    private ThemeMode(String key) {
        this.key = key;
    }

    public static ReadableList getEntries() {
        return entries;
    }

    public final String getKey() {
        return this.key;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        /**
         * Linear search in declaration order. A key matching no entry yields DARK.
         */
        public final ThemeMode from(String key) {
            Iterator iterator = entries.iterator();

            Object candidate;
            while (true) {
                if (iterator.hasNext()) {
                    candidate = iterator.next();
                    if (!Equality.areEqual(((ThemeMode) candidate).getKey(), key)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }

                ThemeMode found = (ThemeMode) candidate;
                ThemeMode result;
                if (found == null) {
                    result = ThemeMode.DARK;
                } else {
                    result = found;
                }

                return result;
            }
        }
    }
}
