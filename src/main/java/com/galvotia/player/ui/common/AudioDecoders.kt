/*
 * Builds Media3 codec selectors that filter a base decoder list and skip decoders that have
 * already failed. After a playback error, learn takes the failing codec's name from the exception
 * chain and adds it to one of two shared sets, one for video and one for everything else.
 * Selectors made by selector check both sets on every query, so only queries made after learn skip
 * those names. forgetVideoFailures clears just the video set. SOFTWARE_ONLY ignores the failure
 * sets.
 */
package com.galvotia.player.ui.common

import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import com.galvotia.player.data.net.ErrorJournal
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegLibrary
import java.util.concurrent.ConcurrentHashMap

object AudioDecoders {

    /**
     * These are the Dolby audio types for which selector drops Google and Android software
     * decoders.
     */
    private val DOLBY = setOf(MimeTypes.AUDIO_AC3, MimeTypes.AUDIO_E_AC3, MimeTypes.AUDIO_E_AC3_JOC)

    private val failed = ConcurrentHashMap.newKeySet<String>()

    private val failedVideo = ConcurrentHashMap.newKeySet<String>()

    val SOFTWARE_ONLY: MediaCodecSelector = MediaCodecSelector { mime, secure, tunnel ->
        querySoftwareDecoders(mime, secure, tunnel)
    }


    fun selector(
        base: MediaCodecSelector = MediaCodecSelector.DEFAULT,
        filterGoogle: Boolean = true,
        allowFfmpeg: Boolean = filterGoogle,
    ): MediaCodecSelector = MediaCodecSelector { mime, secure, tunnel ->
        var infos = base.getDecoderInfos(mime, secure, tunnel)
        if (filterGoogle && mime in DOLBY) infos = infos.filterNot { isGoogleSoftware(it.name) }
        // Any name found in either failure set is dropped, whatever the mime type.
        val kept = infos.filter { it.name !in failed && it.name !in failedVideo }
        // When strict, an empty list is returned so another renderer can take over.
        val strict = filterGoogle && (MimeTypes.isAudio(mime) || allowFfmpeg && ffmpegReads(mime))
        return@MediaCodecSelector if (kept.isEmpty() && !strict) infos else kept
    }

    fun forgetVideoFailures() {
        failedVideo.clear()
    }

    /** Records the decoder that failed in [e] so later selections skip it; returns true if it was new. */
    fun learn(e: PlaybackException): Boolean {
        val errorCode = e.errorCode
        // This range holds Media3's decoder error codes, such as decoder initialisation failures,
        // and any other error returns false.
        if (errorCode in 4000 until 5000) {
            var name: String? = null
            var mime: String? = null
            var cause: Throwable? = e
            // Walks the cause chain and stops at the first exception whose codec info has a name.
            while (cause != null && name == null) {
                val info: MediaCodecInfo? = when (cause) {
                    is MediaCodecDecoderException -> cause.codecInfo
                    is MediaCodecRenderer.DecoderInitializationException -> cause.codecInfo
                    else -> null
                }
                name = info?.name
                mime = info?.mimeType
                cause = cause.cause
            }
            if (name != null && !name.isBlank()) {
                // Uses the codec's mime type when it is known, otherwise a case-insensitive
                // "video" match in the name.
                val isVideo = if (mime != null) MimeTypes.isVideo(mime) else name.contains("video", ignoreCase = true)
                // A name already in its set returns false, so a repeated error is not reported as
                // new.
                if (!(if (isVideo) failedVideo else failed).add(name)) {
                    return false
                }
                // Journal failures are swallowed, so logging cannot stop learn from returning
                // true.
                try {
                    ErrorJournal.log("DECODER", "$name en \u00e9chec (${e.errorCodeName}) \u2192 autre d\u00e9codeur")
                } catch (t: Throwable) {
                }
                return true
            }
        }
        return false
    }

    private fun querySoftwareDecoders(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean,
    ): List<MediaCodecInfo> {
        val all = MediaCodecSelector.DEFAULT.getDecoderInfos(
            mimeType, requiresSecureDecoder, requiresTunnelingDecoder,
        )
        // Keeps only decoders that are not hardware accelerated, and returns the whole list if
        // there are none.
        val software = all.filterNot { it.hardwareAccelerated }
        return software.ifEmpty { all }
    }

    private fun ffmpegReads(mimeType: String): Boolean =
        try {
            FfmpegLibrary.isAvailable() && FfmpegLibrary.supportsFormat(mimeType)
        } catch (t: Throwable) {
            false
        }

    private fun isGoogleSoftware(name: String): Boolean =
        name.startsWith("OMX.google.", ignoreCase = true) ||
            name.startsWith("c2.android.", ignoreCase = true)

}
