/*
 * Dispatches a three-argument call to a content function in AccountsPanelKt,
 * CategoryManagerScreenKt or ChannelManagerScreenKt. The captured strings and state are stored as
 * Object because their types change with kind. The third argument is passed on still boxed, so a
 * null Integer reaches the target unchanged.
 */
package com.galvotia.player.ui.settings;

import unnamed.Action0;
import unnamed.Composer;
import unnamed.MutableState2;
import unnamed.PageFetcher;
import unnamed.PanelScope;
import unnamed.TriFunction;

public final class ManagerStringsFunction implements TriFunction {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Object strings;
    public final Object state;

    public ManagerStringsFunction(Object strings, int kind, Object state) {
        this.kind = kind;
        this.strings = strings;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Object result;
        // Kind 0 needs AccountStrings, an Action0 and a PanelScope; 1 needs ManagerStrings, a
        // MutableState2 and a PageFetcher; any other value needs ChannelManagerStrings with those
        // same two.
        switch (this.kind) {
            case 0:
                result = AccountsPanelKt.accountsPanelContent((AccountStrings) this.strings, (Action0) this.state, (PanelScope) obj, (Composer) obj2, (Integer) obj3);
                break;
            case 1:
                result = CategoryManagerScreenKt.categoryFieldContent((ManagerStrings) this.strings, (MutableState2) this.state, (PageFetcher) obj, (Composer) obj2, (Integer) obj3);
                break;
            default:
                result = ChannelManagerScreenKt.channelFieldContent((ChannelManagerStrings) this.strings, (MutableState2) this.state, (PageFetcher) obj, (Composer) obj2, (Integer) obj3);
                break;
        }
        return result;
    }
}
