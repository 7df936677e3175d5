/*
 * Turns an Integer and an OrderRow into the key ChannelOrderScreenKt.rowKey returns for them.
 */
package com.galvotia.player.ui.settings;

import unnamed.PageFetcher;

public final class OrderRowPairFunction implements PageFetcher {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ChannelOrderScreenKt.rowKey((Integer) obj, (OrderRow) obj2);
    }
}
