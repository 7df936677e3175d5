/*
 * Captures everything the login screen needs and, when invoked with a composer and a change mask,
 * forwards it all to one of two composable functions. Id 0 calls `LoginScreenContent`, and any
 * other id calls `xtreamLoginSlot$lambda$15`. Both calls get the same nineteen captured values in
 * the same order, followed by the composer and the unboxed mask. The ten `MutableState2` holders
 * are shared by reference, so state written by either function is seen by later invocations.
 */
package com.galvotia.player.ui.login;

import android.content.Context;

import com.galvotia.player.i18n.AppLanguage;

import java.time.format.DateTimeFormatter;

import unnamed.Action0;
import unnamed.Callback;
import unnamed.Callback2;
import unnamed.LoginInfo;
import unnamed.MutableState2;
import unnamed.UiComposer;

public final class LoginScreenInvoker implements Callback2 {
    public final int $id;
    public final Context $context;
    public final MutableState2 $error;
    public final MutableState2 $focus;
    public final LoginInfo $loginInfo;
    public final Action0 $onDismiss;
    public final Action0 $onLogin;
    public final Callback $onLogout;
    public final MutableState2 $password;
    public final MutableState2 $query;
    public final AppStrings $s;
    public final MutableState2 $selected;
    public final MutableState2 $server;
    public final MutableState2 $showDialog;
    public final MutableState2 $signingIn;
    public final MutableState2 $username;
    public final MutableState2 $visible;
    public final AppLanguage $currentLanguage;
    public final DateTimeFormatter $dateFormatter;
    public final DateTimeFormatter $timeFormatter;

    /**
     * The order here differs from the field declarations. `$id` comes last. The first
     * `DateTimeFormatter` is stored in `$timeFormatter` and the second in `$dateFormatter`. The
     * ten states go in the order username, password, server, showDialog, signingIn, error,
     * selected, focus, visible, query.
     */
    public LoginScreenInvoker(Context context, Action0 action0, AppStrings appStrings, LoginInfo loginInfo, DateTimeFormatter dateTimeFormatter, DateTimeFormatter dateTimeFormatter2, AppLanguage appLanguage, Action0 action02, Callback callback, MutableState2 mutableState2, MutableState2 mutableState22, MutableState2 mutableState23, MutableState2 mutableState24, MutableState2 mutableState25, MutableState2 mutableState26, MutableState2 mutableState27, MutableState2 mutableState28, MutableState2 mutableState29, MutableState2 mutableState210, int i) {
        this.$id = i;
        this.$context = context;
        this.$onLogin = action0;
        this.$s = appStrings;
        this.$loginInfo = loginInfo;
        this.$timeFormatter = dateTimeFormatter;
        this.$dateFormatter = dateTimeFormatter2;
        this.$currentLanguage = appLanguage;
        this.$onDismiss = action02;
        this.$onLogout = callback;
        this.$username = mutableState2;
        this.$password = mutableState22;
        this.$server = mutableState23;
        this.$showDialog = mutableState24;
        this.$signingIn = mutableState25;
        this.$error = mutableState26;
        this.$selected = mutableState27;
        this.$focus = mutableState28;
        this.$visible = mutableState29;
        this.$query = mutableState210;
    }

    @Override
    public final Object invoke(Object composer, Object i) {
        switch (this.$id) {
            case 0:
                UiComposer $composer = (UiComposer) composer;
                // Unboxing throws `NullPointerException` if the second argument is null, and a
                // non-`Integer` argument throws `ClassCastException`.
                int $changed = ((Integer) i).intValue();
                // `$timeFormatter` is passed before `$dateFormatter`, matching the order in which
                // the constructor received them.
                return LoginScreenKt.LoginScreenContent(this.$context, this.$onLogin, this.$s, this.$loginInfo, this.$timeFormatter, this.$dateFormatter, this.$currentLanguage, this.$onDismiss, this.$onLogout, this.$username, this.$password, this.$server, this.$showDialog, this.$signingIn, this.$error, this.$selected, this.$focus, this.$visible, this.$query, $composer, $changed);
            default:
                UiComposer $composer2 = (UiComposer) composer;
                int $changed2 = ((Integer) i).intValue();
                return LoginScreenKt.xtreamLoginSlot$lambda$15(this.$context, this.$onLogin, this.$s, this.$loginInfo, this.$timeFormatter, this.$dateFormatter, this.$currentLanguage, this.$onDismiss, this.$onLogout, this.$username, this.$password, this.$server, this.$showDialog, this.$signingIn, this.$error, this.$selected, this.$focus, this.$visible, this.$query, $composer2, $changed2);
        }
    }
}
