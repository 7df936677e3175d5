/*
 * Comparator ordering MediaCodecInfo entries by ascending decoderPriority, so hardware-accelerated
 * codecs (0) come before software-only ones (1) and then all others (2). It backs the AUTO sort in
 * DecoderMediaCodecSelector.
 */
package io.github.dordatec.nextlib.media3ext.ffdecoder;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import java.util.Comparator;

import unnamed.ComparisonHelper;

public final class DecoderMediaCodecSelector$getDecoderInfos$$inlined$sortedBy$1<T> implements Comparator
{
    @Override
    public final int compare(final Object t, final Object t2) {
        return ComparisonHelper.compareValues(DecoderRendererControllerKt.decoderPriority((MediaCodecInfo)t), DecoderRendererControllerKt.decoderPriority((MediaCodecInfo)t2));
    }
}
