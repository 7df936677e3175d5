package com.galvotia.player.ui.login;

import com.galvotia.player.i18n.AppLanguage;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * One process-wide language selection shared by every caller. It starts as TURKISH.
 */
final class LoginLang {
    public static final LoginLang INSTANCE = new LoginLang();
    private static final MutableState2 currentState = StateFactory.mutableStateOf(AppLanguage.TURKISH);

    private LoginLang() {
    }

    public final AppLanguage getCurrent() {
        return (AppLanguage) currentState.getValue();
    }

    public final void setCurrent(AppLanguage appLanguage) {
        // A null language throws NullPointerException here, before the state is touched.
        appLanguage.getClass();
        currentState.setValue(appLanguage);
    }
}
