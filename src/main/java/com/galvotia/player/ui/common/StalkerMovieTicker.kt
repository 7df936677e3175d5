/*
 * Ends only through cancellation of its coroutine or an exception from loadedMovies, because
 * nothing breaks the loop.
 */
package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.StalkerSource
import kotlinx.coroutines.delay

/**
 * Hochzählender Film-Zähler für Stalker: fragt alle 700 ms die geladenen Filme ab; der Zähler
 * springt nur nach oben.
 */
internal suspend fun tickMovieCount(
    serverUrl: String,
    progress: ContentUpdateProgress,
) {
    val p = progress

    while (true) {
        val loaded = StalkerSource.loadedMovies(serverUrl)
        // A lower reading, such as 120 after 150, leaves the counter at 150.
        if (loaded > p.moviesCount) p.moviesCount = loaded
        delay(700)
    }
}
