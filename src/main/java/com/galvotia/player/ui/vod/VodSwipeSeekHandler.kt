/*
 * Previews a horizontal seek while the finger moves and commits it once on lift. Drag start
 * records the base position, zeroes the delta, sets seekHeld and bumps wake, and each move
 * recomputes swipeDeltaMs from the total movement. Drag end seeks to base plus delta and clears
 * the state, while cancel clears it without seeking. A null swipeDeltaMs means no swipe is in
 * progress.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Horizontal drag gesture: swipe left/right seeks by time (1 screen width =
 * 1/3 of the media length, kept between 5 and 30 min). The seek itself
 * happens only when the finger lifts.
 */
internal class VodSwipeSeekHandler(
    private val player: ExoPlayer,
    private val swipeBaseMs: MutableState<Long>,
    private val swipeDeltaMs: MutableState<Long?>,
    private val seekHeld: MutableState<Boolean>,
    private val wake: MutableState<Int>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        var hAccum = 0f
        // Example: a 60 min video gives a 20 min span, so 250 px on a 1000 px wide view is +5 min;
        // an unknown duration gives a span of 0, raised to 5 min. Targets are clamped to the
        // media, so the stored delta shrinks near either end.
        detectHorizontalDragGestures(
            onDragStart = {
                hAccum = 0f
                swipeBaseMs.value = player.currentPosition.coerceAtLeast(0L)
                swipeDeltaMs.value = 0L
                seekHeld.value = true
                wake.value = wake.value + 1
            },
            onDragEnd = { commitSwipeSeek(player, swipeDeltaMs, swipeBaseMs, seekHeld, wake) },
            onDragCancel = { cancelSeek(swipeDeltaMs, seekHeld) },
            onHorizontalDrag = { change, dragAmount ->
                change.consume()
                hAccum += dragAmount
                val span = (player.duration.coerceAtLeast(0L) / 3).coerceIn(5 * 60_000L, 30 * 60_000L)
                val width = size.width.coerceAtLeast(1)
                val ms = (hAccum * (span.toFloat() / width)).toLong()
                val duration = player.duration
                val target = if (duration > 0L) {
                    (swipeBaseMs.value + ms).coerceIn(0L, duration)
                } else (swipeBaseMs.value + ms).coerceAtLeast(0L)
                swipeDeltaMs.value = target - swipeBaseMs.value
            },
        )
    }

    private companion object {
        private fun cancelSeek(swipeDeltaMs: MutableState<Long?>, seekHeld: MutableState<Boolean>) {
            swipeDeltaMs.value = null
            seekHeld.value = false
        }

        private fun commitSwipeSeek(player: ExoPlayer, swipeDeltaMs: MutableState<Long?>, swipeBaseMs: MutableState<Long>, seekHeld: MutableState<Boolean>, wake: MutableState<Int>) {
            val delta = swipeDeltaMs.value ?: 0L
            // A zero delta skips seekTo, so a drag that ends where it began does not seek.
            if (delta != 0L) player.seekTo(swipeBaseMs.value + delta)
            swipeDeltaMs.value = null
            seekHeld.value = false
            wake.value = wake.value + 1
        }
    }
}
