/*
 * Keeps one composable lambda for the home rows in a static field, built at class load and
 * returned by the getter; content forwards a composer and its flags to contentBody.
 */
package com.galvotia.player.ui.home;

import unnamed.ZeroInsetsSpec;
import unnamed.en3;
import unnamed.ft1;
import unnamed.g40;
import unnamed.hb3;
import unnamed.hu2;
import unnamed.hw0;
import unnamed.i30;
import unnamed.m40;
import unnamed.x31;

public final class ComposableSingletons$HomeRowsKt {

    public static final ComposableSingletons$HomeRowsKt INSTANCE = new ComposableSingletons$HomeRowsKt();

    private static hw0 lambda = new i30(-1599450707, new ZeroInsetsSpec(10), false);

    public final hw0 getLambda$_1599450707$app() {
        return lambda;
    }

    /**
     * Only i & 3 == 2 passes false to S: i = 6 gives 2, while i = 7 gives 3 and passes true.
     */
    private static final hb3 contentBody(g40 composer, int i) {
        m40 composerImpl = (m40) composer;
        // Draws the muted icon unless the composer lets this group be skipped
        if (composerImpl.S(i & 1, (i & 3) != 2)) {
            x31.a(en3.a(), null, hu2.l(ft1.a, 22.0F), HomeRowsKt.getTextMuted(), composerImpl, 432, 0);
        } else {
            composerImpl.V();
        }
        return hb3.a;
    }

    public static hb3 content(g40 composer, int i) {
        return contentBody(composer, i);
    }
}
