/*
 * Keeps one composable lambda for the sport hub in a static field, built at class load and
 * returned by the getter; content forwards a composer and its flags to contentBody.
 */
package com.galvotia.player.ui.live;

import com.galvotia.player.ui.theme.LivaColors;

import unnamed.ZeroInsetsSpec;
import unnamed.g40;
import unnamed.hb3;
import unnamed.hw0;
import unnamed.i30;
import unnamed.m40;
import unnamed.w64;
import unnamed.x31;

public final class ComposableSingletons$SportHubKt {

    public static final ComposableSingletons$SportHubKt INSTANCE = new ComposableSingletons$SportHubKt();

    private static hw0 lambda = new i30(-1223936677, new ZeroInsetsSpec(17), false);

    public final hw0 getLambda$_1223936677$app() {
        return lambda;
    }

    /**
     * Only i & 3 == 2 passes false to S: i = 2 gives 2, while i = 3 gives 3 and passes true.
     */
    private static final hb3 contentBody(g40 composer, int i) {
        m40 composerImpl = (m40) composer;
        // Draws the icon unless the composer lets this group be skipped
        if (composerImpl.S(i & 1, (i & 3) != 2)) {
            x31.a(w64.a(), null, null, LivaColors.INSTANCE.getTextSecondary_0d7_KjU(), composerImpl, 48, 4);
        } else {
            composerImpl.V();
        }
        return hb3.a;
    }

    public static hb3 content(g40 composer, int i) {
        return contentBody(composer, i);
    }
}
