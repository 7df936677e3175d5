/*
 * Bundles all its text values into one immutable value, so callers pass a single object instead of
 * many strings; equality, copy and destructuring come from the data class.
 */
package com.galvotia.player.ui.home

/**
 * Being internal, it is visible only inside its module; its fields cover section labels, refresh
 * and update status messages, actions and per-section descriptions.
 */
internal data class HomeStrings(
    val playlist: String,
    val addPlaylist: String,
    val liveTv: String,
    val movies: String,
    val series: String,
    val multiScreen: String,
    val myFolders: String,
    val refreshWaiting: String,
    val refreshFailed: String,
    val refreshEmpty: String,
    val search: String,
    val refresh: String,
    val settings: String,
    val updatingContent: String,
    val finished: String,
    val finish: String,
    val updating: String,
    val liveDescription: String,
    val moviesDescription: String,
    val seriesDescription: String,
    val multiDescription: String,
    val foldersDescription: String,
    val searchDescription: String
)
