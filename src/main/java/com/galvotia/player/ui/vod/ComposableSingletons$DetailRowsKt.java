/*
 * Holds two cached composable lambdas with identical bodies: each draws the DefaultDispatcher icon
 * at size 24 in the getNeonOrangeLight colour. They differ only in the key and dispatcher index
 * used in the static block, so the two getters return separate instances that draw the same thing.
 * A body draws only when the composer's shouldExecute check allows it; otherwise it skips its
 * group.
 */
package com.galvotia.player.ui.vod;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.DefaultDispatcher;
import unnamed.DispatcherRef;
import unnamed.IconRenderer;
import unnamed.ModifierCompanion;
import unnamed.ModifierSizing;
import unnamed.PageFetcher;
import unnamed.SingletonLambdaDispatcher;
import unnamed.SpringSpec;
import unnamed.UnitValue;

public final class ComposableSingletons$DetailRowsKt {
    public static final ComposableSingletons$DetailRowsKt INSTANCE = new ComposableSingletons$DetailRowsKt();
    private static PageFetcher detailIconLambda;
    private static PageFetcher detailIconAltLambda;

    static {
        SingletonLambdaDispatcher detailIconDispatcher = new SingletonLambdaDispatcher(7);
        detailIconLambda = new SpringSpec(-519930591, detailIconDispatcher, false);
        SingletonLambdaDispatcher detailIconAltDispatcher = new SingletonLambdaDispatcher(8);
        detailIconAltLambda = new SpringSpec(1441239282, detailIconAltDispatcher, false);
    }

    public static UnitValue renderDetailIconAlt(Composer composer, int changed) {
        return detailIconAltLambda$lambda$1(composer, changed);
    }

    public static UnitValue renderDetailIcon(Composer composer, int changed) {
        return detailIconLambda$lambda$0(composer, changed);
    }

    private static final UnitValue detailIconAltLambda$lambda$1(Composer composer, int changed) {
        // changed = 6 gives 6 & 3 = 2 and so execute false, while changed = 1 gives true; bit 0 is
        // passed separately as forced.
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            DispatcherRef icon = DefaultDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            // Both bodies hard-code 24 here, so changing only one leaves the other drawing at the
            // old size.
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 24.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            // Skipping leaves the group's earlier output in place.
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue detailIconLambda$lambda$0(Composer composer, int changed) {
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            DispatcherRef icon = DefaultDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 24.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Returns the lambda keyed -519930591; the name spells that minus sign as an underscore.
     */
    public final PageFetcher getLambda$_519930591$app() {
        return detailIconLambda;
    }

    public final PageFetcher getLambda$1441239282$app() {
        return detailIconAltLambda;
    }
}
