/*
 * Four fixed colours for home-screen tints, named movies, series, multi and folders, each built
 * once with ColorKt.Color and returned by its getter as a long.
 */
package com.galvotia.player.ui.home;

import androidx.compose.ui.graphics.ColorKt;

final class HomeTints {

    public static final HomeTints INSTANCE = new HomeTints();
    private static final long movies = ColorKt.Color(4289998958L);
    private static final long series = ColorKt.Color(4291332638L);
    private static final long multi = ColorKt.Color(4280978874L);
    private static final long folders = ColorKt.Color(4285429639L);

    private HomeTints() {
    }

    public final long getMovies_0d7_KjU() {
        return movies;
    }

    public final long getSeries_0d7_KjU() {
        return series;
    }

    public final long getMulti_0d7_KjU() {
        return multi;
    }

    public final long getFolders_0d7_KjU() {
        return folders;
    }
}
