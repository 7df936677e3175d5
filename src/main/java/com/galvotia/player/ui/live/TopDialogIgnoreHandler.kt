/*
 * Tap detection with an empty handler, so taps here are recognised but trigger no action.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object TopDialogIgnoreHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { })
}
