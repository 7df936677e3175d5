/*
 * Turns vertical drags on the video surface into brightness or volume changes, with the mode fixed
 * at drag start from the touch x position and the current settings. Drag end and drag cancel both
 * clear the two modes and the shared volumeDragging flag. Volume moves only in whole steps taken
 * from a running pixel total, so slow drags still add up.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.ui.common.BrightnessController
import com.galvotia.player.ui.common.VolumeController

/**
 * Vertical drag on the video surface: the left third changes the brightness
 * and the right third steps the volume, each only when enabled in the
 * gesture settings.
 */
internal class VodDragGestureHandler(
    private val gestureSettings: State<AppSettings>,
    private val volume: VolumeController,
    private val volumeDragging: MutableState<Boolean>,
    private val brightness: BrightnessController,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Upward pixels not yet turned into a volume step.
        var volAccum = 0f
        var volDrag = false
        var brightDrag = false

        detectVerticalDragGestures(
            onDragStart = { offset ->
                val edgeZone = size.width / 3f
                brightDrag = offset.x < edgeZone && gestureSettings.value.swipeBrightness
                volDrag = offset.x > size.width - edgeZone && gestureSettings.value.swipeVolume
                volAccum = 0f
                if (volDrag) {
                    volumeDragging.value = true
                    volume.sync(true)
                }
            },
            onDragEnd = {
                brightDrag = false
                volDrag = false
                volumeDragging.value = false
            },
            onDragCancel = {
                brightDrag = false
                volDrag = false
                volumeDragging.value = false
            },
            onVerticalDrag = { change, dragAmount ->
                if (brightDrag) {
                    change.consume()
                    // Upward drags give a negative dragAmount, so the sign is flipped; a drag over
                    // 60 % of the height passes 1.0 in total to adjust.
                    brightness.adjust(-dragAmount / (size.height * 0.6f))
                }
                if (volDrag) {
                    change.consume()
                    volAccum -= dragAmount
                    // 60 % of the height covers the whole volume range.
                    val pxPerStep = (size.height * 0.6f) / volume.max.coerceAtLeast(1)
                    // A 100 px move at 40 px per step takes two steps and leaves 20 px for the
                    // next event.
                    while (volAccum >= pxPerStep) {
                        volume.step(1)
                        volAccum -= pxPerStep
                    }
                    while (volAccum <= -pxPerStep) {
                        volume.step(-1)
                        volAccum += pxPerStep
                    }
                }
            },
        )
    }
}
