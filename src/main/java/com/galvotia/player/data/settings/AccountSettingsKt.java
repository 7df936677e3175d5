/*
 * Reads the current AccountSettings from AccountSettingsStore.INSTANCE inside a composition,
 * calling ensure before the state is read whenever the inputs call for it.
 */
package com.galvotia.player.data.settings;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import unnamed.c94;
import unnamed.f40;
import unnamed.g40;
import unnamed.m40;
import unnamed.uj0;

/**
 * Account settings as composable state: the store is set up again whenever the
 * context or one of the arguments changes, and its state is collected.
 */
public final class AccountSettingsKt {

    public static final AccountSettings rememberAccountSettings(String url, String username, g40 composer, int changed) {
        url.getClass();
        username.getClass();
        uj0 localContext = AndroidCompositionLocals_androidKt.b;
        m40 composerImpl = (m40) composer;
        Context context = (Context) composerImpl.j(localContext);
        // The non-short-circuit | makes all three checks run; for url, changed bits 0xe equal to 4
        // count as changed without a call, while 0 gives 0^6=6 > 4 so composerImpl.f(url) decides.
        boolean invalid = composerImpl.f(context) | ((changed & 0xe ^ 6) > 4 && composerImpl.f(url) || (changed & 6) == 4)
                | ((changed & 0x70 ^ 0x30) > 32 && composerImpl.f(username) || (changed & 0x30) == 32);
        Object cached = composerImpl.P();
        // ensure runs when a check reported a change or the slot still holds f40.a; TRUE is stored
        // afterwards, so later passes with unchanged inputs skip it.
        if (invalid || cached == f40.a) {
            AccountSettingsStore.INSTANCE.ensure(context, url, username);
            cached = Boolean.TRUE;
            composerImpl.l0(cached);
        }
        ((Boolean) cached).getClass();
        return (AccountSettings) c94.a(AccountSettingsStore.INSTANCE.getState(), composerImpl).getValue();
    }

}
