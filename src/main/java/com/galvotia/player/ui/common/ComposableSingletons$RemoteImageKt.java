/*
 * Keeps one shared composable lambda object, built once when the class loads from the key
 * 386973889 and its own dispatcher, plus the body it runs; that body emits nothing and only skips
 * its group when it is not meant to run.
 */
package com.galvotia.player.ui.common;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.PageFetcher;
import unnamed.SingletonLambdaDispatcher;
import unnamed.SpringSpec;
import unnamed.UnitValue;

public final class ComposableSingletons$RemoteImageKt {
    public static final ComposableSingletons$RemoteImageKt INSTANCE = new ComposableSingletons$RemoteImageKt();

    private static PageFetcher lambda$386973889;

    static {
        SingletonLambdaDispatcher dispatcher = new SingletonLambdaDispatcher(12);
        lambda$386973889 = new SpringSpec(386973889, dispatcher, false);
    }

    public static UnitValue invokeLambda386973889(Composer composer, int changed) {
        return lambda_386973889$lambda$0(composer, changed);
    }

    private static final UnitValue lambda_386973889$lambda$0(Composer composer, int changed) {
        // When the low two bits of changed equal 2 (for example changed = 2), changedAny is false;
        // any other pattern, such as 3, counts as changed, and bit 0 is passed on as forced.
        boolean changedAny = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (!impl.shouldExecute(forced, changedAny)) {
            impl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    public final PageFetcher getLambda$386973889$app() {
        return lambda$386973889;
    }
}
