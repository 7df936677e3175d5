/*
 * Keeps one lambda object keyed 119765025, built once with a dispatcher created with 16, and
 * returns the same instance from its getter. Its body draws the g94.a() icon tinted with the
 * LivaColors accent and sized by DeviceModeKt.livaButtonIconSize, or calls V when S returns false.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.ui.common.DeviceModeKt;
import com.galvotia.player.ui.theme.LivaColors;

import unnamed.SingletonLambdaDispatcher;
import unnamed.d41;
import unnamed.ft1;
import unnamed.g40;
import unnamed.g94;
import unnamed.hb3;
import unnamed.hu2;
import unnamed.hw0;
import unnamed.i30;
import unnamed.m40;
import unnamed.x31;

public final class ComposableSingletons$SettingsScreenKt {

    public static final ComposableSingletons$SettingsScreenKt INSTANCE =
            new ComposableSingletons$SettingsScreenKt();

    private static hw0 lambda$119765025;

    static {
        SingletonLambdaDispatcher dispatcher = new SingletonLambdaDispatcher(16);
        lambda$119765025 = new i30(119765025, dispatcher, false);
    }

    public static hb3 invokeLambda(g40 composer, int changed) {
        return lambda_119765025$lambda$0(composer, changed);
    }

    // Draws a button-sized icon tinted with the accent colour.
    private static final hb3 lambda_119765025$lambda$0(g40 composer, int changed) {
        // changed 10 gives 10 & 3 = 2, so false; changed 9 gives 1, so true.
        boolean changedFlag = (changed & 3) != 2;
        int forceFlag = changed & 1;
        m40 impl = (m40) composer;
        if (impl.S(forceFlag, changedFlag)) {
            d41 icon = g94.a();
            long tint = LivaColors.INSTANCE.getAccent_0d7_KjU();
            // The size is looked up through the composer on each drawing run rather than fixed,
            // unlike the 16 used by the channel manager icon.
            x31.a(icon, null, hu2.l(ft1.a, DeviceModeKt.livaButtonIconSize(impl, 0)), tint, impl, 48, 0);
        } else {
            impl.V();
        }
        return hb3.a;
    }

    public final hw0 getLambda$119765025$app() {
        return lambda$119765025;
    }
}
