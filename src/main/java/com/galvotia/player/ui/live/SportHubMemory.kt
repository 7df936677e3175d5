package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.ui.search.Warmup
import kotlinx.coroutines.withContext

/**
 * In-memory holder for the Sport hub's data.
 *
 * [warm] loads the guide, categorises it into sport events and keeps both, so
 * later reads only need a cheap time filter.
 *
 * Process-lifetime singleton.
 */
object SportHubMemory {

    /** The loaded guide snapshot. */
    @Volatile var snapshot: GuideChannels.Snapshot? = null

    /** Categorised sport events, written once per (re)build. */
    @Volatile private var events: List<SportEvent> = emptyList()

    /** True once a build has been stored. */
    @Volatile var computed: Boolean = false
        private set

    /** Currently-on-air events, recomputed against the clock (cheap filter only). */
    fun current(nowMs: Long = System.currentTimeMillis()): List<SportEvent> =
        events.filter { it.end > nowMs }

    /** Store a freshly built result. */
    fun store(snap: GuideChannels.Snapshot, built: List<SportEvent>) {
        // computed is written last, so a reader that sees it true also sees this snapshot and
        // these events.
        snapshot = snap
        events = built
        computed = true
    }

    /** Load the guide, then categorise it (both on the warmup dispatcher).
     *  Failures are ignored; safe to re-call to refresh. */
    suspend fun warm(context: Context) {
        // If either step throws, nothing is stored, so the previous snapshot and events stay and
        // computed keeps its old value.
        runCatching {
            val dispatcher = Warmup.INSTANCE.dispatcher
            val snap = withContext(dispatcher) { GuideChannels.load(context) }
            val built = withContext(dispatcher) { GuideScanner.sportEvents(snap) }
            store(snap, built)
        }
    }
}
