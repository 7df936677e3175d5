/*
 * Holds one cached composable lambda for the global search screen, which draws the search icon in
 * the neon orange colour.
 */
package com.galvotia.player.ui.search;

import com.galvotia.player.ui.vod.CatalogUiKt;

import unnamed.Callback2;
import unnamed.FilledIcons;
import unnamed.IconRenderer;
import unnamed.KeyedLambda;
import unnamed.SingletonLambdaDispatcher;
import unnamed.UiComposer;
import unnamed.UiComposerImpl;
import unnamed.UnitValue;

public final class ComposableSingletons$GlobalSearchScreenKt {
    public static final ComposableSingletons$GlobalSearchScreenKt INSTANCE = new ComposableSingletons$GlobalSearchScreenKt();
    /**
     * Built once with key `-1120729830` and reused on every access instead of allocating a new
     * lambda per composition.
     */
    private static Callback2 _lambda$_1120729830 = new KeyedLambda(-1120729830, new SingletonLambdaDispatcher(9), false);

    public final Callback2 getLambda$_1120729830$app() {
        return _lambda$_1120729830;
    }

    public static UnitValue iconContent(UiComposer $composer, int $changed) {
        return lambda__1120729830$lambda$0($composer, $changed);
    }

    private static final UnitValue lambda__1120729830$lambda$0(UiComposer $composer, int $changed) {
        // `changed` is false only when the low two bits equal 2. For example, a mask of 2 gives
        // `changed` = false and `i` = 0, while 3 gives true and 1.
        boolean changed = ($changed & 3) != 2;
        int i = $changed & 1;
        UiComposerImpl composerImpl = (UiComposerImpl) $composer;
        // Draws the icon only when the composer has to run this group; otherwise skips it.
        if (composerImpl.shouldExecute(i, changed)) {
            IconRenderer.render(FilledIcons.searchIcon(), null, null, CatalogUiKt.getNeonOrange(), composerImpl, 48, 4);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
