/*
 * Gathers the labels of the movie and series screens into one value: vodStrings looks up each
 * label for a given AppLanguage by calling tr with a string resource, and VodStrings hands the
 * results to the UI as plain strings. The lookup happens once per call, so the labels only change
 * language when vodStrings is called again.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr

/**
 * Immutable set of looked-up labels; only the two fields with defaults may be left out by a
 * caller. vodStrings reads minutes from the min resource but never sets categoryCount, so it keeps
 * its default text in every language. allSeries, goMovies and seriesTitle use their own resources
 * (all_2, movies_3, series_2), not the keys behind all, title or movies.
 */
data class VodStrings(
    val title: String,
    val all: String,
    val allSeries: String,
    val favorites: String,
    val recent: String,
    val categories: String,
    val loading: String,
    val empty: String,
    val play: String,
    val trailer: String,
    val movies: String,
    val sort: String,
    val resume: String,
    val sortDefault: String,
    val sortAdded: String,
    val sortRating: String,
    val search: String,
    val settings: String,
    val cast: String,
    val similar: String,
    val goSeries: String,
    val goMovies: String,
    val goLive: String,
    val seriesTitle: String,
    val seriesUnit: String,
    val seasons: String,
    val episodes: String,
    val minutes: String = "min",
    val categoryCount: String = "{n}",
)

/** The labels of the movie and series screens in [language]. */
fun vodStrings(language: AppLanguage): VodStrings = VodStrings(
    title = tr(language, R.string.movies),
    all = tr(language, R.string.all),
    allSeries = tr(language, R.string.all_2),
    favorites = tr(language, R.string.favorites),
    recent = tr(language, R.string.recently_watched),
    categories = tr(language, R.string.categories),
    loading = tr(language, R.string.loading),
    empty = tr(language, R.string.no_data),
    play = tr(language, R.string.play),
    trailer = tr(language, R.string.trailer),
    movies = tr(language, R.string.movies_2),
    sort = tr(language, R.string.sort),
    resume = tr(language, R.string.resume),
    sortDefault = tr(language, R.string.default_txt),
    sortAdded = tr(language, R.string.date_added),
    sortRating = tr(language, R.string.imdb_rating),
    search = tr(language, R.string.search),
    settings = tr(language, R.string.settings),
    cast = tr(language, R.string.cast),
    similar = tr(language, R.string.similar_content),
    goSeries = tr(language, R.string.series),
    goMovies = tr(language, R.string.movies_3),
    goLive = tr(language, R.string.live_tv),
    seriesTitle = tr(language, R.string.series_2),
    seriesUnit = tr(language, R.string.series_3),
    seasons = tr(language, R.string.seasons),
    episodes = tr(language, R.string.episodes),
    minutes = tr(language, R.string.min),
)
