/*
 * Routes key-down events on the VOD screen. A navigation key bumps the wake counter and is
 * swallowed while the controls are hidden; rewind, fast forward and play/pause are then handled.
 * Returning false leaves the event to other handlers, which happens for key-up events, unlisted
 * keys and any key after a failed start.
 */
package com.galvotia.player.ui.vod

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.media3.exoplayer.ExoPlayer

/** D-pad / transport key router for the VOD screen. */
internal class VodKeyHandler(
    private val startFailed: MutableState<Boolean>,
    private val controlsVisible: MutableState<Boolean>,
    private val wake: MutableState<Int>,
    private val player: ExoPlayer,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(event: ComposeKeyEvent): Boolean {
        val native = event.nativeKeyEvent
        if (native.action != KeyEvent.ACTION_DOWN) return false
        if (startFailed.value) return false
        val key = native.keyCode
        val navKey = key == KeyEvent.KEYCODE_DPAD_UP ||
            key == KeyEvent.KEYCODE_DPAD_DOWN ||
            key == KeyEvent.KEYCODE_DPAD_LEFT ||
            key == KeyEvent.KEYCODE_DPAD_RIGHT ||
            key == KeyEvent.KEYCODE_DPAD_CENTER ||
            key == KeyEvent.KEYCODE_ENTER
        // Navigation keys wake the overlay; while it is hidden, the press
        // only brings it up and is consumed.
        if (navKey) {
            val wasVisible = controlsVisible.value
            val count = wake.value
            wake.value = count + 1
            // When the controls are visible, a navigation key reaches the when below and returns
            // false, so focus navigation still gets it.
            if (!wasVisible) return true
        }
        return when (key) {
            // 10_000 ms is 10 s; these keys act whether or not the controls are shown.
            KeyEvent.KEYCODE_MEDIA_REWIND -> { seekBy(player, wake, -10_000L); true }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { seekBy(player, wake, 10_000L); true }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { togglePlay(player, wake); true }
            else -> false
        }
    }
}
