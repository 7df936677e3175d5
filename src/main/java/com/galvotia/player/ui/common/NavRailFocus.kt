/*
 * Keeps a focus requester and vertical centre for each nav-rail item id, so focus can return to
 * the item nearest a given position; lastLeftAt and returnTarget are shared fields with no logic
 * here.
 */
package com.galvotia.player.ui.common

import androidx.compose.ui.focus.FocusRequester

object NavRailFocus {
    @Volatile var lastLeftAt: Long = 0
    /**
     * Access is guarded by locking on the map itself; registering an id again replaces its entry
     * but keeps its place in iteration order.
     */
    private val entries = LinkedHashMap<Int?, Pair<FocusRequester, Float>>()
    @Volatile var returnTarget: FocusRequester? = null

    internal fun register(id: Int, requester: FocusRequester, centerY: Float) {
        val map = entries
        synchronized(map) {
            map.put(id, Pair(requester, centerY))
        }
    }

    internal fun unregister(id: Int?) {
        val map = entries
        synchronized(map) {
            map.remove(id)
        }
    }

    // Requests focus on the registered entry whose position is closest to the given one.
    fun focusNearest(f: Float): Boolean {
        val event: Pair<FocusRequester, Float>?
        val map = entries
        synchronized(map) {
            val iterator = map.values.iterator()
            if (!iterator.hasNext()) {
                event = null
            } else {
                var next = iterator.next()
                if (!iterator.hasNext()) {
                    event = next
                } else {
                    var abs = Math.abs(next.second - f)
                    do {
                        val next2 = iterator.next()
                        val abs2 = Math.abs(next2.second - f)
                        // Only a strictly smaller distance wins, so ties keep the earlier entry:
                        // with centres 100 and 300 and f = 200, both are 100 away and the entry at
                        // 100 is kept.
                        if (java.lang.Float.compare(abs, abs2) > 0) {
                            next = next2
                            abs = abs2
                        }
                    } while (iterator.hasNext())
                    event = next
                }
            }
        }
        if (event == null) {
            return false
        }
        // Focus is requested outside the lock; an exception from requestFocus makes the result
        // false.
        val result = runCatching { event.first.requestFocus() }
        return result.isSuccess
    }
}
