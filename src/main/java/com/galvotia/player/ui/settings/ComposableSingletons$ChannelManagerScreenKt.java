/*
 * Keeps one lambda object, keyed 701546372 and built once with a dispatcher created with 5, and
 * returns that same instance from its getter. Its body, reached through invokeLambda, draws the
 * jc4.b() icon at a fixed size of 16, tinted with the LivaColors logo-plate colour, or calls V
 * when S returns false.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.ui.theme.LivaColors;

import unnamed.SingletonLambdaDispatcher;
import unnamed.d41;
import unnamed.ft1;
import unnamed.g40;
import unnamed.hb3;
import unnamed.hu2;
import unnamed.hw0;
import unnamed.i30;
import unnamed.jc4;
import unnamed.m40;
import unnamed.x31;

public final class ComposableSingletons$ChannelManagerScreenKt {

    public static final ComposableSingletons$ChannelManagerScreenKt INSTANCE =
            new ComposableSingletons$ChannelManagerScreenKt();

    private static hw0 lambda$701546372;

    static {
        SingletonLambdaDispatcher dispatcher = new SingletonLambdaDispatcher(5);
        lambda$701546372 = new i30(701546372, dispatcher, false);
    }

    public static hb3 invokeLambda(g40 composer, int changed) {
        return lambda_701546372$lambda$0(composer, changed);
    }

    // Draws a 16dp icon tinted with the logo plate colour.
    private static final hb3 lambda_701546372$lambda$0(g40 composer, int changed) {
        // changed 2 or 6 leaves low bits 2 and so gives false; changed 0, 1 or 3 gives true.
        boolean changedFlag = (changed & 3) != 2;
        int forceFlag = changed & 1;
        m40 impl = (m40) composer;
        if (impl.S(forceFlag, changedFlag)) {
            d41 icon = jc4.b();
            long tint = LivaColors.INSTANCE.getOnLogoPlate_0d7_KjU();
            x31.a(icon, null, hu2.l(ft1.a, 16.0F), tint, impl, 432, 0);
        } else {
            impl.V();
        }
        return hb3.a;
    }

    public final hw0 getLambda$701546372$app() {
        return lambda$701546372;
    }
}
