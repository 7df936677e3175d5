/*
 * On dispose, puts the activity back to sensor landscape, but only when enabled is true and an
 * activity is present; otherwise nothing changes.
 */
package com.galvotia.player.ui.live

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

/** Restores sensor landscape on dispose when enabled. */
class OrientationReset(
    private val enabled: Boolean,
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        if (enabled) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }
}
