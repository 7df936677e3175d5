/*
 * Commits a staged series batch and its categories by passing every argument straight to
 * CatalogCache.commitSeries.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamSeries

/**
 * Returns commitSeries' result unchanged. The writer is not closed or aborted here.
 */
internal fun commitSeriesBatch(
    context: Context,
    hostKey: String,
    username: String,
    password: String,
    seriesWriter: CatalogDb.BulkWriter<XtreamSeries>,
    seriesCategories: List<XtreamLiveCategory>
): Boolean =
    CatalogCache.commitSeries(
        context,
        hostKey,
        username,
        password,
        seriesWriter,
        seriesCategories
    )
