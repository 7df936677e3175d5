/*
 * Holds one parsed playlist: a guide URL string, category lists for live, VOD and series, and the
 * channel, movie and series lists. It also keeps episodes grouped by an Integer series id, plus
 * three URL maps keyed by Integer or String ids. Every field is set once in the constructor, and
 * each getter returns that same reference. isEmpty judges emptiness from the three item lists
 * alone.
 */
package com.galvotia.player.data.xtream;

import java.util.List;
import java.util.Map;

public final class M3uPlaylist {

    public static final int $stable = 8;

    private final String tvgUrl;

    private final List<XtreamLiveCategory> liveCategories;

    private final List<XtreamLiveChannel> channels;

    private final List<XtreamLiveCategory> vodCategories;

    private final List<XtreamVodStream> movies;

    private final List<XtreamLiveCategory> seriesCategories;

    private final List<XtreamSeries> series;
    private final Map<Integer, List<XtreamEpisode>> episodesBySeries;
    private final Map<Integer, String> liveUrls;
    private final Map<Integer, String> movieUrls;
    private final Map<String, String> episodeUrls;

    /**
     * Arguments are stored as given, with no null checks. isEmpty therefore throws if channels,
     * movies or series is null.
     */
    public M3uPlaylist(
            String tvgUrl,
            List<XtreamLiveCategory> liveCategories,
            List<XtreamLiveChannel> channels,
            List<XtreamLiveCategory> vodCategories,
            List<XtreamVodStream> movies,
            List<XtreamLiveCategory> seriesCategories,
            List<XtreamSeries> series,
            Map<Integer, ? extends List<XtreamEpisode>> episodesBySeries,
            Map<Integer, String> liveUrls,
            Map<Integer, String> movieUrls,
            Map<String, String> episodeUrls
    ) {
        this.tvgUrl = tvgUrl;
        this.liveCategories = liveCategories;
        this.channels = channels;
        this.vodCategories = vodCategories;
        this.movies = movies;
        this.seriesCategories = seriesCategories;
        this.series = series;
        // This unchecked cast only narrows the declared wildcard type. The stored map is the
        // caller's map itself.
        this.episodesBySeries = (Map<Integer, List<XtreamEpisode>>) (Map) episodesBySeries;
        this.liveUrls = liveUrls;
        this.movieUrls = movieUrls;
        this.episodeUrls = episodeUrls;
    }

    public final String getTvgUrl() {
        return this.tvgUrl;
    }

    public final List<XtreamLiveCategory> getLiveCategories() {
        return this.liveCategories;
    }

    public final List<XtreamLiveChannel> getChannels() {
        return this.channels;
    }

    public final List<XtreamLiveCategory> getVodCategories() {
        return this.vodCategories;
    }

    public final List<XtreamVodStream> getMovies() {
        return this.movies;
    }

    public final List<XtreamLiveCategory> getSeriesCategories() {
        return this.seriesCategories;
    }

    public final List<XtreamSeries> getSeries() {
        return this.series;
    }

    /**
     * Returns the map given to the constructor, so changes the caller makes to it show through
     * here.
     */
    public final Map<Integer, List<XtreamEpisode>> getEpisodesBySeries() {
        return this.episodesBySeries;
    }

    public final Map<Integer, String> getLiveUrls() {
        return this.liveUrls;
    }

    public final Map<Integer, String> getMovieUrls() {
        return this.movieUrls;
    }

    public final Map<String, String> getEpisodeUrls() {
        return this.episodeUrls;
    }

    /**
     * Categories, episodes and URL maps are ignored. A playlist holding only categories counts as
     * empty.
     */
    public final boolean isEmpty() {
        boolean empty;
        if (this.channels.isEmpty() && this.movies.isEmpty() && this.series.isEmpty()) {
            empty = true;
        } else {
            empty = false;
        }

        return empty;
    }
}
