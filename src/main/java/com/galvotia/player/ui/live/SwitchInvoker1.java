/*
 * Turns one call with one argument into one of three static factory calls, chosen by the `$id`
 * fixed at construction. Id 0 expects an `XtreamLiveChannel`, id 1 a `String`, and any other id a
 * `PackedCoordinates`.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.data.xtream.XtreamLiveChannel;

import unnamed.Callback;
import unnamed.PackedCoordinates;

public final class SwitchInvoker1 implements Callback {
    public final int $id;

    public SwitchInvoker1(int i) {
        this.$id = i;
    }

    @Override
    public final Object invoke(Object channel) {
        // The argument is cast to the type that goes with `$id`, so an argument of any other type
        // throws `ClassCastException` here.
        switch (this.$id) {
            case 0:
                return LiveBrowserKt$LiveBrowserPanel$prefetchLogosAround$1.fromChannel((XtreamLiveChannel) channel);
            case 1:
                return LiveBrowserKt$LiveBrowserPanel$prefetchLogosAround$1.fromString((String) channel);
            default:
                return PrivateCategoriesKt$TopDialog$1$2$1$1.fromCoordinates((PackedCoordinates) channel);
        }
    }
}
