/*
 * Supplies one shared do-nothing selection callback; invoke casts its argument to String, so a
 * non-String argument throws ClassCastException, and then returns null.
 */
package com.galvotia.player.ui.vod;

import unnamed.Callback;

// Selection callback that ignores the chosen id.
final class CatalogUiKt$CatalogArrowSelector$1$1 implements Callback {
    public static final CatalogUiKt$CatalogArrowSelector$1$1 INSTANCE = new CatalogUiKt$CatalogArrowSelector$1$1();

    public CatalogUiKt$CatalogArrowSelector$1$1() {}

    @Override
    public Object invoke(Object p1) {
        return invoke((String) p1);
    }

    public final Void invoke(String it) {
        return null;
    }
}
