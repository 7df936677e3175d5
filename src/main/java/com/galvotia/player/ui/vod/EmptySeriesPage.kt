/*
 * Supplies an empty series list, a fixed result with no lookups.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

private fun emptySeriesPage(): List<XtreamSeries> = emptyList()
