/*
 * Holds the login screen's current language in one process-wide Compose snapshot state, so
 * composables that read it recompose when it changes.
 */
package com.galvotia.player.ui.login;

import com.galvotia.player.i18n.AppLanguage;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

final class LoginLang {
    public static final LoginLang INSTANCE = new LoginLang();
    /**
     * Starts as `TURKISH`. Under structural equality, setting a value equal to the current one is
     * not treated as a change.
     */
    private static final MutableState currentState = SnapshotStateKt.mutableStateOf(AppLanguage.TURKISH, SnapshotStateKt.structuralEqualityPolicy());

    private LoginLang() {
    }

    public final AppLanguage getCurrent() {
        return (AppLanguage) currentState.getValue();
    }

    public final void setCurrent(AppLanguage appLanguage) {
        // Throws `NullPointerException` for a null language before the state is touched.
        appLanguage.getClass();
        currentState.setValue(appLanguage);
    }
}
