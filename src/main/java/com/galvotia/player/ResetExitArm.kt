package com.galvotia.player

import kotlinx.coroutines.delay
import unnamed.MutableState2

// Disarms the pending exit again after two seconds.
suspend fun resetExitArm(exitArmedDelegate: MutableState2) {
    // Only an armed exit is cleared, 2000 ms later, unless the coroutine is cancelled first.
    if (MainActivity.exitArmedValue(exitArmedDelegate)) {
        delay(2000)
        MainActivity.setExitArmed(exitArmedDelegate, false)
    }
}
