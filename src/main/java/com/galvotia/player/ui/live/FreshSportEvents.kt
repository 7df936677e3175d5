package com.galvotia.player.ui.live

import unnamed.vv1

/**
 * The clock is read on every call, so events reflect the current time.
 */
private fun freshSportEvents(
    current: GuideChannels.Snapshot,
    nowDelegate: vv1,
): List<SportEvent> = GuideScanner.sportEvents(current, sportHubScreenNow(nowDelegate))
