package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

// Swallows every pointer event while locked; each press bumps the visibility stamp.
suspend fun AwaitPointerEventScope.collectLockOverlayStamps(visibleStamp: MutableIntState) {
    // Loops until the pointer-input coroutine is cancelled and never returns on its own.
    while (true) {
        val event = awaitPointerEvent()
        event.changes.forEach { it.consume() }
        // Only presses count, so one tap adds exactly one to the stamp.
        if (event.type == PointerEventType.Press) {
            visibleStamp.intValue = visibleStamp.intValue + 1
        }
    }
}
