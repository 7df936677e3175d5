/*
 * Runs one of two zero-argument actions chosen by branch: 0 passes first as a ManagedChannel and
 * second as a String to onChannelPicked, and any other value passes both as rv0 to runActions.
 */
package com.galvotia.player.ui.settings;

import unnamed.rv0;

public final class ChannelRowAction implements rv0 {
    public final int branch;
    public final Object first;
    public final Object second;

    public ChannelRowAction(Object first, int branch, Object second) {
        this.branch = branch;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                return ChannelManagerScreenKt.onChannelPicked((ManagedChannel) this.first, (String) this.second);
            default:
                return ChannelManagerScreenKt$ChannelRow$6$1.runActions((rv0) this.first, (rv0) this.second);
        }
    }
}
