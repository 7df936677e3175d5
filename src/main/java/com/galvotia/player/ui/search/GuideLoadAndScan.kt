package com.galvotia.player.ui.search

import android.content.Context
import com.galvotia.player.ui.live.GuideChannels
import com.galvotia.player.ui.live.GuideScanner

internal suspend fun loadAndScanGuide(context: Context) {
    // Any failure while loading or scanning the guide is ignored.
    runCatching {
        val snapshot = GuideChannels.load(context)
        // The scan works on this snapshot, so a failed load also skips scanning.
        GuideScanner.scan(context, snapshot)
    }
}
