/*
 * Forwards a three-argument call to one of two AccountsPanelKt functions. It passes the strings,
 * action and state captured at construction first, then the call's arguments cast to it1, g40 and
 * Integer.
 */
package com.galvotia.player.ui.settings;

import unnamed.g40;
import unnamed.it1;
import unnamed.iw0;
import unnamed.ow1;
import unnamed.rv0;

public final class AccountsPanelLambda implements iw0 {
    public final int branch;
    public final AccountStrings strings;
    public final rv0 action;
    public final ow1 state;

    public AccountsPanelLambda(AccountStrings strings, rv0 action, ow1 state, int branch) {
        this.branch = branch;
        this.strings = strings;
        this.action = action;
        this.state = state;
    }

    @Override
    public final Object invoke(Object scope, Object composer, Object changed) {
        it1 rowScope = (it1) scope;
        g40 composerValue = (g40) composer;
        int changedFlags = (Integer) changed;
        // Only branch 0 selects accountRowContent; every other value, not just 1, falls through to
        // rowToggleButton.
        switch (this.branch) {
            case 0:
                return AccountsPanelKt.accountRowContent(this.strings, this.action, this.state, rowScope, composerValue, changedFlags);
            default:
                return AccountsPanelKt.rowToggleButton(this.strings, this.action, this.state, rowScope, composerValue, changedFlags);
        }
    }
}
