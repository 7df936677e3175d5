/*
 * Sets the speed on a single tap: the tap's x and the stored width go through speedSliderFromX,
 * and the result goes to onChange, so a tap jumps straight to that spot.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SpeedSliderTapHandler(
    private val onChange: (Float) -> Unit,
    private val widthPx: androidx.compose.runtime.MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { offset ->
            onChange(speedSliderFromX(widthPx, offset.x))
        })
    }
}
