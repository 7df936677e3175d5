/*
 * Feeds a value received at call time, together with one captured MutableState2, into either a
 * section update or one of two speed functions.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.settings.SectionSettings;

import unnamed.Callback;
import unnamed.MutableState2;

public final class SectionSettingsFunction implements Callback {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final MutableState2 state;

    public SectionSettingsFunction(int kind, MutableState2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        // Kind 0 casts the argument to SectionSettings. 1 and any other value unbox it as a
        // Double, so a null argument there throws NullPointerException.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt$ChannelManagerScreen$4$1.updateSections(this.state, (SectionSettings) obj);
                break;
            case 1:
                result = SpeedTestKt$SpeedTestDialog$1$1.applySpeedUpdate(this.state, ((Double) obj).doubleValue());
                break;
            default:
                result = SpeedTestKt$SpeedTestDialog$1$1.applySpeed(this.state, ((Double) obj).doubleValue());
                break;
        }
        return result;
    }
}
