/*
 * Keeps one cached composable lambda that draws the DefaultDispatcher icon at size 34 in the
 * getNeonOrangeLight colour. It is created once in the static block and returned by its getter.
 * The body runs only when the composer's shouldExecute check passes; otherwise it skips its group.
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

public final class ComposableSingletons$MoviesScreenKt {
    public static final ComposableSingletons$MoviesScreenKt INSTANCE = new ComposableSingletons$MoviesScreenKt();

    private static PageFetcher moviesIconLambda;

    static {
        SingletonLambdaDispatcher moviesIconDispatcher = new SingletonLambdaDispatcher(11);
        ComposableSingletons$MoviesScreenKt.moviesIconLambda = new SpringSpec(581869471, moviesIconDispatcher, false);
    }

    public static UnitValue renderMoviesIcon(Composer composer, int changed) {
        return moviesIconLambda$lambda$0(composer, changed);
    }

    private static final UnitValue moviesIconLambda$lambda$0(Composer composer, int changed) {
        // changed & 3 equal to 2, as with changed = 2, makes execute false; any other low-bit
        // pattern makes it true.
        boolean execute = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(forced, execute)) {
            DispatcherRef icon = DefaultDispatcher.getIcon();
            long neonOrangeLight = CatalogUiKt.getNeonOrangeLight();
            // At size 34 this icon matches the series singleton's size, but it uses the
            // DefaultDispatcher icon rather than the AlternateDispatcher one.
            IconRenderer.draw(icon, null, ModifierSizing.size(ModifierCompanion.INSTANCE, 34.0F), neonOrangeLight,
                    composerImpl, 432, 0);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    public final PageFetcher getLambda$581869471$app() {
        return ComposableSingletons$MoviesScreenKt.moviesIconLambda;
    }
}
