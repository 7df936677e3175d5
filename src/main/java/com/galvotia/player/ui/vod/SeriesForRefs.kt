package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.ui.live.MergedLive

internal suspend fun seriesForRefs(refs: List<VodRepo.NameRef>, context: Context): List<XtreamSeries> {
    val byKey = HashMap<String, XtreamSeries>()
    // One lookup per account instead of one per ref.
    refs.groupBy { it.acc }.forEach { (acc, accRefs) ->
        CatalogDb.seriesByIds(context, acc, accRefs.map { it.id })
            .forEach { (id, series) -> byKey["$acc|$id"] = series }
    }
    // Output keeps the order of refs; refs with no stored series are dropped.
    return refs.mapNotNull { ref ->
        val series = byKey["${ref.acc}|${ref.id}"]?.let { series ->
            ref.account?.let { account ->
                val virtual = MergedLive.virtualId(ref.slot, account.id, series.seriesId)
                // Only refs carrying an account get a virtual id and registration; others pass
                // through unchanged.
                MergedVod.registerSeries(virtual, account, series)
                series.copy(seriesId = virtual, categoryId = MergedLive.virtualCategoryId(ref.slot, series.categoryId))
            } ?: series
        } ?: return@mapNotNull null
        series
    }
}
