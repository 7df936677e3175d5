/*
 * Provides ScreenSaverVeil, which fills in a default modifier when the caller omits one and
 * registers a restart that runs it again with the same arguments.
 */
package com.galvotia.player.ui.common;

import unnamed.ft1;
import unnamed.g40;
import unnamed.hb3;
import unnamed.it1;
import unnamed.m40;
import unnamed.qn1;
import unnamed.rr3;
import unnamed.ye2;

public final class ScreenSaverKt {
    public static final void ScreenSaverVeil(boolean active, it1 modifier, g40 $composer, int $changed, int $default) {
        m40 composer = (m40) $composer;
        composer.d0(-665453208);
        int forceFlag = $changed & 1;
        // The default modifier (bit 2 of $default) is applied only when composer.S returns true.
        // Otherwise V is called and the modifier passed in is kept for the restart.
        if (composer.S(forceFlag, forceFlag != 0)) {
            if (($default & 2) != 0) {
                modifier = ft1.a;
            }
        } else {
            composer.V();
        }
        it1 finalModifier = modifier;
        ye2 scope = composer.t();
        if (scope != null) {
            scope.d = new qn1(active, finalModifier, $changed, $default, 3);
        }
    }

    private static final hb3 ScreenSaverVeil$lambda$0(boolean active, it1 modifier, int $changed, int $default, g40 $composer, int force) {
        // Sets bit 0 of $changed before rr3.b; active, modifier and $default pass through
        // unchanged.
        ScreenSaverVeil(active, modifier, $composer, rr3.b($changed | 1), $default);
        return hb3.a;
    }

    public static hb3 recomposeScreenSaverVeil(boolean active, it1 modifier, int $changed, int $default, g40 $composer, int force) {
        return ScreenSaverVeil$lambda$0(active, modifier, $changed, $default, $composer, force);
    }
}
