/*
 * Keeps three untyped values and, on invoke, passes them in order to one of three functions in
 * BackupUiKt, ChannelManagerScreenKt and SettingsScreenKt.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.Action0;
import unnamed.MutableState2;

public final class MultiArgRunnable implements Action0 {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiArgRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        Object result;
        // Kind 0 expects an Action0, a FoundBackup and a Context; 1 expects a CategoryHeaderRow
        // and two states; any other value expects a SettingsSection and two states. A value of the
        // wrong type fails its cast only here, at invoke time, not at construction.
        switch (this.kind) {
            case 0:
                result = BackupUiKt.foundBackupAction((Action0) this.first, (FoundBackup) this.second, (Context) this.third);
                break;
            case 1:
                result = ChannelManagerScreenKt.categoryHeaderStatesAction((CategoryHeaderRow) this.first, (MutableState2) this.second, (MutableState2) this.third);
                break;
            default:
                result = SettingsScreenKt.settingsSectionAction((SettingsSection) this.first, (MutableState2) this.second, (MutableState2) this.third);
                break;
        }
        return result;
    }
}
