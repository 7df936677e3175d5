/*
 * Captures a list, item, context, two strings, an order row and two states. Given a GridScope at
 * call time, it forwards them all to ChannelOrderScreenKt.orderRowsGrid and returns its result.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import java.util.List;

import unnamed.Callback;
import unnamed.GridScope;
import unnamed.Item;
import unnamed.MutableState2;

public final class OrderRowMapper implements Callback {
    public final List list;
    public final Item item;
    public final Context context;
    public final String first;
    public final String second;
    public final OrderRow orderRow;
    public final MutableState2 state;
    public final MutableState2 secondState;

    /**
     * state and secondState share a type, so passing them in swapped order compiles but hands
     * orderRowsGrid the states in reverse.
     */
    public OrderRowMapper(Item item, MutableState2 state, MutableState2 secondState, Context context, OrderRow orderRow, String first, String second, List list) {
        this.list = list;
        this.item = item;
        this.context = context;
        this.first = first;
        this.second = second;
        this.orderRow = orderRow;
        this.state = state;
        this.secondState = secondState;
    }

    @Override
    public final Object invoke(Object obj) {
        return ChannelOrderScreenKt.orderRowsGrid(this.list, this.item, this.context, this.first, this.second, this.orderRow, this.state, this.secondState, (GridScope) obj);
    }
}
