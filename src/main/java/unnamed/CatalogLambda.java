/*
 * Captures three items and, when invoked with a FocusGate, passes them and the gate to a catalog
 * function chosen by kind: 0 calls CatalogUiKt.applyCategoryActions, and any other value calls
 * FullscreenPlayerKt.categoryItem. The argument is cast to FocusGate, so another type throws
 * ClassCastException.
 */
package unnamed;

import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.vod.CatalogUiKt;

public final class CatalogLambda implements Callback {
    public final int kind;
    public final Item itemA;
    public final Item itemB;
    public final Item itemC;
    public CatalogLambda(Item itemA, Item itemB, Item itemC, int kind) {
        this.kind = kind;
        this.itemA = itemA;
        this.itemB = itemB;
        this.itemC = itemC;
    }
    @Override
    public final Object invoke(Object value) {
        switch (kind) {
        case 0: {
            FocusGate focus = (FocusGate) value;
            return CatalogUiKt.applyCategoryActions(itemA, itemB, itemC, focus);
        }
        default: {
            FocusGate focus = (FocusGate) value;
            return FullscreenPlayerKt.categoryItem(itemA, itemB, itemC, focus);
        }
        }
    }
}
