/*
 * A pointer handler that opens the category menu by writing true to the shared menuOpenDelegate
 * state.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class CategoryArrowMenuHandler(
    private val menuOpenDelegate: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Every tap writes true. Nothing in this handler sets it back to false.
        detectTapGestures(
            onTap = { _ ->
                menuOpenDelegate.value = true
            },
        )
    }
}
