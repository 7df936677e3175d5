package com.galvotia.player.ui.common

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector

// Remembers the video decoder name and logs each new input format.
internal class VideoDecoderListener(private val player: ExoPlayer) : AnalyticsListener {
    /**
     * Last name from onVideoDecoderInitialized; null until a decoder starts, and never reset.
     */
    var decoder: String? = null

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializationTimeMs: Long,
        initializationDurationMs: Long,
    ) {
        decoder = decoderName
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        // Tunneling is read from the track selector at each format
        // change; any failure counts as disabled.
        val tunneling = runCatching {
            (player.trackSelector as? DefaultTrackSelector)?.parameters?.tunnelingEnabled == true
        }.getOrDefault(false)
        // A format change before a decoder initialises logs a null or previous decoder name.
        VideoInfoLog.log(format, decoder, tunneling)
    }
}
