package com.galvotia.player.ui.home;

import unnamed.tb4;

/**
 * Four fixed tint values, one per home section, built once at class load and returned unchanged.
 */
final class HomeTints {

    public static final HomeTints INSTANCE = new HomeTints();
    private static final long movies = tb4.c(4289998958L);
    private static final long series = tb4.c(4291332638L);
    private static final long multi = tb4.c(4280978874L);
    private static final long folders = tb4.c(4285429639L);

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
