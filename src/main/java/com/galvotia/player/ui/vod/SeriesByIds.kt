package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.ui.live.MergedLive

internal suspend fun seriesByIds(ids: List<Int>, context: Context, setup: VodRepo.Setup): List<XtreamSeries> {
    if (ids.isEmpty()) return emptyList()
    val byId = HashMap<Int, XtreamSeries>()
    // Non-negative ids belong to the primary account and are fetched in one query.
    CatalogDb.seriesByIds(context, setup.primaryAcc, ids.filter { it >= 0 }).forEach { byId[it.key] = it.value }
    // Negative ids are virtual ids of series from merged accounts.
    val virtualOnes = ids.filter { it < 0 }
    if (virtualOnes.isNotEmpty()) {
        for (other in setup.others) {
            val realToVirtual = VodRepo.realIds(context, other, virtualOnes, "series")
            if (realToVirtual.isEmpty()) continue
            for ((real, series) in CatalogDb.seriesByIds(context, other.acc, realToVirtual.keys)) {
                // realIds maps each real id to its virtual one; unmatched real ids are skipped.
                val virtual = realToVirtual[real] ?: continue
                MergedVod.registerSeries(virtual, other.account, series)
                // The copy carries the virtual id so it lands under the key the caller asked for.
                byId[virtual] = series.copy(
                    seriesId = virtual,
                    categoryId = MergedLive.virtualCategoryId(other.slot, series.categoryId),
                )
            }
        }
    }
    // Output keeps the order of ids; missing ids are dropped and repeated ids appear once.
    return ids.mapNotNull { byId[it] }.distinctBy { it.seriesId }
}
