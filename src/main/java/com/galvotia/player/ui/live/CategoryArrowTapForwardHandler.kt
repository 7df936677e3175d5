/*
 * A pointer handler that, on each tap, steps the category selector forward by calling
 * categoryArrowSelectorStep with +1, passing onStep and the shared direction state.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class CategoryArrowTapForwardHandler(
    private val onStep: (Int) -> Unit,
    private val directionDelegate: MutableState<Int>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { _ ->
                categoryArrowSelectorStep(onStep, directionDelegate, 1)
            },
        )
    }
}
