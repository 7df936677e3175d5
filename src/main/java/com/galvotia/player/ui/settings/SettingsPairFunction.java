/*
 * Calls one of four content functions with two captured values plus the Composer and boxed Integer
 * of a two-argument call. The field names do not fix their types. owner is a MutableState2, a
 * PlaylistAccount or an AppLanguage, and strings is AccountStrings, ManagerStrings or an OrderRow,
 * each according to kind.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.i18n.AppLanguage;

import unnamed.Composer;
import unnamed.MutableState2;
import unnamed.PageFetcher;

public final class SettingsPairFunction implements PageFetcher {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Object owner;
    public final Object strings;

    public SettingsPairFunction(Object owner, int kind, Object strings) {
        this.kind = kind;
        this.owner = owner;
        this.strings = strings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Object result;
        // In the default branch the roles flip: strings carries an OrderRow rather than a strings
        // bundle, and owner carries the AppLanguage. Any kind from 3 up lands here.
        switch (this.kind) {
            case 0:
                result = AccountsPanelKt.accountsStateContent((MutableState2) this.owner, (AccountStrings) this.strings, (Composer) obj, (Integer) obj2);
                break;
            case 1:
                result = AccountsPanelKt.playlistAccountContent((PlaylistAccount) this.owner, (AccountStrings) this.strings, (Composer) obj, (Integer) obj2);
                break;
            case 2:
                result = CategoryManagerScreenKt.categoryStateContent((MutableState2) this.owner, (ManagerStrings) this.strings, (Composer) obj, (Integer) obj2);
                break;
            default:
                result = ChannelOrderScreenKt.orderRowContent((AppLanguage) this.owner, (OrderRow) this.strings, (Composer) obj, (Integer) obj2);
                break;
        }
        return result;
    }
}
