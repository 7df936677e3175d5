package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Tap gestures on the video surface. Outside TV mode a double tap on the left
 * or right third seeks back or forward by 10 s (20 s while a seek in the same
 * direction is still counting), and single taps on that side keep adding
 * 10 s. Other taps wake the overlay, except that a single tap hides it when
 * it is shown with no panel open. On TV a tap only wakes the overlay.
 */
internal class VodTapSeekHandler(
    private val isTv: Boolean,
    private val wake: MutableState<Int>,
    private val tapSeekMs: MutableState<Long>,
    private val player: ExoPlayer,
    private val tapSeekTick: MutableState<Int>,
    private val controlsVisible: MutableState<Boolean>,
    private val panel: MutableState<PlayerPanel>,
    private val showVolumeBar: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (isTv) {
            detectTapGestures(onTap = { wake.value = wake.value + 1 })
        } else {
            detectTapGestures(
                onDoubleTap = { offset ->
                    val side = sideOf(offset.x)
                    var multiplier = 1
                    if (side == 0) {
                        wake.value = wake.value + 1
                    } else {
                        // The seek doubles only while a count in the same direction is still
                        // running. For example, with tapSeekMs at 10 000, a right double tap seeks
                        // 20 000 ms.
                        if (tapSeekMs.value != 0L && (tapSeekMs.value > 0L) == (side > 0)) {
                            multiplier = 2
                        }
                        tapSeek(side, multiplier)
                    }
                },
                onTap = { offset ->
                    val side = sideOf(offset.x)
                    val sameDirection = tapSeekMs.value != 0L && (tapSeekMs.value > 0L) == (side > 0)
                    if (side != 0 && sameDirection) {
                        tapSeek(side, 1)
                    } else if (controlsVisible.value && panel.value == PlayerPanel.NONE) {
                        controlsVisible.value = false
                        showVolumeBar.value = false
                    } else {
                        wake.value = wake.value + 1
                    }
                },
            )
        }
    }

    /** -1 for the left third, 1 for the right third, 0 for the centre (always 0 on TV). */
    private fun PointerInputScope.sideOf(x: Float): Int {
        val third = size.width / 3f
        if (isTv) return 0
        if (x < third) return -1
        if (x > size.width - third) return 1
        return 0
    }

    private fun tapSeek(side: Int, multiplier: Int) {
        val delta = side * 10_000L * multiplier
        // A seek in the other direction starts a new count.
        if (tapSeekMs.value != 0L && (tapSeekMs.value > 0L) != (delta > 0L)) {
            // Resetting here makes the count show only the new direction's total.
            tapSeekMs.value = 0L
        }
        val duration = player.duration
        val target = player.currentPosition + delta
        // An unknown duration (zero or negative) is clamped only at 0. For example, at position 5
        // 000 with a delta of -10 000, the seek goes to 0.
        val position = if (duration > 0L) target.coerceIn(0L, duration) else target.coerceAtLeast(0L)
        player.seekTo(position)
        // This adds the requested delta, not the clamped distance, so near either end it can
        // exceed the real jump.
        tapSeekMs.value = tapSeekMs.value + delta
        // The tick changes on every seek, so observers fire again even when the total repeats.
        tapSeekTick.value = tapSeekTick.value + 1
    }
}
