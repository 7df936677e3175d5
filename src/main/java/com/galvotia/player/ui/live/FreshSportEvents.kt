/*
 * Derives sport events from a guide snapshot at the screen's current time.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableLongState

internal fun freshSportEvents(
    current: GuideChannels.Snapshot,
    nowDelegate: MutableLongState,
): List<SportEvent> = GuideScanner.sportEvents(current, sportHubScreenNow(nowDelegate))
