/*
 * Pointer-input handler that calls onClose for each completed tap on the element it is attached
 * to. No other gesture callbacks are set.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class SortSheetCloseHandler(
    private val onClose: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onClose() },
        )
    }
}
