/*
 * Holds two cached composable lambdas that draw the DefaultDispatcher icon in the
 * getNeonOrangeLight colour, one at size 26 and one at size 18. The static block builds each
 * lambda once from a fixed key and a dispatcher index. The getters return those same instances, so
 * callers reuse them instead of building new ones. Each body draws only when the composer's
 * shouldExecute check passes; otherwise it skips its group.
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

public final class ComposableSingletons$CatalogUiKt {
    public static final ComposableSingletons$CatalogUiKt INSTANCE = new ComposableSingletons$CatalogUiKt();
    private static PageFetcher largeIconLambda;
    private static PageFetcher smallIconLambda;

    static {
        SingletonLambdaDispatcher largeIconDispatcher = new SingletonLambdaDispatcher(3);
        largeIconLambda = new SpringSpec(-1959903892, largeIconDispatcher, false);
        SingletonLambdaDispatcher smallIconDispatcher = new SingletonLambdaDispatcher(4);
        smallIconLambda = new SpringSpec(-1973481806, smallIconDispatcher, false);
    }

    public static UnitValue renderSmallIcon(Composer composer, int changed) {
        return smallIconLambda$lambda$1(composer, changed);
    }

    public static UnitValue renderLargeIcon(Composer composer, int changed) {
        return largeIconLambda$lambda$0(composer, changed);
    }

    private static final UnitValue largeIconLambda$lambda$0(Composer composer, int changed) {
        // Low two bits of changed equal to 2 make execute false, so changed = 2 or 6 gives false
        // while 0, 1 or 3 gives true; bit 0 goes alongside as forced.
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            DispatcherRef icon = DefaultDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            // The size of 26 is the only difference from the small variant, which draws at 18; the
            // null argument and the 432 and 0 flags are the same in both.
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 26.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            // Skipping keeps the icon this group emitted earlier rather than drawing it again.
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue smallIconLambda$lambda$1(Composer composer, int changed) {
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            DispatcherRef icon = DefaultDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 18.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Returns the size-26 lambda built once in the static block; the minus sign of its key appears
     * as an underscore in the method name.
     */
    public final PageFetcher getLambda$_1959903892$app() {
        return largeIconLambda;
    }

    public final PageFetcher getLambda$_1973481806$app() {
        return smallIconLambda;
    }
}
