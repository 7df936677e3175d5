/*
 * Shows the EPG bar for each new event version, and once the event is inactive waits the controls
 * timeout, then hides the EPG and volume bars.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

private suspend fun handleEpgEvent(
    event: Pair<Int, Boolean>,
    lastVersion: Ref.IntRef,
    showEpgBar: MutableState<Boolean>,
    controlsTimeoutMs: Long,
    showVolumeBar: MutableState<Boolean>,
) {
    val (version, active) = event
    if (version != lastVersion.element) {
        lastVersion.element = version
        showEpgBar.value = true
    }
    if (active || !showEpgBar.value) return
    delay(controlsTimeoutMs)
    showEpgBar.value = false
    showVolumeBar.value = false
}
