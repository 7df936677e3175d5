/*
 * Holds the arguments for either a channel edit or a category edit in loosely typed fields and
 * replays them through ChannelManagerScreenKt when invoked. The constructor used fixes kind, and
 * kind decides how invoke casts the shared fields back, so the fields play different roles in the
 * two shapes.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.Action0;
import unnamed.MutableState2;
import unnamed.RowState;

public final class ChannelBuilderRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Context context;
    /**
     * Holds a ManagedChannel for kind 0 and a CategoryHeaderRow for kind 1.
     */
    public final Object target;
    public final MutableState2 state;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Sets kind 1, so invoke takes the default branch and casts first and third back to
     * MutableState2 and second to RowState.
     */
    public ChannelBuilderRunnable(Context context, CategoryHeaderRow target, MutableState2 state, MutableState2 first, RowState second, MutableState2 third) {
        this.kind = 1;
        this.context = context;
        this.target = target;
        this.state = state;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.channelEditAction((ManagedChannel) this.target, this.context, (String) this.first, (String) this.second, this.state, (String) this.third);
                break;
            default:
                result = ChannelManagerScreenKt.categoryEditAction(this.context, (CategoryHeaderRow) this.target, this.state, (MutableState2) this.first, (RowState) this.second, (MutableState2) this.third);
                break;
        }
        return result;
    }

    /**
     * Sets kind 0; here first, second and third hold strings that invoke casts back to String
     * before calling channelEditAction.
     */
    public ChannelBuilderRunnable(ManagedChannel target, Context context, String first, String second, MutableState2 state, String third) {
        this.kind = 0;
        this.target = target;
        this.first = first;
        this.context = context;
        this.second = second;
        this.third = third;
        this.state = state;
    }
}
