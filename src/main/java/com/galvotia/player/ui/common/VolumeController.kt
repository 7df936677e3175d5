/*
 * Keeps the music stream volume as Compose state: level and max are read from AudioManager, muted
 * is only a local flag, and version is bumped on each change worth showing. step asks the system
 * to move the volume, then sync re-reads it; sync is also what picks up changes made elsewhere.
 */
package com.galvotia.player.ui.common

import android.media.AudioManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class VolumeController internal constructor(private val audioManager: AudioManager) {
    var level by mutableStateOf(runCatching { audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) }.getOrDefault(0))
        private set
    /**
     * Max stays at least 1, even when the read fails.
     */
    var max by mutableStateOf(runCatching { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }.getOrDefault(1).coerceAtLeast(1))
        private set
    var muted by mutableStateOf(false)
        private set
    /** Her değişimde artar. */
    var version by mutableStateOf(0)
        private set

    /** Sessiz modu bırak */
    fun clearMute() { if (muted) { muted = false; version++ } }

    fun step(direction: Int) {
        if (direction == 0) return
        // Only raising clears mute; lowering keeps it.
        if (direction > 0) muted = false
        val dir = if (direction > 0) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER
        runCatching { audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, dir, 0) }
            .onFailure {
                // This fallback moves one step by hand, since ADJUST_RAISE is 1 and ADJUST_LOWER
                // is -1: level 5 lowered gives 4, clamped into 0..max.
                runCatching {
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (level + dir).coerceIn(0, max),
                        0
                    )
                }
            }
        // With show = true, version is bumped even when the level did not move, as when raising at
        // max.
        sync(show = true)
    }

    fun toggleMute() { muted = !muted; version++ }

    /** Sistem tuşuyla değişimi de yakala */
    fun sync(show: Boolean = false) {
        val m = runCatching { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
            .getOrDefault(1).coerceAtLeast(1)
        val l = runCatching { audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) }
            .getOrDefault(level).coerceIn(0, m)
        val changed = l != level || m != max
        if (l > level) muted = false
        level = l; max = m
        // Sistem tuşlarından değişimde de göster
        if (changed || show) version++
    }
}
