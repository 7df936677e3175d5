/*
 * Wraps another MediaCodecSelector and filters or reorders the decoders it reports, according to
 * the controller's video or audio DecoderMode. Each call first records every codec the delegate
 * returned, by name, in the controller's map, so the controller sees all candidates even when this
 * selector then hides some. Video MIME types use the video mode, audio types use the audio mode,
 * and any other type is passed through unchanged.
 */
package io.github.dordatec.nextlib.media3ext.ffdecoder;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.EmptyItemList;
import unnamed.ListSlicer;
import unnamed.Unreachable;
import unnamed.tb0;

public final class DecoderMediaCodecSelector implements MediaCodecSelector
{
    private final DecoderRendererController controller;
    private final MediaCodecSelector delegate;
    
    public DecoderMediaCodecSelector(final DecoderRendererController controller, final MediaCodecSelector delegate) {
        controller.getClass();
        delegate.getClass();
        this.controller = controller;
        this.delegate = delegate;
    }
    
    // Bit 2 of the mask selects the default delegate.
    public DecoderMediaCodecSelector(final DecoderRendererController controller, final MediaCodecSelector delegate, final int mask, final tb0 marker) {
        this(controller, (mask & 2) != 0 ? MediaCodecSelector.DEFAULT : delegate);
    }
    
    @Override
    public List<MediaCodecInfo> getDecoderInfos(final String mimeType, final boolean requiresSecureDecoder, final boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        mimeType.getClass();
        final List<MediaCodecInfo> decoderInfos = this.delegate.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        decoderInfos.getClass();
        // Recording happens before any mode check, so codecs that the mode below removes are still
        // registered with the controller.
        for (final MediaCodecInfo info : decoderInfos) {
            this.controller.getDecoderInfos$media3ext().put(info.name, info);
        }
        DecoderMode mode;
        if (MimeTypes.isVideo(mimeType)) {
            mode = this.controller.getVideoMode();
        }
        else {
            if (!MimeTypes.isAudio(mimeType)) {
                return decoderInfos;
            }
            mode = this.controller.getAudioMode();
        }
        switch (mode) {
            case AUTO:
                // AUTO keeps every codec but sorts by decoderPriority. For example,
                // [software-only, neither flag, hardware-accelerated] comes out as
                // [hardware-accelerated, software-only, neither flag].
                return ListSlicer.sortedWith(decoderInfos, new DecoderMediaCodecSelector$getDecoderInfos$$inlined$sortedBy$1<>());
            case HARDWARE: {
                final List<MediaCodecInfo> list = new ArrayList<>();
                final Iterator<MediaCodecInfo> iterator = decoderInfos.iterator();
                while (iterator.hasNext()) {
                    final MediaCodecInfo info = iterator.next();
                    // HARDWARE keeps only hardware-accelerated codecs, in the delegate's order. If
                    // none qualify, the returned list is empty.
                    if (info.hardwareAccelerated) {
                        list.add(info);
                    }
                }
                return list;
            }
            case SOFTWARE: {
                final List<MediaCodecInfo> list = new ArrayList<>();
                final Iterator<MediaCodecInfo> iterator = decoderInfos.iterator();
                while (iterator.hasNext()) {
                    final MediaCodecInfo info = iterator.next();
                    // SOFTWARE keeps only software-only codecs. A codec with neither flag is
                    // dropped in both HARDWARE and SOFTWARE modes.
                    if (info.softwareOnly) {
                        list.add(info);
                    }
                }
                return list;
            }
            case FFMPEG:
                // FFMPEG offers no MediaCodec decoder at all for this media type.
                return EmptyItemList.INSTANCE;
            default:
                Unreachable.raise();
                return null;
        }
    }
}
