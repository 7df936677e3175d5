package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Holds no state, so one shared instance serves every use.
 */
internal object PlayerSpeedIgnoreTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Swallows taps so they don't reach the popup's close handler
        detectTapGestures(onTap = { })
    }
}
