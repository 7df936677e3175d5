/*
 * Callback that keeps a tracked state, its owner and a value state, and passes them with each
 * invocation's argument to FullscreenPlayerKt$CatchupBar$1$1$3$1.onDragStart, returning that
 * call's result.
 */
package com.galvotia.player.ui.live;

import unnamed.Callback;
import unnamed.PackedCoordinates;
import unnamed.StateOwner;
import unnamed.TrackedState;
import unnamed.ValueState;

public final class CatchupBarLambda implements Callback {
    public final StateOwner owner;
    public final TrackedState tracked;
    public final ValueState value;

    public CatchupBarLambda(TrackedState tracked, StateOwner owner, ValueState value) {
        this.owner = owner;
        this.tracked = tracked;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not PackedCoordinates fails this cast with ClassCastException.
        return FullscreenPlayerKt$CatchupBar$1$1$3$1.onDragStart(owner, tracked, value, (PackedCoordinates) obj);
    }
}
