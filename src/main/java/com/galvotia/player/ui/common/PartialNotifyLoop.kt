/*
 * Drains Stalker live writers on the IO dispatcher in 4-second rounds until they report finished.
 * The finally block clears the server's partial listener on completion, failure or cancellation.
 */
package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.StalkerSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Meldet alle 4 s neu geschriebene Stalker-Teilergebnisse, bis die Schreiber fertig sind,
 * und entfernt danach den Teil-Listener des Servers.
 */
internal suspend fun partialNotifyLoop(
        stalkerLive: StalkerLiveWriters,
        serverUrl: String,
    ) {
        try {
            // Writers that are already finished skip draining, but the listener is still cleared.
            if (!stalkerLive.finished) {
                delay(4000L)
                while (true) {
                    val grew = withContext(Dispatchers.IO) { stalkerLive.drain() }
                    if (grew) BackgroundContentUpdate.notifyPartial()
                    // Checking finished after the drain gives a last drain of data written before
                    // finishing.
                    if (stalkerLive.finished) break
                    delay(4000L)
                }
            }
        } finally {
            StalkerSource.setPartialListener(serverUrl, null)
        }
    }
