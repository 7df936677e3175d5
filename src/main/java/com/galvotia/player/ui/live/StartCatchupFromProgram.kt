/*
 * After a 150 ms pause, starts replay of an EPG programme if its channel is still selected. On
 * success it records the replay start and switches to fullscreen, and when starting fails it shows
 * a no-replay toast.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import kotlinx.coroutines.delay

internal suspend fun startCatchupFromProgram(
  channel: XtreamLiveChannel,
  context: Context,
  language: AppLanguage,
  player: ExoPlayer,
  serverUrl: String,
  username: String,
  password: String,
  program: XtreamEpgProgram,
  selectedChannel: MutableState<XtreamLiveChannel?>,
  catchupStartMs: MutableState<Long?>,
  fullscreen: MutableState<Boolean>,
) {
  delay(150)
  if (selectedChannel.value?.streamId != channel.streamId) return
  val startMs =
    runCatching {
      val replayStart = program.realStart()
      // Programme length in whole minutes plus 30, so a start and end 2,700,000 apart give 45 + 30
      // = 75.
      val bufferMinutes = ((program.endTime - program.startTime) / 60_000L).toInt() + 30
      startCatchupPlayback(
        player,
        channel,
        serverUrl,
        username,
        password,
        replayStart,
        bufferMinutes,
      )
    }.getOrNull()
  // Only apply the catch-up start if the same channel is still selected.
  val channelStillSelected = selectedChannel.value?.streamId == channel.streamId
  // A failure shows the toast even if the channel changed meanwhile, while a success after a
  // channel change is dropped silently.
  if (startMs != null && channelStillSelected) {
    catchupStartMs.value = startMs
    fullscreen.value = true
  } else if (startMs == null) {
    Toast.makeText(
      context,
      guideStrings(language).noReplay,
      Toast.LENGTH_SHORT,
    ).show()
  }
}
