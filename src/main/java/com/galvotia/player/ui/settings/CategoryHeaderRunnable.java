/*
 * Wraps a CategoryHeaderRow and a MutableState2 as a no-argument action. On invoke it hands both
 * to one of two ChannelManagerScreenKt functions and returns whatever that function returns.
 */
package com.galvotia.player.ui.settings;

import unnamed.Action0;
import unnamed.MutableState2;

public final class CategoryHeaderRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final CategoryHeaderRow categoryHeaderRow;
    public final MutableState2 state;

    public CategoryHeaderRunnable(CategoryHeaderRow categoryHeaderRow, MutableState2 state, int kind) {
        this.kind = kind;
        this.categoryHeaderRow = categoryHeaderRow;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kind 0 runs categoryHeaderAction; any other value, not just 1, runs
        // categoryHeaderSecondaryAction.
        switch (this.kind) {
            case 0:
                result = ChannelManagerScreenKt.categoryHeaderAction(this.categoryHeaderRow, this.state);
                break;
            default:
                result = ChannelManagerScreenKt.categoryHeaderSecondaryAction(this.categoryHeaderRow, this.state);
                break;
        }
        return result;
    }
}
