package com.galvotia.player.data.net

/**
 * Holds the connection probe callback, shared across threads.
 */
object ConnectionCheck {
    /**
     * Volatile so a probe set on one thread is seen by readers on others; it is null until set.
     */
    @Volatile
    var probe: (suspend () -> Pair<Int, Int>?)? = null
        private set

    fun setProbe(probe: (suspend () -> Pair<Int, Int>?)?) {
        ConnectionCheck.probe = probe
    }
}
