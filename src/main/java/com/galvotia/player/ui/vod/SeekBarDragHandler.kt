/*
 * Turns horizontal drags on the seek bar into a position ratio held in shared state and issues one
 * seek when the drag ends. Drag start and each move set the ratio from the pointer's x over the
 * bar width, and drag end or cancel clears the dragging flag.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SeekBarDragHandler(
    private val dragging: androidx.compose.runtime.MutableState<Boolean>,
    private val dragRatio: androidx.compose.runtime.MutableState<Float>,
    private val durationMs: Long,
    private val onSeek: (Long) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectHorizontalDragGestures(
        onDragStart = { offset ->
            if (size.width > 0) {
                // A zero-width bar never enters the dragging state, which also avoids dividing by
                // zero.
                setSeekDragging(dragging, true)
                // Clamped to 0..1 so a drag past either edge pins to the start or the end.
                setDragRatio(
                    dragRatio,
                    (offset.x / size.width.toFloat()).coerceIn(0f, 1f)
                )
            }
        },
        onHorizontalDrag = { change, _ ->
            if (size.width > 0) {
                setDragRatio(
                    dragRatio,
                    (change.position.x / size.width.toFloat()).coerceIn(0f, 1f)
                )
            }
            change.consume()
        },
        onDragEnd = {
            // The seek is applied once, when the drag is released
            if (durationMs > 0L) {
                // For example, a ratio of 0.25 with durationMs 60000 seeks to 15000; a zero or
                // negative duration skips the seek but still clears dragging.
                onSeek((getDragRatio(dragRatio) * durationMs).toLong())
            }
            setSeekDragging(dragging, false)
        },
        onDragCancel = { setSeekDragging(dragging, false) }
    )
}
