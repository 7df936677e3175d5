/*
 * Callback that renders one screen's content when invoked with a layout scope, dispatching on
 * kind: 0 draws a movie row and 1 a series row from a single ChannelItem in a ListScope, and any
 * other kind draws grouped multi-screen content from a whole list in a GridScope. Fields are typed
 * as Object and cast back in invoke, so each constructor must pair with the branch it targets.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.live.LiveStrings;
import com.galvotia.player.ui.multi.MultiScreenKt;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class ScreenContentInvoker implements Callback {
    public final int kind;
    public final List items;
    public final Object strings;
    public final boolean enabled;
    public final MutableState2 stateA;
    public final Object filters;
    public final Object context;
    public final MutableState2 stateB;

    /**
     * Fixes kind at 2 for the grid branch; the Set parameter named stateA is stored in filters,
     * and itemPadding is stored in stateA.
     */
    public ScreenContentInvoker(List items, LiveStrings strings, boolean enabled, MutableState2 itemPadding, Set stateA, Context context, MutableState2 itemSpacing) {
        this.kind = 2;
        this.items = items;
        this.strings = strings;
        this.enabled = enabled;
        this.stateA = itemPadding;
        this.filters = stateA;
        this.context = context;
        this.stateB = itemSpacing;
    }

    /**
     * Kinds 0 and 1 are the branches that read this layout; the single ChannelItem is wrapped in a
     * one-element list so that invoke can read it with items.get(0).
     */
    public ScreenContentInvoker(ChannelItem items, ChannelItem strings, boolean enabled, Item filters, AppLanguage context, MutableState2 stateA, MutableState2 stateB, int kind) {
        this.kind = kind;
        this.items = Collections.singletonList(items);
        this.strings = strings;
        this.enabled = enabled;
        this.filters = filters;
        this.context = context;
        this.stateA = stateA;
        this.stateB = stateB;
    }

    @Override
    public final Object invoke(Object m) {
        final int kind = this.kind;
        List items = this.items;
        Object context = this.context;
        Object filters = this.filters;
        Object strings = this.strings;
        switch (kind) {
            case 0: {
                final ListScope scope = (ListScope) m;
                return MoviesScreenKt.movieRow((ChannelItem) items.get(0), (ChannelItem) strings, this.enabled, (Item) filters, (AppLanguage) context, this.stateA, this.stateB, scope);
            }
            case 1: {
                final ListScope scope = (ListScope) m;
                return SeriesScreenKt.seriesRow((ChannelItem) items.get(0), (ChannelItem) strings, this.enabled, (Item) filters, (AppLanguage) context, this.stateA, this.stateB, scope);
            }
        }
        // Reached for every kind except 0 and 1; here m must be a GridScope, while the row
        // branches need a ListScope.
        final GridScope gridScope = (GridScope) m;
        return MultiScreenKt.groupedListContent(items, (LiveStrings) strings, this.enabled, this.stateA, (Set) filters, (Context) context, this.stateB, gridScope);
    }
}
