package com.galvotia.player.ui.common

/** Clôture les writers Stalker étendu. */
private fun finishStalkerWriters(sw: StalkerLiveWriters) {
    // Thin wrapper; all the closing work is in finish.
    sw.finish()
}
