/*
 * Sends a new speed to onChange on each horizontal drag move, computed by speedSliderFromX from
 * the pointer's x and the stored width.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SpeedSliderDragHandler(
    private val onChange: (Float) -> Unit,
    private val widthPx: androidx.compose.runtime.MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each move is consumed, so outer gesture detectors see it as handled.
        detectHorizontalDragGestures(onHorizontalDrag = { change, _ ->
            change.consume()
            onChange(speedSliderFromX(widthPx, change.position.x))
        })
    }
}
