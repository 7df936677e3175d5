/*
 * Lets eight helpers from the category dialog, category manager, detail rows, live TV, movies and
 * series screens share one Callback class over a captured list.
 */
package unnamed;

import com.galvotia.player.data.settings.ChannelSettings;
import com.galvotia.player.data.settings.SectionSettings;
import com.galvotia.player.ui.common.CategoryChoiceDialogKt;
import com.galvotia.player.ui.live.LiveTvScreenKt;
import com.galvotia.player.ui.settings.CategoryManagerScreenKt;
import com.galvotia.player.ui.vod.DetailRowsKt;
import com.galvotia.player.ui.vod.MoviesScreenKt;
import com.galvotia.player.ui.vod.SeriesScreenKt;

import java.util.List;

/** Passes the captured list and the argument to one of several lambda bodies, chosen by kind. */
public final class SettingsFilterLambda implements Callback {
    public final int kind;
    public final List items;

    public SettingsFilterLambda(List list, int kind) {
        this.kind = kind;
        this.items = list;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        List items = this.items;
        // The argument must match the cast for the kind: an Integer for 0, a ListScope for 2,
        // ChannelSettings for 3 and SectionSettings otherwise. Kind 0 unboxes the argument, so a
        // null argument throws there. Any kind above 6 or below 0 reaches the series helper.
        switch (kind) {
            case 0:
                return CategoryChoiceDialogKt.chooseCategory((Integer) arg, items);
            case 1:
                return CategoryManagerScreenKt.applySectionSettings(items, (SectionSettings) arg);
            case 2:
                return DetailRowsKt.buildRows(items, (ListScope) arg);
            case 3:
                return LiveTvScreenKt.applyChannelSettings(items, (ChannelSettings) arg);
            case 4:
                return LiveTvScreenKt.applySectionSettings(items, (SectionSettings) arg);
            case 5:
                return LiveTvScreenKt.updateSectionSettings(items, (SectionSettings) arg);
            case 6:
                return MoviesScreenKt.applySectionSettings(items, (SectionSettings) arg);
            default:
                return SeriesScreenKt.applySectionSettings(items, (SectionSettings) arg);
        }
    }
}
