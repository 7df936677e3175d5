package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.ui.common.VolumeController
import kotlinx.coroutines.flow.collectLatest

/**
 * Observes the shared [VolumeController] state and shows the volume-bar
 * feedback whenever its [VolumeController.version] changes.
 */
internal suspend fun syncVolumeBar(
    volume: VolumeController,
    showVolumeBar: MutableState<Boolean>,
) {
    // snapshotFlow also emits the current version when collection starts; version 0 is skipped, so
    // the bar shows only on a change.
    snapshotFlow { volume.version }.collectLatest {
        if (it != 0) showVolumeBar.value = true
    }
}
