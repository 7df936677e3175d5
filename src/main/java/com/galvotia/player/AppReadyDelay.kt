package com.galvotia.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Marks the app as ready once the splash delay has passed.
suspend fun appReadyDelay(appReadyDelegate: MutableState<Boolean>) {
    // Holds the splash for 1100 ms (1.1 s) before setting the ready flag.
    delay(1100)
    MainActivity.setAppReady(appReadyDelegate, true)
}
