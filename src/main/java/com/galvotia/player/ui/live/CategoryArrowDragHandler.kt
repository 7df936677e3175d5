/*
 * A pointer handler that sums vertical drag distance during one gesture and, when the gesture
 * ends, converts it into at most one selector step. The sign of the sum picks the direction.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Steps the category selector once a drag ends at least 60 px away from where it started. */
private class CategoryArrowDragHandler(
    private val onStep: (Int) -> Unit,
    private val directionDelegate: MutableState<Int>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // This is local to each invoke and reset on every drag start, so distance from an earlier
        // gesture never carries over.
        var totalY = 0.0f
        detectVerticalDragGestures(
            onDragStart = { _ ->
                totalY = 0.0f
            },
            onDragEnd = {
                if (totalY <= -60.0f) {
                    // An upward drag is negative in screen coordinates and steps +1. A total of
                    // -75 gives +1, +80 gives -1, and +40 gives no step.
                    categoryArrowSelectorStep(onStep, directionDelegate, 1)
                } else if (totalY >= 60.0f) {
                    categoryArrowSelectorStep(onStep, directionDelegate, -1)
                }
            },
            onVerticalDrag = { _, dragAmount ->
                totalY += dragAmount
            },
        )
    }
}
