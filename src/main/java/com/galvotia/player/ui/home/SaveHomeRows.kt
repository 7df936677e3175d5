/*
 * Persists loaded rows through HomeRowsCache, the same store that cachedHomeRows reads.
 */
package com.galvotia.player.ui.home

import android.content.Context

internal suspend fun saveHomeRows(
    context: Context,
    loaded: HomeRowsData,
) = HomeRowsCache.save(context, loaded)
