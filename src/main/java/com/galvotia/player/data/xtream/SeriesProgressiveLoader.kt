package com.galvotia.player.data.xtream

import com.galvotia.player.data.settings.CatalogSection

private class SeriesProgressiveLoader(
    private val api: XtreamApi,
    private val onBatch: suspend (List<XtreamSeries>) -> Unit,
    private val batchSize: Int,
) {
    suspend operator fun invoke(): Result<Int> {
        // Every batch on all three paths goes through this wrapper, never straight to onBatch.
        val persistSeries: suspend (List<XtreamSeries>) -> Unit =
            api.chosenBatches(CatalogSection.SERIES, { it.categoryId }, onBatch)
        // Any exception from fetching, parsing or persisting becomes a failed Result instead of
        // being thrown.
        return runCatching {
            when {
                api.stalker -> {
                    val catalog = api.stalkerCatalog()
                    api.emitBatches(catalog.series, batchSize, persistSeries)
                }
                api.m3u -> {
                    val tracks = api.playlist()
                    api.emitBatches(tracks.series, batchSize, persistSeries)
                }
                else -> {
                    var total = 0
                    val buffer = ArrayList<XtreamSeries>(batchSize)
                    // A zero or negative batchSize still gives the pacer a threshold of at least
                    // 1.
                    val pacer = BatchPacer(batchSize.coerceAtLeast(1))
                    api.streamJsonArray("get_series") { reader ->
                        api.readSeries(reader)?.let {
                            buffer.add(it)
                            total++
                            if (pacer.shouldFlush(buffer.size)) {
                                // Copy before clearing, so the list handed to persistSeries is not
                                // emptied by the clear.
                                val chunk = buffer.toList()
                                buffer.clear()
                                persistSeries(chunk)
                            }
                        }
                    }
                    // Emit whatever is left after the stream ends.
                    if (buffer.isNotEmpty()) {
                        persistSeries(buffer.toList())
                    }
                    // Counts every parsed series, flushed or not; entries readSeries returns null
                    // for are neither stored nor counted.
                    total
                }
            }
        }
    }
}
