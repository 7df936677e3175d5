/*
 * Loads the VOD catalog in chunks of 250 into a bulk writer, then commits it with its categories
 * or aborts it, reporting state and counts through the shared progress object. For Stalker hosts a
 * ticker copies the source's loaded count into progress until the first chunk arrives. When
 * stalkerLive is given, ids already stored are synced first so that repeated movies are dropped.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScope.updateMovies(
    p: ContentUpdateProgress,
    host: String,
    api: XtreamApi,
    stalkerLive: StalkerLiveWriters?,
    appContext: Context,
    username: String,
    password: String
) {
    p.moviesState = UpdateState.RUNNING
    // Polls every 450 ms and only ever raises moviesCount, so the counter never moves backwards.
    // The ticker is cancelled on the first chunk and again after loading ends.
    val vodTicker: Job? = if (StalkerSource.isStalker(host)) launch {
        while (true) {
            StalkerSource.loadedVod(host).let { if (it > p.moviesCount) p.moviesCount = it }
            delay(450)
        }
    } else null

    val vodCategories = api.loadVodCategories().getOrElse { emptyList() }
    // réutilise les id VOD déjà stockés (Stalker étendu) pour la dédup
    if (stalkerLive != null) withContext(Dispatchers.IO) { stalkerLive.syncIds() }
    val movieWriter = stalkerLive?.movieWriter
        ?: CatalogCache.vodWriter(appContext, host, username, password)
    // Counting starts from the known ids, so moviesCount includes stored movies. For example, 100
    // stored plus a chunk of 250 with 20 repeats gives 100 + 230 = 330.
    var accepted = stalkerLive?.movieIds?.size ?: 0
    val ok = try {
        api.loadVodStreamsProgressive(250) { chunk ->
            vodTicker?.cancel()
            val newOnes = if (stalkerLive != null)
                chunk.filter { stalkerLive.movieIds.add(it.streamId) } else chunk
            movieWriter.add(newOnes); accepted += newOnes.size; p.moviesCount = accepted
        }
    } catch (c: CancellationException) { movieWriter.abort(); throw c }
    vodTicker?.cancel()
    if (StalkerSource.isStalker(host))
        p.vodMissing = StalkerSource.lastMissingPages
    when {
        // A failed load becomes FAILED and zero accepted movies becomes SKIPPED. Both discard the
        // writer instead of committing.
        ok.isFailure || accepted <= 0 -> {
            movieWriter.abort()
            p.moviesState = if (ok.isFailure) UpdateState.FAILED else UpdateState.SKIPPED
        }
        else -> {
            // Marks the commit phase. The state becomes DONE only if commitVod returns true.
            p.moviesSaving = true
            val saved = withContext(Dispatchers.IO) {
                CatalogCache.commitVod(
                    appContext, host, username, password,
                    movieWriter, vodCategories
                )
            }
            p.moviesState = if (saved) UpdateState.DONE else UpdateState.FAILED
        }
    }
}
