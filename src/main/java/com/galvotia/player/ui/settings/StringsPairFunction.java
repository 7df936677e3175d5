/*
 * Calls AccountsPanelKt.accountsStringsContent for kind 0, or
 * CategoryManagerScreenKt.managerStringsContent for any other kind. Either way it passes the
 * captured strings with the Composer and boxed Integer it receives.
 */
package com.galvotia.player.ui.settings;

import unnamed.Composer;
import unnamed.PageFetcher;

public final class StringsPairFunction implements PageFetcher {
    // Selects which lambda body this instance runs.
    public final int kind;
    /**
     * Holds AccountStrings when kind is 0 and ManagerStrings otherwise. A wrong pairing fails only
     * when invoke casts it.
     */
    public final Object strings;

    public StringsPairFunction(int kind, Object strings) {
        this.kind = kind;
        this.strings = strings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object result;
        switch (this.kind) {
            case 0:
                result = AccountsPanelKt.accountsStringsContent((AccountStrings) this.strings, (Composer) obj, (Integer) obj2);
                break;
            default:
                result = CategoryManagerScreenKt.managerStringsContent((ManagerStrings) this.strings, (Composer) obj, (Integer) obj2);
                break;
        }
        return result;
    }
}
