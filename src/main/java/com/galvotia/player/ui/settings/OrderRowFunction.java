/*
 * Captures a list, context, two strings, an order row, an item and two states. On each
 * two-argument call it forwards them, with the Composer and the unboxed Integer it receives, to
 * ChannelOrderScreenKt.orderRowsContent.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import java.util.List;

import unnamed.Composer;
import unnamed.Item;
import unnamed.MutableState2;
import unnamed.PageFetcher;

public final class OrderRowFunction implements PageFetcher {
    public final List list;
    public final Context context;
    public final String first;
    public final String second;
    public final OrderRow orderRow;
    public final Item item;
    public final MutableState2 state;
    public final MutableState2 secondState;

    /**
     * The constructor takes item and the two states first, while invoke passes list and context
     * first. Callers must follow the constructor order; state and secondState share a type, so
     * swapping them still compiles but reaches orderRowsContent reversed.
     */
    public OrderRowFunction(Item item, MutableState2 state, MutableState2 secondState, Context context, OrderRow orderRow, String first, String second, List list) {
        this.list = list;
        this.context = context;
        this.first = first;
        this.second = second;
        this.orderRow = orderRow;
        this.item = item;
        this.state = state;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ChannelOrderScreenKt.orderRowsContent(this.list, this.context, this.first, this.second, this.orderRow, this.item, this.state, this.secondState, (Composer) obj, ((Integer) obj2).intValue());
    }
}
