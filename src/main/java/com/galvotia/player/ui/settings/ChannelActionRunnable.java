/*
 * Captures a ManagedChannel, an Android Context and two strings. On each invoke it forwards all
 * four, unchanged and in that order, to one of three ChannelManagerScreenKt channel actions. The
 * fields are final, so repeated invokes always pass the same channel, context and strings.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.Action0;

public final class ChannelActionRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final ManagedChannel channel;
    public final Context context;
    public final String first;
    public final String second;

    public ChannelActionRunnable(ManagedChannel channel, Context context, String first, String second, int kind) {
        this.kind = kind;
        this.channel = channel;
        this.context = context;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kinds 0 and 1 pick the first two actions; 2 and every other value, including negatives,
        // pick runChannelTertiaryAction.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.runChannelAction(this.channel, this.context, this.first, this.second);
                break;
            case 1:
                result = ChannelManagerScreenKt.runChannelSecondaryAction(this.channel, this.context, this.first, this.second);
                break;
            default:
                result = ChannelManagerScreenKt.runChannelTertiaryAction(this.channel, this.context, this.first, this.second);
                break;
        }
        return result;
    }
}
