/*
 * Moves the writers' finish call onto the IO dispatcher and suspends the caller until it
 * completes.
 */
package com.galvotia.player.ui.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Schließt alle Stalker-Schreiber.
 */
internal suspend fun finishStalkerWriters(writers: StalkerLiveWriters) {
    withContext(Dispatchers.IO) {
        writers.finish()
    }
}
