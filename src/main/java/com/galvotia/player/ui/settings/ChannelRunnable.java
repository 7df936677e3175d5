/*
 * Binds a ManagedChannel to a MutableState2. When invoked with no arguments, it passes the pair to
 * one of four ChannelManagerScreenKt state actions and returns that action's result.
 */
package com.galvotia.player.ui.settings;

import unnamed.Action0;
import unnamed.MutableState2;

public final class ChannelRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final ManagedChannel managedChannel;
    public final MutableState2 state;

    public ChannelRunnable(ManagedChannel managedChannel, MutableState2 state, int kind) {
        this.kind = kind;
        this.managedChannel = managedChannel;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Object result;
        // 0, 1 and 2 each map to their own action; 3 and any other value, such as 7 or -1, reach
        // channelStateQuaternaryAction.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.channelStateAction(this.managedChannel, this.state);
                break;
            case 1:
                result = ChannelManagerScreenKt.channelStateSecondaryAction(this.managedChannel, this.state);
                break;
            case 2:
                result = ChannelManagerScreenKt.channelStateTertiaryAction(this.managedChannel, this.state);
                break;
            default:
                result = ChannelManagerScreenKt.channelStateQuaternaryAction(this.managedChannel, this.state);
                break;
        }
        return result;
    }
}
