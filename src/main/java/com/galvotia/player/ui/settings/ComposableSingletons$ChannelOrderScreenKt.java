/*
 * Keeps one lambda object keyed -1444645347, built once with a dispatcher created with 6, and
 * returns the same instance from its getter. The field and method names spell the negative key
 * with a leading underscore. The body draws nothing and calls V on the composer only when S
 * returns false.
 */
package com.galvotia.player.ui.settings;

import unnamed.SingletonLambdaDispatcher;
import unnamed.g40;
import unnamed.hb3;
import unnamed.hw0;
import unnamed.i30;
import unnamed.m40;

public final class ComposableSingletons$ChannelOrderScreenKt {

    public static final ComposableSingletons$ChannelOrderScreenKt INSTANCE =
            new ComposableSingletons$ChannelOrderScreenKt();

    private static hw0 _lambda$_1444645347;

    static {
        SingletonLambdaDispatcher dispatcher = new SingletonLambdaDispatcher(6);
        _lambda$_1444645347 = new i30(-1444645347, dispatcher, false);
    }

    public static hb3 invokeLambda(g40 composer, int changed) {
        return lambda__1444645347$lambda$0(composer, changed);
    }

    // Empty content: only skips the group when nothing changed.
    private static final hb3 lambda__1444645347$lambda$0(g40 composer, int changed) {
        // changed 2 makes this false because 2 & 3 = 2; changed 1 makes it true.
        boolean changedFlag = (changed & 3) != 2;
        int forceFlag = changed & 1;
        m40 impl = (m40) composer;
        if (!impl.S(forceFlag, changedFlag)) {
            impl.V();
        }
        return hb3.a;
    }

    public final hw0 getLambda$_1444645347$app() {
        return _lambda$_1444645347;
    }
}
