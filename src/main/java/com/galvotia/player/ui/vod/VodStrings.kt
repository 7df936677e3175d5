package com.galvotia.player.ui.vod

/**
 * Only minutes and categoryCount have defaults, so every other label must be passed explicitly; as
 * a data class, copy() can override single labels.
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
