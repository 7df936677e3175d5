/*
 * Predicate over catalogue items that holds a key set and, by its kind tag, hands the set and the
 * item to one of five helpers. Kind 0 takes live channels, kinds 1 and 3 take VOD streams, and
 * kind 2 and any other value take series. The item must match the type its kind casts to, and the
 * result is returned as a boxed Boolean.
 */
package unnamed;

import com.galvotia.player.data.xtream.EpgRepository;
import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.data.xtream.XtreamVodStream;
import com.galvotia.player.ui.home.HomeRowsKt;

import java.util.Set;

public final class PredicateFilter implements Function1 {

    public final int kind;

    public final Set keys;

    public PredicateFilter(int i, Set set) {
        this.kind = i;
        this.keys = set;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Set set = this.keys;
        boolean matches;
        switch (i) {
            case 0:
                matches = EpgRepository.isChannelCategoryVisible(set, (XtreamLiveChannel) obj);
                break;
            case 1:
                matches = HomeRowsKt.isVodAllowed(set, (XtreamVodStream) obj);
                break;
            case 2:
                matches = HomeRowsKt.containsSeries(set, (XtreamSeries) obj);
                break;
            case 3:
                matches = HomeRowsKt.isVodNotInSet(set, (XtreamVodStream) obj);
                break;
            default:
                matches = HomeRowsKt.isSeriesNotInSet(set, (XtreamSeries) obj);
                break;
        }
        return Boolean.valueOf(matches);
    }
}
