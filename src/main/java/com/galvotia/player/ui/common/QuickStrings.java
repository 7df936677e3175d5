/*
 * Immutable holder of twelve display strings, each set once by the constructor and returned
 * unchanged by its getter; nothing is computed.
 */
package com.galvotia.player.ui.common;

final class QuickStrings {

    private final String guide;

    private final String home;

    private final String live;

    private final String menu;

    private final String more;

    private final String movies;

    private final String privateHint;

    private final String privateMode;

    private final String search;

    private final String series;

    private final String settings;

    private final String sport;

    /**
     * The first eight parameters follow QuickDestination's constant order, HOME through SETTINGS,
     * followed by more, menu, privateMode and privateHint. All are Strings and none is checked, so
     * swapped arguments compile silently and a null is stored and returned as is.
     */
    public QuickStrings(String home, String live, String guide, String sport, String movies, String series, String search, String settings, String more, String menu, String privateMode, String privateHint) {
        this.home = home;
        this.live = live;
        this.guide = guide;
        this.sport = sport;
        this.movies = movies;
        this.series = series;
        this.search = search;
        this.settings = settings;
        this.more = more;
        this.menu = menu;
        this.privateMode = privateMode;
        this.privateHint = privateHint;
    }

    public final String getHome() {
        return this.home;
    }

    public final String getLive() {
        return this.live;
    }

    public final String getGuide() {
        return this.guide;
    }

    public final String getSport() {
        return this.sport;
    }

    public final String getMovies() {
        return this.movies;
    }

    public final String getSeries() {
        return this.series;
    }

    public final String getSearch() {
        return this.search;
    }

    public final String getSettings() {
        return this.settings;
    }

    public final String getMore() {
        return this.more;
    }

    public final String getMenu() {
        return this.menu;
    }

    public final String getPrivateMode() {
        return this.privateMode;
    }

    public final String getPrivateHint() {
        return this.privateHint;
    }
}
