/*
 * Takes in one fetched series chunk: drops repeats when Stalker writers exist, stages the rest and
 * publishes the running total.
 */
package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries
import kotlin.jvm.internal.Ref

private fun addNewSeries(
    chunk: List<XtreamSeries>,
    stalkerLive: StalkerLiveWriters?,
    seriesWriter: CatalogDb.BulkWriter<XtreamSeries>,
    seriesCount: Ref.IntRef,
    progress: ContentUpdateProgress
) {
    // Keeps only items whose seriesId is accepted by seriesIds.add.
    val newSeries = if (stalkerLive != null)
        chunk.filter { stalkerLive.seriesIds.add(it.seriesId) } else chunk
    seriesWriter.add(newSeries)
    // IntRef lets the caller's total grow across calls.
    seriesCount.element += newSeries.size
    progress.seriesCount = seriesCount.element
}
