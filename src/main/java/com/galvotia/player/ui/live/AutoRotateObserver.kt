/*
 * Mirrors the system auto-rotate setting into a Compose state: on each content change, the
 * observer rereads the setting on the handler's thread and writes it into the shared MutableState.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import androidx.compose.runtime.MutableState

/** Keeps [autoRotate] in sync with the system auto-rotate setting. */
class AutoRotateObserver(
    private val context: Context,
    private val autoRotate: MutableState<Boolean>,
    handler: Handler,
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        autoRotate.value = context.autoRotateOn()
    }
}

/**
 * The setting reads 1 when auto-rotate is on; a missing setting falls back to 0, so it counts as
 * off.
 */
private fun Context.autoRotateOn(): Boolean =
    android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1
