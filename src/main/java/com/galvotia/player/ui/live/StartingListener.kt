/*
 * Clears the shared starting flag at the first sign of playback: playing begins, the state becomes
 * ready, or a first frame renders. Nothing here sets the flag back to true.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class StartingListener(
    private val starting: MutableState<Boolean>
) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) starting.value = false
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) starting.value = false
    }

    override fun onRenderedFirstFrame() {
        starting.value = false
    }
}
