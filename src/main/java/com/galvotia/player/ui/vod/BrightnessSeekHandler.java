/*
 * Bundles the six values a player-screen drag handler needs and forwards each two-argument call to
 * VodPlayerScreenKt$VodPlayerScreen$32$1$3$1.handleDrag, casting the first argument to
 * PointerEvent and the second to a Float drag amount. The fields are set once in the constructor
 * and passed in the same order on every call, with the event and amount last.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.ui.common.BrightnessController;
import com.galvotia.player.ui.common.VolumeController;

import unnamed.DragState;
import unnamed.MutableFlow;
import unnamed.PageFetcher;
import unnamed.PointerEvent;
import unnamed.ScrollState;

// Function2 adapter for the player screen drag lambda
public final class BrightnessSeekHandler implements PageFetcher {
    public final ScrollState first;
    public final BrightnessController brightness;
    public final DragState mediaState;
    public final ScrollState second;
    public final MutableFlow catalog;
    public final VolumeController volume;

    public BrightnessSeekHandler(ScrollState first, BrightnessController brightness, DragState mediaState,
                               ScrollState second, MutableFlow catalog, VolumeController volume) {
        this.first = first;
        this.brightness = brightness;
        this.mediaState = mediaState;
        this.second = second;
        this.catalog = catalog;
        this.volume = volume;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        PointerEvent event = (PointerEvent)p1;
        // Unboxing throws NullPointerException on a null second argument, and a value that is not
        // a Float throws ClassCastException.
        float amount = (Float)p2;
        return VodPlayerScreenKt$VodPlayerScreen$32$1$3$1.handleDrag(first, brightness, mediaState, second, catalog, volume, event, amount);
    }
}
