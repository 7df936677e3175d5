/*
 * Turns horizontal drags on the catch-up bar into a timestamp between now minus the window and
 * now. Each drag starts from the shown time, steps it by a speed-damped share of the window per
 * pixel, previews every step and commits on drag end. A cancel only clears the dragging flag.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

private class CatchupBarPointerHandler(
    private val latestShown: State<Long>,
    private val dragging: MutableState<Boolean>,
    private val latestCommitCallback: State<(Long) -> Unit>,
    private val latestWindow: State<Long>,
    private val latestNow: State<Long>,
    private val latestPreviewCallback: State<(Long) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Carries the position between the gesture callbacks and is reseeded on each drag start.
        var dragShown = 0L
        detectHorizontalDragGestures(
            onDragStart = {
                dragging.value = true
                dragShown = latestShown.value
            },
            onDragCancel = {
                dragging.value = false
            },
            onDragEnd = {
                dragging.value = false
                latestCommitCallback.value(dragShown)
            },
            onHorizontalDrag = { change, dragDeltaX ->
                change.consume()
                val w = size.width.toFloat().coerceAtLeast(1f)
                val msPerPx = latestWindow.value.toFloat() / w
                val absDrag = abs(dragDeltaX)
                val velocity = when {
                    // Slow moves are damped for fine seeking: on a 1000 px bar with a 600000 ms
                    // window, a 1 px move gives 600 × 0.08 = 48 ms.
                    absDrag < 2f -> 0.08f
                    absDrag < 5f -> 0.25f
                    absDrag < 12f -> 0.6f
                    else -> 1f
                }
                val deltaMs = (dragDeltaX * msPerPx * velocity).toLong()
                val now = latestNow.value
                val minTs = now - latestWindow.value
                val maxTs = now
                dragShown = (dragShown + deltaMs).coerceIn(minTs, maxTs)
                latestPreviewCallback.value(dragShown)
            },
        )
    }
}
