package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.Tracks

/**
 * Bumps a state counter whenever the player's available tracks change so the UI can
 * react to the new tracks.
 */
internal class TracksVersionListener(private val tracksVersion: MutableState<Int>) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        // Only the change of value matters, not the count itself; each tracks update gives a new
        // value that readers react to.
        tracksVersion.value = tracksVersion.value + 1
    }
}
