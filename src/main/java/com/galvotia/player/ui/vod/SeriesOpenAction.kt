/*
 * Opens a series: it first records the series id as the poster to focus, then sets openedSeries to
 * the item.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamSeries

internal class SeriesOpenAction(
    private val item: XtreamSeries,
    private val focusPosterId: MutableState<Int?>,
    private val openedSeries: MutableState<XtreamSeries?>,
) : () -> Unit {
    override operator fun invoke() {
        focusPosterId.value = item.seriesId
        openedSeries.value = item
    }
}
