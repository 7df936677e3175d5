/*
 * Pointer handler that calls onClose on every tap detected on the element it is attached to.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TopDialogCloseHandler(private val onClose: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { onClose() })
}
