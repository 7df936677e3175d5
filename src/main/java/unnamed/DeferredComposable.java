/*
 * Packs the arguments of one of five composable calls into a single PageFetcher, so that invoke
 * can run the call. kind picks the target: 0 renderSurface, 1 renderPage, 2 cloudButton, 3
 * subtitleSizeSettingContent, and any other value renderStatsOverlay. primary, secondary and
 * content are untyped and are cast per kind inside invoke. The constructor used must therefore
 * match the kind, or invoke fails with a ClassCastException.
 */
package unnamed;

import com.galvotia.player.data.settings.SubtitleBackground;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.ui.common.LivaCloudHostKt;
import com.galvotia.player.ui.common.PlaybackStats;
import com.galvotia.player.ui.common.StatsOverlayKt;
import com.galvotia.player.ui.settings.PlayerSectionKt;

public final class DeferredComposable implements PageFetcher {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object content;
    /**
     * For kinds 0 and 2–4, changed is a composer flag word. Kind 1 passes it as a plain argument
     * and uses defaultFlags as its flag word instead.
     */
    public final int changed;
    public final int defaultFlags;

    /**
     * Always builds kind 4, so invoke reaches the default branch and renderStatsOverlay.
     */
    public DeferredComposable(final PlaybackStats composable, final AppLanguage composableKey, final ComposableFilter callback, int changed, int defaultFlags) {
        this.kind = 4;
        this.primary = composable;
        this.secondary = composableKey;
        this.content = callback;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        int kind = this.kind;
        UnitValue unitObj = UnitValue.instance;
        Object content = this.content;
        Object secondary = this.secondary;
        Object primary = this.primary;

        // obj1 is always the Composer. obj2 is read only by kinds 2 and up, which cast it to
        // Integer.
        switch (kind) {
            case 0: {
                // Sets bit 0 of the stored changed bits before updateChangedFlags, e.g. changed 6
                // becomes 7, while defaultFlags passes unchanged. The callee's result is dropped
                // and UnitValue.instance is returned.
                PlaybackScreenKt.renderSurface(
                    (ComposableFilter) content,
                    (PlaybackSurfaceState) primary,
                    (SpringSpec) secondary,
                    (Composer) obj1,
                    BitMaskUtils.updateChangedFlags(this.changed | 1),
                    this.defaultFlags
                );
                return unitObj;
            }
            case 1: {
                // Here the flag word is defaultFlags | 1, and changed is forwarded as the second
                // ordinary argument.
                PlayerPageKt.renderPage(
                    this.content,
                    this.changed,
                    (PlayerFrame) primary,
                    (SpringSpec) secondary,
                    (Composer) obj1,
                    BitMaskUtils.updateChangedFlags(this.defaultFlags | 1)
                );
                return unitObj;
            }
            case 2: {
                // Kinds 2 to 4 return whatever the callee returns, not UnitValue.instance.
                return LivaCloudHostKt.cloudButton(
                    (String) content,
                    (Action0) primary,
                    (Item) secondary,
                    this.changed,
                    this.defaultFlags,
                    (Composer) obj1,
                    (Integer) obj2
                );
            }
            case 3: {
                return PlayerSectionKt.subtitleSizeSettingContent(
                    (AppLanguage) content,
                    this.changed,
                    (SubtitleBackground) primary,
                    (Callback) secondary,
                    this.defaultFlags,
                    (Composer) obj1,
                    (Integer) obj2
                );
            }
            // Reached for kind 4 and for any kind outside 0–3.
            default: {
                return StatsOverlayKt.renderStatsOverlay(
                    (PlaybackStats) primary,
                    (AppLanguage) secondary,
                    (ComposableFilter) content,
                    this.changed,
                    this.defaultFlags,
                    (Composer) obj1,
                    (Integer) obj2
                );
            }
        }
    }

    /**
     * Stores the kind as given. secondary is typed TextRef here but is cast to the kind's own type
     * in invoke.
     */
    public DeferredComposable(Object content, int changed, Object primary, TextRef secondary, int defaultFlags, int index) {
        this.kind = index;
        this.content = content;
        this.changed = changed;
        this.primary = primary;
        this.secondary = secondary;
        this.defaultFlags = defaultFlags;
    }

    public DeferredComposable(Object content, Object primary, Object secondary, int changed, int defaultFlags, int index) {
        this.kind = index;
        this.content = content;
        this.primary = primary;
        this.secondary = secondary;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }
}
