/*
 * Searches the guide programmes of the given channels for a needle string, passing a result cap of
 * 30 to GuideScanner.
 */
package com.galvotia.player.ui.search

import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.GuideScanner

internal suspend fun searchProgramsFor(
    channels: List<XtreamLiveChannel>,
    needle: String,
): List<Pair<XtreamLiveChannel, XtreamEpgProgram>> =
    GuideScanner.searchPrograms(channels, needle, maxResults = 30)
