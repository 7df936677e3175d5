/*
 * Two helpers for decoder selection: a rank in which lower values sort first, and a test of
 * whether a mode enables a given kind of decoder.
 */
package io.github.dordatec.nextlib.media3ext.ffdecoder;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

public final class DecoderRendererControllerKt {
    static final int decoderPriority(final MediaCodecInfo mediaCodecInfo) {
        // The hardware flag is tested first, so a codec marked both hardware-accelerated and
        // software-only ranks 0.
        if (mediaCodecInfo.hardwareAccelerated) {
            return 0;
        }
        if (mediaCodecInfo.softwareOnly) {
            return 1;
        }
        return 2;
    }

    public static final boolean enables(final DecoderMode decoderMode, boolean b) {
        decoderMode.getClass();
        if (decoderMode != DecoderMode.AUTO) {
            // Outside AUTO, b is matched against whether the mode is FFMPEG. FFMPEG enables only
            // when b is true, HARDWARE or SOFTWARE only when b is false, and AUTO enables either.
            return (decoderMode == DecoderMode.FFMPEG) == b;
        }
        return true;
    }
}
