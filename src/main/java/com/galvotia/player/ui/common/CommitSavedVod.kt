/*
 * Passes the collected movie writer and VOD categories to the catalog cache for one server login
 * on the IO dispatcher, suspending the caller until the commit returns.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamVodStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Übernimmt die gesammelten Filme und VOD-Kategorien in den Catalog-Cache.
 */
internal suspend fun commitSavedVod(
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
    movieWriter: CatalogDb.BulkWriter<XtreamVodStream>,
    vodCategories: List<XtreamLiveCategory>,
) = withContext(Dispatchers.IO) {
    // The function returns whatever commitVod returns, because withContext yields the value of its
    // block.
    CatalogCache.commitVod(context, serverUrl, username, password, movieWriter, vodCategories)
}
