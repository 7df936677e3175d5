/*
 * Loads the cached home rows, returning a default HomeRowsData if loading throws.
 */
package com.galvotia.player.ui.home

import android.content.Context

internal suspend fun cachedHomeRows(context: Context): HomeRowsData =
    runCatching { HomeRowsCache.load(context) }.getOrDefault(HomeRowsData())
