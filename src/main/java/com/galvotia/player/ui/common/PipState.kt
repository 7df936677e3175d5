package com.galvotia.player.ui.common

import android.content.Context
import android.os.Build

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

// Picture-in-picture state shared across the player surfaces.
//
//  * [active] is an observable Compose state.
//
//  * [player] holds the current ExoPlayer instance so PIP can be
//    entered without knowing which player screen is composed.
//
//  * [canEnter] decides whether PIP should kick in. PIP needs API 26+
//    and is not used on TV. If the PiP setting is off we only enter PIP
//    on a manual request ([manualRequest]).
object PipState {
    /** Observable: any Compose tree observing this recomposes when PIP toggles. */
    var active: Boolean by mutableStateOf(false)

    /**
     * Volatile so a write from one thread is seen by readers on other threads.
     */
    @Volatile var entering: Boolean = false

    /** The current player instance. */
    @Volatile var player: ExoPlayer? = null

    /** Timestamp of the last PIP exit. */
    @Volatile var exitedAt: Long = 0L

    /**
     * True when PIP should be entered. [manualRequest] allows PIP even if
     * the PiP setting is off.
     */
    fun canEnter(context: Context, manualRequest: Boolean = false): Boolean {
        // Must run before the ExtraSettings.pip read on the next line.
        ExtraSettings.ensure(context)
        if (!ExtraSettings.pip && !manualRequest) return false
        if (isTvDevice(context)) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        // Reads player once into a local, so another thread setting it to null cannot change it
        // between the checks below.
        val currentPlayer = player ?: return false
        // Only enter when actually playing or buffering.
        return currentPlayer.playWhenReady &&
            currentPlayer.playbackState != Player.STATE_ENDED &&
            currentPlayer.playbackState != Player.STATE_IDLE
    }
}
