/*
 * Keeps one lambda object, built once in the static initializer with key 802298885 and a
 * dispatcher created with 2. The getter hands out that same instance every time. invokeLambda runs
 * the body directly; the body draws nothing.
 */
package com.galvotia.player.ui.settings;

import unnamed.SingletonLambdaDispatcher;
import unnamed.g40;
import unnamed.hb3;
import unnamed.hw0;
import unnamed.i30;
import unnamed.m40;

public final class ComposableSingletons$BackupUiKt {

    public static final ComposableSingletons$BackupUiKt INSTANCE =
            new ComposableSingletons$BackupUiKt();

    private static hw0 lambda$802298885;

    static {
        SingletonLambdaDispatcher dispatcher = new SingletonLambdaDispatcher(2);
        lambda$802298885 = new i30(802298885, dispatcher, false);
    }

    public static hb3 invokeLambda(g40 composer, int changed) {
        return lambda_802298885$lambda$0(composer, changed);
    }

    // Empty content: only skips the group when nothing changed.
    private static final hb3 lambda_802298885$lambda$0(g40 composer, int changed) {
        // False only when the low two bits equal 2: changed 6 gives 6 & 3 = 2, so false, while
        // changed 3 gives true.
        boolean changedFlag = (changed & 3) != 2;
        int forceFlag = changed & 1;
        m40 impl = (m40) composer;
        if (!impl.S(forceFlag, changedFlag)) {
            impl.V();
        }
        return hb3.a;
    }

    public final hw0 getLambda$802298885$app() {
        return lambda$802298885;
    }
}
