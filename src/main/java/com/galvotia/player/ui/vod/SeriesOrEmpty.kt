/*
 * Returns the found series unless a positive gate forces an empty list.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamSeries

private fun seriesOrEmpty(found: List<XtreamSeries>, gate: Int): List<XtreamSeries> =
    if (gate > 0) emptyList() else found
