/*
 * Callback that picks one of four handlers by the variant fixed at construction. It calls that
 * handler with the stored target and the invocation's argument, each cast to the types the handler
 * takes, and returns the handler's result.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.data.settings.AppSettings;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.MutableFlow;
import unnamed.PackedCoordinates;
import unnamed.ValueState;

public final class SwitchOneArgLambda implements Callback {
    public final int variant;
    public final Object target;

    public SwitchOneArgLambda(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return LiveBrowserKt$CategoryArrowSelector$2$4$1.resetDrag((MutableFlow) this.target, (PackedCoordinates) obj);
            case 1:
                return LiveBrowserKt$CategoryArrowSelector$2$5$3$1.openMenu((ValueState) this.target, (PackedCoordinates) obj);
            case 2:
                // Here the target must be a String and the argument an AppSettings; in the other
                // cases the argument is PackedCoordinates.
                return LiveBrowserKt$LiveBrowserPanel$persistCategoryLater$1.withLastLiveCategory((String) this.target, (AppSettings) obj);
            // Any variant other than 0, 1 or 2 lands here, so the target must then be an Action0.
            default:
                return PrivateCategoriesKt$TopDialog$1$1$1.closeOnPointer((Action0) this.target, (PackedCoordinates) obj);
        }
    }
}
