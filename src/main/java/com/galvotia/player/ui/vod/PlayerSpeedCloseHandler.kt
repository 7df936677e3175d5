/*
 * Pointer handler for the speed popup that calls onClose on every completed tap in its area and
 * does nothing else.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerSpeedCloseHandler(
    private val onClose: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { onClose() })
    }
}
