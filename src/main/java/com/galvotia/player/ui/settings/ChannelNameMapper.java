/*
 * Routes text input for a single ManagedChannel to one of three ChannelManagerScreenKt handlers.
 * Each handler receives the captured channel, context, two strings and state, followed by the
 * incoming value cast to String. The handler's return value becomes the callback's result.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.Callback;
import unnamed.MutableState2;

public final class ChannelNameMapper implements Callback {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final ManagedChannel managedChannel;
    public final Context context;
    public final String first;
    public final String second;
    public final MutableState2 state;

    public ChannelNameMapper(ManagedChannel managedChannel, Context context, String first, String second, MutableState2 state, int kind) {
        this.kind = kind;
        this.managedChannel = managedChannel;
        this.context = context;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        // 0 selects onChannelTextInput, 1 selects onChannelSecondaryTextInput, and any other kind
        // selects onChannelTertiaryTextInput. A non-String argument fails its cast before any
        // handler runs.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.onChannelTextInput(this.managedChannel, this.context, this.first, this.second, this.state, (String) obj);
                break;
            case 1:
                result = ChannelManagerScreenKt.onChannelSecondaryTextInput(this.managedChannel, this.context, this.first, this.second, this.state, (String) obj);
                break;
            default:
                result = ChannelManagerScreenKt.onChannelTertiaryTextInput(this.managedChannel, this.context, this.first, this.second, this.state, (String) obj);
                break;
        }
        return result;
    }
}
