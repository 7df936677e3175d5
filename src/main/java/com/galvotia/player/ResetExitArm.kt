package com.galvotia.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Disarms the pending exit again after two seconds.
suspend fun resetExitArm(exitArmedDelegate: MutableState<Boolean>) {
    // Only an armed exit is cleared, 2000 ms later, unless the coroutine is cancelled first.
    if (MainActivity.exitArmedValue(exitArmedDelegate)) {
        delay(2000)
        MainActivity.setExitArmed(exitArmedDelegate, false)
    }
}
