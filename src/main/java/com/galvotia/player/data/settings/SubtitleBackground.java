package com.galvotia.player.data.settings;

import java.util.Iterator;

import unnamed.ConstructorMarker;
import unnamed.EntryList;
import unnamed.EnumEntryLists;
import unnamed.Equality;
import unnamed.ReadableList;
import unnamed.SizedCollection;

/**
 * Declaration order is the cycle order used by next(). Reordering or inserting constants changes
 * what next() returns and the ordinals.
 */
public enum SubtitleBackground {
    BLACK("black"),
    SEMI("semi"),
    CLEAR("clear"),
    OFF("off");

    private static final ReadableList entries = EnumEntryLists.of(values());

    public static final Companion Companion = new Companion(null);

    private final String key;

    private SubtitleBackground(String key) {
        this.key = key;
    }

    public static ReadableList getEntries() {
        return entries;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Steps to the following constant and wraps from the last to the first. For example, SEMI
     * gives CLEAR and OFF gives BLACK.
     */
    public final SubtitleBackground next() {
        ReadableList list = entries;
        int ordinal = this.ordinal();

        int size = ((SizedCollection) entries).getSize();
        return (SubtitleBackground) ((EntryList) list).get((ordinal + 1) % size);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        /**
         * A key matching no entry falls back to SEMI, not the first constant, so unknown stored
         * values show a semi background.
         */
        public final SubtitleBackground from(String key) {
            Iterator iterator = entries.iterator();

            Object candidate;
            while (true) {
                if (iterator.hasNext()) {

                    candidate = iterator.next();
                    if (!Equality.areEqual(((SubtitleBackground) candidate).getKey(), key)) {
                        continue;
                    }
                } else {
                    candidate = null;
                }

                SubtitleBackground found = (SubtitleBackground) candidate;
                SubtitleBackground result;
                if (found == null) {
                    result = SubtitleBackground.SEMI;
                } else {
                    result = found;
                }

                return result;
            }
        }
    }
}
