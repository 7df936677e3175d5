/*
 * Keeps one cached composable lambda that draws the AlternateDispatcher icon at size 34 in the
 * getNeonOrangeLight colour. The static block builds it once and the getter returns that same
 * instance. The body draws only when the composer's shouldExecute check passes; otherwise it skips
 * its group.
 */
package com.galvotia.player.ui.vod;

import unnamed.AlternateDispatcher;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.DispatcherRef;
import unnamed.IconRenderer;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.PageFetcher;
import unnamed.SingletonLambdaDispatcher;
import unnamed.SpringSpec;
import unnamed.UnitValue;

public final class ComposableSingletons$SeriesScreenKt {
    public static final ComposableSingletons$SeriesScreenKt INSTANCE = new ComposableSingletons$SeriesScreenKt();

    private static PageFetcher seriesIconLambda;

    static {
        SingletonLambdaDispatcher seriesIconDispatcher = new SingletonLambdaDispatcher(15);
        ComposableSingletons$SeriesScreenKt.seriesIconLambda = new SpringSpec(323673623, seriesIconDispatcher, false);
    }

    public static UnitValue renderSeriesIcon(Composer composer, int changed) {
        return seriesIconLambda$lambda$0(composer, changed);
    }

    private static final UnitValue seriesIconLambda$lambda$0(Composer composer, int changed) {
        // For changed = 2 the low two bits equal 2, so execute is false; changed = 3 gives true.
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            // This is the one singleton shown that takes its icon from AlternateDispatcher; the
            // others use DefaultDispatcher.
            DispatcherRef icon = AlternateDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 34.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    public final PageFetcher getLambda$323673623$app() {
        return ComposableSingletons$SeriesScreenKt.seriesIconLambda;
    }
}
