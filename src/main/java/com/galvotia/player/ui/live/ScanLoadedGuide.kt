package com.galvotia.player.ui.live

import android.content.Context

// Scan failures are swallowed; the screen keeps what it already has.
internal suspend fun scanLoadedGuide(
    context: Context,
    snapshot: GuideChannels.Snapshot,
) {
    // Catches Throwable, not just Exception, so errors also leave the screen unchanged.
    try {
        GuideScanner.scan(context, snapshot)
    } catch (e: Throwable) {
    }
}
