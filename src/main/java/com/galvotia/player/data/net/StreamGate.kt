/*
 * Tracks every registered ExoPlayer so that only one plays at a time. claim makes the caller the
 * owner and stops any other player that is not already idle and paused, keeping it as suspended.
 * Each player's listener recomputes the shared isStreaming flag on every event, claims the gate on
 * a playlist change, and writes start times, live stalls and errors to ErrorJournal. When the
 * owner is unregistered, the most recently suspended player that is still registered is prepared
 * and resumed. awaitIdle polls isStreaming so callers can wait until no registered player is
 * active.
 */
package com.galvotia.player.data.net

import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

object StreamGate {

    /**
     * Written by refresh and read by awaitIdle's loop; volatile makes each write visible across
     * threads.
     */
    @Volatile
    var isStreaming: Boolean = false
        private set

    /**
     * Elapsed-realtime time of the last claim or owner handoff; stall logging ignores the first
     * 3000 ms after it.
     */
    @Volatile
    var lastStartAt: Long = 0L
        private set

    class Entry(
        val player: ExoPlayer,
        val kind: String,
        val listener: Player.Listener
    )

    private val entries = mutableListOf<Entry>()
    /**
     * Players that claim stopped, in stop order; unregister resumes the last one that is still
     * registered.
     */
    private val suspended = mutableListOf<ExoPlayer>()
    private var owner: ExoPlayer? = null
    /**
     * Player whose first rendered frame is awaited for start timing; cleared on that frame, on an
     * error or on unregister, and while it is set, stall logging is suppressed.
     */
    private var pendingStart: ExoPlayer? = null
    private var pendingSince = 0L

    private fun refresh() {
        // True when any registered player is set to play and is buffering or ready; a player whose
        // state read throws counts as not streaming.
        isStreaming = entries.any {
            runCatching {
                val state = it.player.playbackState
                it.player.playWhenReady &&
                    (state == Player.STATE_BUFFERING || state == Player.STATE_READY)
            }.getOrDefault(false)
        }
    }

    /**
     * Checks only every 5 s, so with maxWaitMs 7000 on a busy gate the checks fall at 0 and 5000
     * and the call returns at about 10000 ms.
     */
    suspend fun awaitIdle(maxWaitMs: Long = Long.MAX_VALUE) {
        val start = SystemClock.elapsedRealtime()
        while (isStreaming && SystemClock.elapsedRealtime() - start < maxWaitMs) {
            delay(5000)
        }
    }

    fun claim(player: ExoPlayer) {
        lastStartAt = SystemClock.elapsedRealtime()
        pendingStart = player
        pendingSince = lastStartAt
        owner = player
        // The new owner is never left in the suspended list, even if an earlier claim stopped it.
        suspended.remove(player)
        entries.toList().forEach { entry ->
            val other = entry.player
            if (other === player) return@forEach
            runCatching {
                // A player that is already idle and not set to play is skipped, so it is never
                // added to suspended.
                val quiet = other.playbackState == Player.STATE_IDLE && !other.playWhenReady
                if (quiet) return@forEach
                other.playWhenReady = false
                // stop() moves the player to idle, which is why unregister calls prepare() before
                // resuming it.
                other.stop()
                if (other !in suspended) suspended += other
            }
        }
        refresh()
    }

    fun register(player: ExoPlayer, kind: String) {
        // Registering the same player twice does nothing, so no player gets two listeners.
        if (entries.any { it.player === player }) return
        var wasReady = false
        val listener = object : Player.Listener {
            override fun onEvents(p: Player, events: Player.Events) = refresh()

            // A new stream set on a registered player claims the gate.
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) claim(player)
            }

            override fun onPlaybackStateChanged(state: Int) {
                // For example, a live player that was READY and drops to BUFFERING 5000 ms after
                // the last claim, while still set to play and with its start already logged,
                // counts as a stall; the same drop at 2000 ms does not.
                if (kind == "live" && wasReady && state == Player.STATE_BUFFERING &&
                    player.playWhenReady && pendingStart == null &&
                    SystemClock.elapsedRealtime() - lastStartAt > 3000
                ) {
                    ErrorJournal.log("STALL", kind)
                }
                // Set after the check, so the next call sees the previous state.
                wasReady = state == Player.STATE_READY
            }

            override fun onRenderedFirstFrame() {
                // Only the player that last claimed logs a start, and only once per claim.
                if (pendingStart === player) {
                    pendingStart = null
                    val took = SystemClock.elapsedRealtime() - pendingSince
                    ErrorJournal.log("START", "$kind $took ms")
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (pendingStart === player) pendingStart = null
                val code = httpCodeOf(error)
                // The network cause is looked up only when no HTTP code was found.
                val net = if (code == null) networkCauseOf(error) else null
                ErrorJournal.log(
                    "ERROR",
                    "$kind ${error.errorCodeName}${code?.let { " HTTP $it" } ?: ""}" +
                        "${net?.let { " ($it)" } ?: ""}" + ErrorJournal.causes(error)
                )
            }
        }
        player.addListener(listener)
        entries += Entry(player, kind, listener)
        refresh()
    }

    fun unregister(player: ExoPlayer) {
        // Players that were never registered are ignored.
        val entry = entries.firstOrNull { it.player === player } ?: return
        entries -= entry
        suspended.remove(player)
        runCatching { player.removeListener(entry.listener) }
        if (pendingStart === player) pendingStart = null
        if (owner === player) {
            owner = null
            // With suspended [A, B] and B no longer registered, A is chosen; the list is then
            // cleared, so no other suspended player is resumed.
            val next = suspended.lastOrNull { s -> entries.any { it.player === s } }
            suspended.clear()
            if (next != null) {
                owner = next
                lastStartAt = SystemClock.elapsedRealtime()
                runCatching {
                    next.prepare()
                    next.playWhenReady = true
                }
            }
        }
        refresh()
    }
}
