package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Show the OSD volume bar for a moment, then hide it again (cancellable). */
internal suspend fun flashVolumeBar(volumeTick: Int, showVolumeBar: MutableState<Boolean>) {
    // A zero tick shows nothing, so the starting value does not flash the bar.
    if (volumeTick == 0) return
    showVolumeBar.value = true
    delay(2000L)
    // If cancelled during the delay, this line never runs and the bar stays shown.
    showVolumeBar.value = false
}
