/*
 * Ends a Compose effect by saving the player's position and duration under the newest resume key,
 * then releasing the player.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.ui.common.PlaybackPositions

internal class PlaybackSaveDisposable(
    private val context: Context,
    private val player: ExoPlayer,
    private val latestResumeKey: State<String>,
) : DisposableEffectResult {
    override fun dispose() {
        // Persist the resume position before releasing the player.
        PlaybackPositions.save(
            context,
            latestResumeKey.value,
            player.currentPosition,
            player.duration,
        )
        player.release()
    }
}
