/*
 * Keeps one composable lambda instance, created once in the static initializer, and a static entry
 * point that renders UpdateCheckCard for a given AppLanguage.
 */
package com.galvotia.player.update;

import com.galvotia.player.i18n.AppLanguage;

import unnamed.FrameSpec;
import unnamed.g40;
import unnamed.hb3;
import unnamed.i30;
import unnamed.iw0;
import unnamed.m40;

public final class ComposableSingletons$SelfUpdateKt {
    public static final ComposableSingletons$SelfUpdateKt INSTANCE;
    private static iw0 _lambda$_511990355;

    static {
        INSTANCE = new ComposableSingletons$SelfUpdateKt();
        final FrameSpec frameSpec = new FrameSpec(6);
        ComposableSingletons$SelfUpdateKt._lambda$_511990355 = new i30(-511990355, frameSpec, false);
    }

    public static hb3 $updateCheckCardContent(final AppLanguage appLanguage, final g40 composer, final int changed) {
        return lambda__511990355$lambda$0(appLanguage, composer, changed);
    }

    private static final hb3 lambda__511990355$lambda$0(final AppLanguage appLanguage, final g40 composer, int changed) {
        appLanguage.getClass();
        // When bits 0x6 are clear, the language's change state is not yet known, so it is derived
        // from the ordinal: 4 if composer.d reports a change, else 2.
        if ((changed & 0x6) == 0x0) {
            changed |= (((m40) composer).d(appLanguage.ordinal()) ? 4 : 2);
        }
        // For example, changed = 0 becomes 4, and 4 & 0x13 = 0, which differs from 0x12. Changed =
        // 0x12 skips the step above, and 0x12 & 0x13 equals 0x12, so the second argument is false.
        if (((m40) composer).S(changed & 0x1, (changed & 0x13) != 0x12)) {
            SelfUpdateKt.UpdateCheckCard(appLanguage, (m40) composer, changed & 0xE);
        } else {
            ((m40) composer).V();
        }
        return hb3.a;
    }

    public final iw0 getLambda$_511990355$app() {
        return ComposableSingletons$SelfUpdateKt._lambda$_511990355;
    }
}
