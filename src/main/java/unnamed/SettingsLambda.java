/*
 * One Callback class whose invoke dispatches on kind. Most kinds pass argument and the incoming
 * value to a settings or UI helper and return that helper's result. Kind 3 prefetches items
 * starting at index argument. The second constructor sets kind 3, and any kind outside 0 to 7
 * reaches the subtitle-size default.
 */
package unnamed;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.ui.common.SubtitleStyleKt;
import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.live.LiveTouchBarKt;
import com.galvotia.player.ui.settings.AppearanceSectionKt;
import com.galvotia.player.ui.settings.PlayerSectionKt;
import com.galvotia.player.ui.vod.CatalogUiKt;

public final class SettingsLambda implements Callback {
    public final int kind;
    public final int argument;

    /**
     * Note the parameter order: argument comes first and kind second.
     */
    public SettingsLambda(int argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return AppearanceSectionKt.withMenuTransparency(this.argument, (AppSettings) value);
            case 1:
                return CatalogUiKt.scaleByThird(this.argument, (Integer) value);
            case 2:
                return CatalogUiKt.negativeScaleByThird(this.argument, (Integer) value);
            case 3:
                // The current snapshot and its observer are captured before prefetching and
                // restored in finally, so the previous state comes back even if prefetch throws.
                PrefetchScope scope = (PrefetchScope) value;
                Snapshot snapshot = SnapshotOps.current();
                Callback observer = snapshot != null ? snapshot.observer() : null;
                Snapshot previous = SnapshotOps.makeCurrent(snapshot);
                try {
                    int count = scope.itemCount;
                    // An itemCount of -1 is treated as 2; for example, with argument 5, indices 5
                    // and 6 are prefetched.
                    if (count == -1) {
                        count = 2;
                    }
                    for (int offset = 0; offset < count; offset++) {
                        scope.prefetch(this.argument + offset);
                    }
                } finally {
                    SnapshotOps.restore(snapshot, previous, observer);
                }
                return UnitValue.INSTANCE;
            case 4:
                return LiveBrowserKt.shiftIndex(this.argument, (Integer) value);
            case 5:
                return LiveBrowserKt.clampIndex(this.argument, (Integer) value);
            case 6:
                return LiveTouchBarKt.withSleepTimer(this.argument, (AppSettings) value);
            case 7:
                return PlayerSectionKt.copyWithSubtitleSize(this.argument, (AppSettings) value);
            default:
                return SubtitleStyleKt.withSubtitleSize(this.argument, (AppSettings) value);
        }
    }

    public SettingsLambda(LazyItemScope lazyItemScope, int argument) {
        this.kind = 3;
        this.argument = argument;
    }
}
