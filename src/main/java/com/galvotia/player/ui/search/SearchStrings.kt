package com.galvotia.player.ui.search

/** Localised labels for the search screen. */
data class SearchStrings(
    val title: String,
    val placeholder: String,
    val channels: String,
    val movies: String,
    val series: String,
    val empty: String,
    val hint: String,
    val loading: String,
    val results: String,
)
