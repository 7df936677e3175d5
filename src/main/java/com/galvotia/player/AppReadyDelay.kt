package com.galvotia.player

import kotlinx.coroutines.delay
import unnamed.MutableState2

// Marks the app as ready once the splash delay has passed.
suspend fun appReadyDelay(appReadyDelegate: MutableState2) {
    // Holds the splash for 1100 ms (1.1 s) before setting the ready flag.
    delay(1100)
    MainActivity.setAppReady(appReadyDelegate, true)
}
