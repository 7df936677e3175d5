/*
 * Receives a ChannelSettings at call time and forwards it, with the captured ManagedChannel, to
 * one of three ChannelManagerScreenKt update functions.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.settings.ChannelSettings;

import unnamed.Callback;

public final class ChannelSettingsFunction implements Callback {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final ManagedChannel managedChannel;

    public ChannelSettingsFunction(ManagedChannel managedChannel, int kind) {
        this.kind = kind;
        this.managedChannel = managedChannel;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        // Kinds 0 and 1 name their functions directly; 2 and every other value use
        // updateChannelSettingsTertiary. A non-ChannelSettings argument throws ClassCastException
        // here, before any update function is reached.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.updateChannelSettings(this.managedChannel, (ChannelSettings) obj);
                break;
            case 1:
                result = ChannelManagerScreenKt.updateChannelSettingsSecondary(this.managedChannel, (ChannelSettings) obj);
                break;
            default:
                result = ChannelManagerScreenKt.updateChannelSettingsTertiary(this.managedChannel, (ChannelSettings) obj);
                break;
        }
        return result;
    }
}
