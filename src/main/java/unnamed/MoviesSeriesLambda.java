/*
 * Captures the fourteen values that the movies and series grids both need. When invoked with a
 * GridItemsScope, it passes them plus that scope to a grid builder chosen by kind: 0 calls
 * MoviesScreenKt.moviesGridContent, and any other value calls SeriesScreenKt.seriesGridContent.
 * Both targets take the arguments in the same order, so one class serves both screens.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.ui.common.CategoryHideState;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.ui.vod.VodStrings;

import java.util.List;
import java.util.Set;

public final class MoviesSeriesLambda implements Callback {
    public final int kind;
    public final List items;
    public final VodStrings strings;
    public final boolean flag;
    public final MutableState0 onA;
    public final CategoryHideState hideState;
    public final Item itemA;
    public final Item itemB;
    public final Set setA;
    public final Item itemC;
    public final Item itemD;
    public final Set setB;
    public final Context context;
    public final MutableState0 onB;
    public final MutableState0 onC;
    /**
     * kind is the last constructor parameter but the first field set. Every other parameter is
     * stored unchanged in the field of the same name.
     */
    public MoviesSeriesLambda(List items, VodStrings strings, boolean flag, MutableState0 onA, CategoryHideState hideState, Item itemA, Item itemB, Set setA, Item itemC, Item itemD, Set setB, Context context, MutableState0 onB, MutableState0 onC, int kind) {
        this.kind = kind;
        this.items = items;
        this.strings = strings;
        this.flag = flag;
        this.onA = onA;
        this.hideState = hideState;
        this.itemA = itemA;
        this.itemB = itemB;
        this.setA = setA;
        this.itemC = itemC;
        this.itemD = itemD;
        this.setB = setB;
        this.context = context;
        this.onB = onB;
        this.onC = onC;
    }
    @Override
    public final Object invoke(Object value) {
        switch (kind) {
        case 0: {
            // A value that is not a GridItemsScope throws ClassCastException before any grid code
            // runs.
            GridItemsScope gridItems = (GridItemsScope) value;
            return MoviesScreenKt.moviesGridContent(items, strings, flag, onA, hideState, itemA, itemB, setA, itemC, itemD, setB, context, onB, onC, gridItems);
        }
        default: {
            GridItemsScope gridItems = (GridItemsScope) value;
            return SeriesScreenKt.seriesGridContent(items, strings, flag, onA, hideState, itemA, itemB, setA, itemC, itemD, setB, context, onB, onC, gridItems);
        }
        }
    }
}
