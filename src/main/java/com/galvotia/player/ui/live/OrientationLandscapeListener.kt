/*
 * Reads device orientation in degrees and clears forceLandscape after a sideways turn followed by
 * a return near upright, keeping the sideways memory in a shared BooleanRef.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.view.OrientationEventListener
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref.BooleanRef

/** Drops the forced landscape once the device has been turned sideways and back upright. */
class OrientationLandscapeListener(
    context: Context,
    private val seenLandscape: BooleanRef,
    private val forceLandscape: MutableState<Boolean>,
) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // Sideways is 60–120 or 240–300 degrees; e.g. 100 marks it seen, then 10 or 350 clears
        // forceLandscape, while 150 changes nothing.
        val wideNow = orientation in 60..120 || orientation in 240..300
        if (wideNow) {
            seenLandscape.element = true
        } else if (seenLandscape.element && (orientation <= 20 || orientation >= 340)) {
            forceLandscape.value = false
        }
    }
}
