/*
 * On disposal, resets the requested orientation to unspecified, but only on TV and when an
 * activity is present.
 */
package com.galvotia.player.ui.live

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

internal class OrientationRestore(
    private val isTv: Boolean,
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        if (isTv) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
