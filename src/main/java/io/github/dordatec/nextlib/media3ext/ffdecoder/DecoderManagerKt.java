/*
 * Tells whether switching decoder modes needs the media codec restarted, which happens only when
 * the modes differ and neither is FFMPEG: AUTO to HARDWARE returns true, and SOFTWARE to FFMPEG
 * returns false.
 */
package io.github.dordatec.nextlib.media3ext.ffdecoder;

public final class DecoderManagerKt {
    public static final boolean requiresMediaCodecRestart(final DecoderMode decoderMode, final DecoderMode decoderMode2) {
        decoderMode.getClass();
        decoderMode2.getClass();
        return decoderMode != decoderMode2 && decoderMode != DecoderMode.FFMPEG && decoderMode2 != DecoderMode.FFMPEG;
    }
}
