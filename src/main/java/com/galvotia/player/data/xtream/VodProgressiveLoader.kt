package com.galvotia.player.data.xtream

import com.galvotia.player.data.settings.CatalogSection
import kotlin.jvm.internal.Ref

private class VodProgressiveLoader(
    private val api: XtreamApi,
    private val onBatch: suspend (List<XtreamVodStream>) -> Unit,
    private val batchSize: Int,
) {
    suspend operator fun invoke(): Result<Int> {
        val persistMovies: suspend (List<XtreamVodStream>) -> Unit =
            api.chosenBatches(CatalogSection.MOVIES, { it.categoryId }, onBatch)
        // Failures from any source or from persistMovies come back as a failed Result.
        return runCatching {
            when {
                api.stalker -> {
                    val catalog = api.stalkerCatalog()
                    api.emitBatches(catalog.movies, batchSize, persistMovies)
                }
                api.m3u -> {
                    val tracks = api.playlist()
                    api.emitBatches(tracks.movies, batchSize, persistMovies)
                }
                else -> {
                    // A shared counter, so VodStreamBatchReader can increment it and this function
                    // can read it after streaming.
                    val total = Ref.IntRef()
                    // The reader fills this same buffer, so the check below sees items it added
                    // but never flushed.
                    val buffer = ArrayList<XtreamVodStream>(batchSize)
                    val pacer = BatchPacer(batchSize.coerceAtLeast(1))
                    api.streamJsonArray(
                        "get_vod_streams",
                        VodStreamBatchReader(api, buffer, total, pacer, persistMovies),
                    )
                    // Emit whatever is left after the stream ends.
                    if (buffer.isNotEmpty()) {
                        persistMovies(buffer.toList())
                    }
                    total.element
                }
            }
        }
    }
}
