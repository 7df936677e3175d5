/*
 * Stores four loosely typed values and, on invoke, replays them into one of two
 * ChannelManagerScreenKt actions or two ChannelOrderScreenKt actions. Each constructor fixes which
 * field holds which argument, so source, row, label and extra carry different types in each
 * branch, and invoke casts them back to match.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.Action0;
import unnamed.MutableState2;

public final class ContextActionRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Object source;
    public final Object row;
    public final Object label;
    public final Object extra;

    /**
     * Fixes kind 0: source is the Context, row the channel, label a string and extra the state.
     */
    public ContextActionRunnable(Context context, ManagedChannel channel, String label, MutableState2 state) {
        this.kind = 0;
        this.source = context;
        this.row = channel;
        this.label = label;
        this.extra = state;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.channelContextAction((Context) this.source, (ManagedChannel) this.row, (String) this.label, (MutableState2) this.extra);
                break;
            case 1:
                result = ChannelManagerScreenKt.categoryContextAction((CategoryHeaderRow) this.row, (Context) this.source, (String) this.label, (String) this.extra);
                break;
            case 2:
                result = ChannelOrderScreenKt.orderRowStateAction((OrderRow) this.source, (MutableState2) this.extra, (MutableState2) this.row, (MutableState2) this.label);
                break;
            default:
                result = ChannelOrderScreenKt.orderRowContextAction((OrderRow) this.row, (Context) this.source, (String) this.label, (String) this.extra);
                break;
        }
        return result;
    }

    /**
     * Fixes kind 2 and stores the OrderRow in source, not row; row, label and extra all hold
     * states.
     */
    public ContextActionRunnable(OrderRow orderRow, MutableState2 extra, MutableState2 row, MutableState2 label) {
        this.kind = 2;
        this.source = orderRow;
        this.extra = extra;
        this.row = row;
        this.label = label;
    }

    /**
     * Leaves kind to the caller, but only 1 and values from 3 up match what is stored here. With 0
     * the String in extra is cast to MutableState2, and with 2 the Context in source is cast to
     * OrderRow. Either way a non-null value throws ClassCastException.
     */
    public ContextActionRunnable(Object row, Context context, String label, String extra, int kind) {
        this.kind = kind;
        this.row = row;
        this.source = context;
        this.label = label;
        this.extra = extra;
    }
}
