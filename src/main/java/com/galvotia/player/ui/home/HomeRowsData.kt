/*
 * Holds the six home rows as immutable lists that each default to empty, which HomeRowsCache
 * serializes and restores.
 */
package com.galvotia.player.ui.home

data class HomeRowsData(
    val resume: List<ResumeItem> = emptyList(),
    val recentLive: List<RecentChannel> = emptyList(),
    val freshMovies: List<NewItem> = emptyList(),
    val freshSeries: List<NewItem> = emptyList(),
    val topMovies: List<NewItem> = emptyList(),
    val topSeries: List<NewItem> = emptyList(),
) {
    /**
     * This is true only when all six lists are empty, as in the default instance that load returns
     * on failure.
     */
    val isEmpty: Boolean
        get() = resume.isEmpty() && recentLive.isEmpty() &&
            freshMovies.isEmpty() && freshSeries.isEmpty() &&
            topMovies.isEmpty() && topSeries.isEmpty()
}
