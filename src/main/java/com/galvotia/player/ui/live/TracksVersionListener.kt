/*
 * Turns each track change on a Media3 player into a bump of a shared Compose int state.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableIntState
import androidx.media3.common.Player
import androidx.media3.common.Tracks

class TracksVersionListener(
    private val tracksVersion: MutableIntState,
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        // The count carries no track data; only its change matters.
        tracksVersion.intValue = tracksVersion.intValue + 1
    }
}
