/*
 * Persists one optional playlist-type filter in its own preferences file. The type is stored by
 * enum name, and absence or any failure is treated as no filter.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

public final class PlaylistTypeFilter {
    public static final int $stable = 0;
    private static final String KEY = "type_filter";
    private static final String PREFS = "galvotia_playlist_picker";
    public static final PlaylistTypeFilter INSTANCE = new PlaylistTypeFilter();

    private PlaylistTypeFilter() {
    }

    /**
     * Returns the constant whose name() equals the stored string. A missing key, an unknown name
     * or a thrown exception gives null. Names are unique, so at most one constant matches.
     */
    public static PlaylistType saved(Context context) {
        context.getClass();
        try {
            String string = context.getSharedPreferences(PREFS, 0).getString(KEY, null);
            Object match = null;
            for (PlaylistType playlistType : PlaylistType.values()) {
                if (Objects.equals(playlistType.name(), string)) {
                    match = playlistType;
                }
            }
            return (PlaylistType) match;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * null clears the filter. Otherwise the enum name is written with apply(), and errors are
     * dropped.
     */
    public static void save(Context context, PlaylistType type) {
        context.getClass();
        try {
            SharedPreferences.Editor editorEdit = context.getSharedPreferences(PREFS, 0).edit();
            if (type == null) {
                editorEdit.remove(KEY);
            } else {
                editorEdit.putString(KEY, type.name());
            }
            editorEdit.apply();
        } catch (Throwable th) {
        }
    }
}
