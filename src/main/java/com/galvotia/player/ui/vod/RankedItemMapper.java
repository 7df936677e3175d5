/*
 * One-argument function whose mode gives the two stored values their types. Modes 0 and 1 take a
 * HashSet and a List and check an Integer argument with isAccShown on the movies or series screen.
 * Other modes take a Callback and a state and handle a speed slider tap at the given
 * PackedCoordinates.
 */
package com.galvotia.player.ui.vod;

import java.util.HashSet;
import java.util.List;

import unnamed.Callback;
import unnamed.MutableState2;
import unnamed.PackedCoordinates;

// Function1 adapter; mode selects which lambda body runs
public final class RankedItemMapper implements Callback {
    public final Object first;
    public final Object second;
    public final int mode;

    public RankedItemMapper(Object first, int modeValue, Object second) {
        this.mode = modeValue;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                HashSet target = (HashSet)this.first;
                List items = (List)this.second;
                // The argument must be an Integer here; a value of any other type throws
                // ClassCastException.
                return MoviesScreenKt$MoviesScreen$12$1$ranked$1.isAccShown(target, items, (Integer)value);
            }

            case 1: {
                HashSet target = (HashSet)this.first;
                List items = (List)this.second;
                return SeriesScreenKt$SeriesScreen$12$1$ranked$1.isAccShown(target, items, (Integer)value);
            }

            default: {
                Callback callback = (Callback)this.first;
                MutableState2 state = (MutableState2)this.second;
                // Reached by any mode other than 0 and 1, so first must hold a Callback and second
                // a MutableState2.
                return VodPlayerScreenKt$SpeedSlider$4$1.handleTap(callback, state, (PackedCoordinates)value);
            }
        }
    }
}
