package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.galvotia.player.ui.common.VolumeController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

// Shows the volume bar for two seconds whenever the volume version changes; version 0 is skipped.
private suspend fun collectVolumeBarVisibility(volume: VolumeController, showVolumeBar: MutableState<Boolean>) =
    snapshotFlow { volume.version }.collectLatest {
    if (it != 0) {
        showVolumeBar.value = true
        // collectLatest cancels this wait on a newer version, so the bar hides two seconds after
        // the last change.
        delay(2000)
        showVolumeBar.value = false
    }
}
