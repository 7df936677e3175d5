/*
 * Adapts a three-argument call into one of two AccountsPanelKt slot-content functions, each given
 * the captured AccountStrings first. The caller passes a SlotScope, a Composer and a boxed
 * Integer. invoke casts them and unboxes the Integer, so a null third argument throws
 * NullPointerException and a wrong type throws ClassCastException.
 */
package com.galvotia.player.ui.settings;

import unnamed.Composer;
import unnamed.SlotScope;
import unnamed.TriFunction;

public final class AccountStringsFunction implements TriFunction {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final AccountStrings accountStrings;

    public AccountStringsFunction(AccountStrings accountStrings, int kind) {
        this.kind = kind;
        this.accountStrings = accountStrings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Object result;
        // Only 0 picks accountsSlotContent; every other kind value, such as 1 or -1, falls to
        // accountsSecondarySlotContent.
        switch (this.kind) {
            case 0:
                SlotScope scope = (SlotScope) obj;
                Composer composer = (Composer) obj2;
                result = AccountsPanelKt.accountsSlotContent(this.accountStrings, scope, composer, ((Integer) obj3).intValue());
                break;
            default:
                SlotScope scope2 = (SlotScope) obj;
                Composer composer2 = (Composer) obj2;
                result = AccountsPanelKt.accountsSecondarySlotContent(this.accountStrings, scope2, composer2, ((Integer) obj3).intValue());
                break;
        }
        return result;
    }
}
