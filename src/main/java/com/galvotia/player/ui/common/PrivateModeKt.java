/*
 * Draws a private-mode header icon button in the given language, with optional padding before and
 * after it and a small accent dot while the mode is on. PrivateModeButton_WMci_g0 reads the shared
 * PrivateMode.INSTANCE flag on every pass and gets the button label from privateModeToast. That
 * means the label and the toast come from the same two strings. togglePrivateMode flips the flag
 * and shows a short toast for the new state. After each pass the function registers a restart
 * lambda, which goes through recomposePrivateModeButton and re-enters the function with the same
 * arguments.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.galvotia.player.R;
import com.galvotia.player.i18n.AppLanguage;
import com.galvotia.player.i18n.L10nKt;
import com.galvotia.player.ui.theme.LivaColors;

import unnamed.a50;
import unnamed.ah0;
import unnamed.b40;
import unnamed.c40;
import unnamed.d41;
import unnamed.f40;
import unnamed.ft1;
import unnamed.fy0;
import unnamed.g40;
import unnamed.gl3;
import unnamed.hb3;
import unnamed.hc4;
import unnamed.hu2;
import unnamed.it1;
import unnamed.jk2;
import unnamed.m40;
import unnamed.mb4;
import unnamed.pm3;
import unnamed.qq1;
import unnamed.qr;
import unnamed.r01;
import unnamed.r62;
import unnamed.rr3;
import unnamed.rv0;
import unnamed.vd4;
import unnamed.wc2;
import unnamed.xc4;
import unnamed.xr3;
import unnamed.ye2;
import unnamed.zl4;
import unnamed.zq3;

public final class PrivateModeKt {
    /**
     * Builds a box holding, in order, the optional start padding, the icon button, the dot when
     * enabled and the optional end padding. A set bit in $default (2 for startPadding, 4 for
     * endPadding) means that padding is replaced by 0.
     */
    public static final void PrivateModeButton_WMci_g0(AppLanguage language, float startPadding, float endPadding, g40 $composer, int $changed, int $default) {
        int dirty = $changed;
        // A null language fails here with a NullPointerException, before anything is built.
        language.getClass();
        m40 composer = (m40) $composer;
        composer.d0(239719558);
        // Each argument owns a bit pair in dirty: 0x6 for language, 0x30 for startPadding and
        // 0x180 for endPadding. A pair the caller left clear is filled from the composer check,
        // with 4, 32 or 256 on true and 2, 16 or 128 on false. A defaulted padding sets its whole
        // pair.
        if (($changed & 6) == 0) {
            dirty = (composer.d(language.ordinal()) ? 4 : 2) | $changed;
        }
        int startDefault = $default & 2;
        if (startDefault != 0) {
            dirty |= 0x30;
        } else if (($changed & 0x30) == 0) {
            dirty |= composer.c(startPadding) ? 32 : 16;
        }
        int endDefault = $default & 4;
        if (endDefault != 0) {
            dirty |= 0x180;
        } else if (($changed & 0x180) == 0) {
            dirty |= composer.c(endPadding) ? 256 : 128;
        }
        // The mask 0x93 keeps bit 0 and the low bit of each pair. The second argument to S is
        // false only when bit 0 is clear and all three low bits are set, for example when the
        // checks gave 2, 16 and 128.
        if (composer.S(dirty & 1, (dirty & 0x93) != 146)) {
            if (startDefault != 0) {
                startPadding = 0.0F;
            }
            if (endDefault != 0) {
                endPadding = 0.0F;
            }
            Context context = (Context) composer.j(AndroidCompositionLocals_androidKt.b);
            // Load the stored private-mode flag once per context.
            boolean contextChanged = composer.f(context);
            Object ensured = composer.P();
            zl4 empty = f40.a;
            if (contextChanged || ensured == empty) {
                PrivateMode.INSTANCE.ensure(context);
                ensured = Boolean.TRUE;
                composer.l0(ensured);
            }
            ((Boolean) ensured).getClass();
            // Read on every pass rather than cached with ensure, so each pass uses the current
            // value of the shared flag.
            boolean enabled = PrivateMode.INSTANCE.getEnabled();
            int startCompare = ah0.b(startPadding, 0.0F);
            ft1 modifier = ft1.a;
            if (startCompare > 0) {
                r01.w(composer, -1557723412, modifier, startPadding, composer);
            } else {
                composer.b0(-1047098052);
            }
            composer.p(false);
            qq1 measurePolicy = qr.c(fy0.f, false);
            int compoundKeyHash = Long.hashCode(composer.T);
            r62 localMap = composer.l();
            it1 materialized = hc4.c(composer, modifier);
            c40.b.getClass();
            a50 factory = b40.b;
            composer.f0();
            if (composer.S) {
                composer.k(factory);
            } else {
                composer.o0();
            }
            xc4.d(composer, b40.f, measurePolicy);
            xc4.d(composer, b40.e, localMap);
            xc4.b(composer, compoundKeyHash, b40.g);
            xc4.c(composer, b40.h);
            xc4.d(composer, b40.d, materialized);
            gl3 boxScope = gl3.e;
            d41 icon = vd4.a();
            String label = privateModeToast(language, enabled);
            // The cached click handler is rebuilt when the language pair in dirty is 4, when
            // composer.h(context) is true, or when the slot is still empty. Otherwise the earlier
            // handler is reused.
            boolean invalid = (dirty & 0xe) == 4 | composer.h(context);
            Object onClick = composer.P();
            if (invalid || onClick == empty) {
                onClick = new wc2(context, language, 0);
                composer.l0(onClick);
            }
            PlayerControlsKt.HeaderIconButton(icon, label, null, null, null, null, null, 0.0F, (rv0) onClick, composer, 0, 252);
            if (enabled) {
                // Small accent dot in the top-end corner while private mode is on.
                composer.b0(1436479902);
                qr.a(pm3.b(mb4.a(hu2.l(zq3.e(boxScope.a(modifier, fy0.h), 3.0F), 9.0F), jk2.a),
                        LivaColors.INSTANCE.getAccent_0d7_KjU(), xr3.a), composer, 0);
            } else {
                composer.b0(1433522626);
            }
            composer.p(false);
            composer.p(true);
            if (ah0.b(endPadding, 0.0F) > 0) {
                r01.w(composer, -1557687187, modifier, endPadding, composer);
            } else {
                composer.b0(-1047098052);
            }
            composer.p(false);
        } else {
            composer.V();
        }
        ye2 scope = composer.t();
        if (scope != null) {
            // The restart captures the paddings after defaults were applied, so a defaulted
            // padding comes back as 0 together with the original $default bits.
            float finalStart = startPadding;
            float finalEnd = endPadding;
            scope.d = (nextComposer, force) -> recomposePrivateModeButton(language, finalStart, finalEnd, $changed, $default, (g40) nextComposer, (Integer) force);
        }
    }

    /**
     * Sets the flag to the opposite of its current value, then reads it back so the short toast
     * (Toast.LENGTH_SHORT, 0) names the state actually stored.
     */
    private static final hb3 PrivateModeButton_WMci_g0$lambda$3$lambda$2$lambda$1(Context context, AppLanguage language) {
        PrivateMode mode = PrivateMode.INSTANCE;
        mode.set(context, !mode.getEnabled());
        Toast.makeText(context, privateModeToast(language, mode.getEnabled()), 0).show();
        return hb3.a;
    }

    private static final hb3 PrivateModeButton_WMci_g0$lambda$4(AppLanguage language, float startPadding, float endPadding, int $changed, int $default,
            g40 $composer, int force) {
        // Forces bit 0 on in $changed before rr3.b and passes $default unchanged.
        PrivateModeButton_WMci_g0(language, startPadding, endPadding, $composer, rr3.b($changed | 1), $default);
        return hb3.a;
    }

    public static hb3 togglePrivateMode(Context context, AppLanguage language) {
        return PrivateModeButton_WMci_g0$lambda$3$lambda$2$lambda$1(context, language);
    }

    public static hb3 recomposePrivateModeButton(AppLanguage language, float startPadding, float endPadding, int $changed, int $default, g40 $composer, int force) {
        return PrivateModeButton_WMci_g0$lambda$4(language, startPadding, endPadding, $changed, $default, $composer, force);
    }

    /**
     * Picks R.string.private_mode_on for true and private_mode_off for false, resolved through
     * L10nKt.tr in the given language.
     */
    private static final String privateModeToast(AppLanguage language, boolean enabled) {
        return L10nKt.tr(language, enabled ? R.string.private_mode_on : R.string.private_mode_off);
    }

}
