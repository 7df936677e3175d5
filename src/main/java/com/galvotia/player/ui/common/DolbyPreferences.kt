/*
 * Turns the Dolby Vision and Dolby audio settings into Media3 preferred MIME type lists on a
 * track-selection builder, and remembers the device's Dolby capabilities per Context.
 */
@file:JvmName("DolbySupportKt")

package com.galvotia.player.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.TrackSelectionParameters
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.DolbyMode

// Kotlin form of DolbySupportKt.java, whose rememberDolbyCapabilities is decompiled Compose.

const val DOLBY_PASSTHROUGH = "passthrough"

fun applyDolbyPreferences(builder: TrackSelectionParameters.Builder, settings: AppSettings) {
    when (settings.dolbyVision) {
        // AUTO leaves the builder's existing video preferences untouched.
        DolbyMode.AUTO -> Unit
        // List order sets the rank: Dolby Vision first, then HEVC, then AVC.
        DolbyMode.PREFER -> builder.setPreferredVideoMimeTypes("video/dolby-vision", "video/hevc", "video/avc")
        DolbyMode.OFF -> builder.setPreferredVideoMimeTypes("video/hevc", "video/avc")
    }
    when (settings.dolbyAudio) {
        DolbyMode.AUTO -> Unit
        DolbyMode.PREFER -> builder.setPreferredAudioMimeTypes("audio/eac3-joc", "audio/ac4", "audio/eac3", "audio/ac3")
        // OFF lists only AAC and MPEG audio, so Dolby tracks get no preferred rank.
        DolbyMode.OFF -> builder.setPreferredAudioMimeTypes("audio/mp4a-latm", "audio/mpeg")
    }
}

@Composable
fun rememberDolbyCapabilities(): DolbyCapabilities {
    val context = LocalContext.current
    // Recomputed only when the Context changes.
    return remember(context) { DolbySupport.INSTANCE.of(context) }
}
