/*
 * Holds two shared composable lambda objects, each created once at class load from its own key and
 * dispatcher, and the bodies they run: each draws one fixed text label at 16 sp in the label font,
 * one in the theme's muted text color and one in the secondary text color.
 */
package com.galvotia.player.ui.common;

import com.galvotia.player.ui.theme.LivaColors;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.FontDefaults;
import unnamed.PageFetcher;
import unnamed.SingletonLambdaDispatcher;
import unnamed.SpringSpec;
import unnamed.TextComposable;
import unnamed.TextUnitFactory;
import unnamed.UnitValue;

public final class ComposableSingletons$RemoteSendKt {
    public static final ComposableSingletons$RemoteSendKt INSTANCE = new ComposableSingletons$RemoteSendKt();

    private static PageFetcher _lambda$_1172275053;

    private static PageFetcher lambda$402957539;

    static {
        // Each lambda gets a separate dispatcher built from its own number, and the two getters
        // below return these same instances on every call.
        SingletonLambdaDispatcher mutedDispatcher = new SingletonLambdaDispatcher(13);
        _lambda$_1172275053 = new SpringSpec(-1172275053, mutedDispatcher, false);
        SingletonLambdaDispatcher secondaryDispatcher = new SingletonLambdaDispatcher(14);
        lambda$402957539 = new SpringSpec(402957539, secondaryDispatcher, false);
    }

    public static UnitValue invokeLambda_1172275053(Composer composer, int changed) {
        return lambda__1172275053$lambda$0(composer, changed);
    }

    public static UnitValue invokeLambda402957539(Composer composer, int changed) {
        return lambda_402957539$lambda$1(composer, changed);
    }

    private static final UnitValue lambda_402957539$lambda$1(Composer composer, int changed) {
        // With changed = 2 the low two bits equal 2, so changedAny is false and forced is 0; with
        // changed = 3 both are set. When shouldExecute declines, skipToGroupEnd runs instead of
        // render, so the text is drawn only when shouldExecute agrees.
        boolean changedAny = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (impl.shouldExecute(forced, changedAny)) {
            long fontSize = TextUnitFactory.toSp(16);
            TextComposable.render("00:1A:79:", null, LivaColors.INSTANCE.getTextSecondary_0d7_KjU(), fontSize, null, FontDefaults.LABEL_FONT, 0L, null, 0L, 0, false, 0, 0, null, null, impl, 24582, 0, 261994);
        } else {
            impl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static final UnitValue lambda__1172275053$lambda$0(Composer composer, int changed) {
        boolean changedAny = (changed & 3) != 2;
        int forced = changed & 1;
        ComposerImpl impl = (ComposerImpl) composer;
        if (impl.shouldExecute(forced, changedAny)) {
            long fontSize = TextUnitFactory.toSp(16);
            // Same call as in the other body, differing only in the text literal and in taking the
            // muted color from LivaColors instead of the secondary one.
            TextComposable.render("B3:4F:0C", null, LivaColors.INSTANCE.getTextMuted_0d7_KjU(), fontSize, null, FontDefaults.LABEL_FONT, 0L, null, 0L, 0, false, 0, 0, null, null, impl, 24582, 0, 261994);
        } else {
            impl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    public final PageFetcher getLambda$_1172275053$app() {
        return _lambda$_1172275053;
    }

    public final PageFetcher getLambda$402957539$app() {
        return lambda$402957539;
    }
}
