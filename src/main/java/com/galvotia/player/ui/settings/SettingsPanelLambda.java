/*
 * Forwards a two-argument call to one of two functions, passing five captured values cast to the
 * types that function takes. Branch 0 reads them as AccountStrings, PlaylistAccount, tv0, Context
 * and zr0 for AccountsPanelKt.deletePlaylistDialogContent. Any other branch reads them as
 * PendingImport, AppLanguage and three ow1 for SystemSectionKt.importPreview.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.i18n.AppLanguage;

import unnamed.g40;
import unnamed.hw0;
import unnamed.ow1;
import unnamed.tv0;
import unnamed.zr0;

public final class SettingsPanelLambda implements hw0 {
    public final int branch;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * branch is the last parameter; the five values must already have the types that branch casts
     * to, or invoke throws ClassCastException.
     */
    public SettingsPanelLambda(Object first, Object second, Object third, Object fourth, Object fifth, int branch) {
        this.branch = branch;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.branch) {
            case 0:
                return AccountsPanelKt.deletePlaylistDialogContent((AccountStrings) this.first, (PlaylistAccount) this.second, (tv0) this.third, (Context) this.fourth, (zr0) this.fifth, (g40) composer, (Integer) changed);
            default:
                return SystemSectionKt.importPreview((PendingImport) this.first, (AppLanguage) this.second, (ow1) this.third, (ow1) this.fourth, (ow1) this.fifth, (g40) composer, (Integer) changed);
        }
    }
}
