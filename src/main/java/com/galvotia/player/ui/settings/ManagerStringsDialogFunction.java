/*
 * Adapts a three-argument call into one of two CategoryManagerScreenKt slot-content functions.
 * Each gets the captured ManagerStrings ahead of the SlotScope, Composer and unboxed Integer the
 * caller supplies, so a null Integer throws NullPointerException during unboxing.
 */
package com.galvotia.player.ui.settings;

import unnamed.Composer;
import unnamed.SlotScope;
import unnamed.TriFunction;

public final class ManagerStringsDialogFunction implements TriFunction {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final ManagerStrings managerStrings;

    public ManagerStringsDialogFunction(ManagerStrings managerStrings, int kind) {
        this.kind = kind;
        this.managerStrings = managerStrings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Object result;
        // 0 selects managerSlotContent; 1 and every other value select
        // managerSecondarySlotContent, so an unexpected kind still calls the secondary function
        // rather than failing.
        switch (this.kind) {
            case 0:
                SlotScope scope = (SlotScope) obj;
                Composer composer = (Composer) obj2;
                result = CategoryManagerScreenKt.managerSlotContent(this.managerStrings, scope, composer, ((Integer) obj3).intValue());
                break;
            default:
                SlotScope scope2 = (SlotScope) obj;
                Composer composer2 = (Composer) obj2;
                result = CategoryManagerScreenKt.managerSecondarySlotContent(this.managerStrings, scope2, composer2, ((Integer) obj3).intValue());
                break;
        }
        return result;
    }
}
