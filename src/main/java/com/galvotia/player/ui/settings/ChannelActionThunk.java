/*
 * Captures the arguments for one of two ChannelManagerScreenKt handlers and calls that handler
 * when invoked with no arguments. Each constructor sets branch itself, 0 for a ManagedChannel row
 * and 1 for a CategoryHeaderRow. Both pack their values into the same fields, some typed Object so
 * both layouts fit. invoke casts the fields back to the types the matching constructor stored, so
 * the constructor used decides which handler runs.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ow1;
import unnamed.rv0;

public final class ChannelActionThunk implements rv0 {
    public final int branch;
    public final Object subject;
    /**
     * Holds the LinkedHashMap in branch 0 and the ArrayList in branch 1.
     */
    public final Object items;
    public final int position;
    /**
     * Holds the final ow1 state in branch 0 but the first List in branch 1; trailing likewise
     * holds the String text in branch 0 or the second List in branch 1.
     */
    public final Object function;
    public final ow1 firstState;
    public final ow1 secondState;
    public final Object trailing;
    public final Context context;
    public final String firstLabel;
    public final String secondLabel;
    public final ow1 thirdState;

    /**
     * Stores text in trailing and state in function, out of parameter order; invoke puts them back
     * as the last two arguments in their original order.
     */
    public ChannelActionThunk(ManagedChannel channel, int position, LinkedHashMap map, ow1 firstState, ow1 secondState, ow1 thirdState, Context context, String firstLabel, String secondLabel, String text, ow1 state) {
        this.branch = 0;
        this.subject = channel;
        this.position = position;
        this.items = map;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.context = context;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.trailing = text;
        this.function = state;
    }

    public ChannelActionThunk(CategoryHeaderRow row, ArrayList list, int position, List firstList, ow1 firstState, ow1 secondState, List secondList, Context context, String firstLabel, String secondLabel, ow1 thirdState) {
        this.branch = 1;
        this.subject = row;
        this.items = list;
        this.position = position;
        this.function = firstList;
        this.firstState = firstState;
        this.secondState = secondState;
        this.trailing = secondList;
        this.context = context;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdState = thirdState;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                return ChannelManagerScreenKt.onChannelRowAction((ManagedChannel) this.subject, this.position, (LinkedHashMap) this.items, this.firstState, this.secondState, this.thirdState, this.context, this.firstLabel, this.secondLabel, (String) this.trailing, (ow1) this.function);
            default:
                return ChannelManagerScreenKt.onCategoryHeaderAction((CategoryHeaderRow) this.subject, (ArrayList) this.items, this.position, (List) this.function, this.firstState, this.secondState, (List) this.trailing, this.context, this.firstLabel, this.secondLabel, this.thirdState);
        }
    }
}
