/*
 * Every 700 ms, raises seriesCount to the Stalker source's loaded count. It loops until the caller
 * cancels it.
 */
package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.StalkerSource
import kotlinx.coroutines.delay

internal suspend fun runSeriesTicker(
    host: String,
    p: ContentUpdateProgress
) {
    while (true) {
        StalkerSource.loadedSeries(host).let { if (it > p.seriesCount) p.seriesCount = it }
        delay(700)
    }
}
