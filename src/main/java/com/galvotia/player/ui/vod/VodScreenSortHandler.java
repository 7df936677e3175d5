/*
 * Captures seven values for the player screen's drag-start handler and forwards each call to
 * startDrag with the argument cast to PackedCoordinates. It holds the same kinds of values as
 * BrightnessSeekHandler, which forwards drag updates to handleDrag on the same class, plus a
 * MutableState and a MutableState2.
 */
package com.galvotia.player.ui.vod;

import com.galvotia.player.ui.common.VolumeController;

import unnamed.Callback;
import unnamed.DragState;
import unnamed.MutableFlow;
import unnamed.MutableState;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;
import unnamed.ScrollState;

// Function1 adapter for the player screen drag-start lambda
public final class VodScreenSortHandler implements Callback {
    public final DragState mediaState;
    public final ScrollState first;
    public final MutableState sortState;
    public final ScrollState second;
    public final MutableFlow catalog;
    public final VolumeController volume;
    public final MutableState2 third;

    public VodScreenSortHandler(DragState mediaState, ScrollState first, MutableState sortState, ScrollState second,
                                   MutableFlow catalog, VolumeController volume, MutableState2 third) {
        this.mediaState = mediaState;
        this.first = first;
        this.sortState = sortState;
        this.second = second;
        this.catalog = catalog;
        this.volume = volume;
        this.third = third;
    }

    @Override
    public final Object invoke(Object value) {
        MutableState2 third = this.third;
        PackedCoordinates position = (PackedCoordinates)value;
        // The sortState field, a MutableState rather than a MutableState2, goes between the two
        // ScrollState values; the other arguments keep field order, with the position last.
        return VodPlayerScreenKt$VodPlayerScreen$32$1$3$1.startDrag(mediaState, first, sortState, second, catalog, volume, third, position);
    }
}
