/*
 * Applies a captured string value to a settings object that arrives at call time, through one of
 * four ChannelManagerScreenKt functions. Kinds 0 to 2 expect target to be a ManagedChannel and the
 * argument a ChannelSettings. Every other kind expects a CategoryHeaderRow and a SectionSettings.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.settings.ChannelSettings;
import com.galvotia.player.data.settings.SectionSettings;

import unnamed.Callback;

public final class ChannelNameSettingsFunction implements Callback {
    // Selects which lambda body this instance runs.
    public final int kind;
    /**
     * Typed as Object so one class can serve both channel and category targets. A mismatch with
     * kind shows up only as a ClassCastException when invoke runs.
     */
    public final Object target;
    public final String value;

    public ChannelNameSettingsFunction(int kind, Object target, String value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.applyChannelValue((ManagedChannel) this.target, this.value, (ChannelSettings) obj);
                break;
            case 1:
                result = ChannelManagerScreenKt.applyChannelSecondaryValue((ManagedChannel) this.target, this.value, (ChannelSettings) obj);
                break;
            case 2:
                result = ChannelManagerScreenKt.applyChannelTertiaryValue((ManagedChannel) this.target, this.value, (ChannelSettings) obj);
                break;
            default:
                result = ChannelManagerScreenKt.applyCategoryValue((CategoryHeaderRow) this.target, this.value, (SectionSettings) obj);
                break;
        }
        return result;
    }
}
