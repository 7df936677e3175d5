/*
 * Applies a settings object received at call time to one captured target through one of four
 * functions. target is an Object whose real type depends on kind: a List for 0, a
 * CategoryHeaderRow for 1, an OrderRow for 2 and a File for every other value.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.settings.ChannelSettings;
import com.galvotia.player.data.settings.SectionSettings;

import java.io.File;
import java.util.List;

import unnamed.Callback;

public final class SettingsMapper implements Callback {
    // Selects which lambda body this instance runs.
    public final int kind;
    public final Object target;

    public SettingsMapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        // The argument is cast to SectionSettings for 0 and 1, to ChannelSettings for 2 and to
        // AppSettings otherwise. A mismatch throws ClassCastException before any function runs.
        switch (this.kind) {
            case 0:
                result = CategoryManagerScreenKt$CategoryManagerScreen$5$1.remember((List) this.target, (SectionSettings) obj);
                break;
            case 1:
                result = ChannelManagerScreenKt.updateCategorySection((CategoryHeaderRow) this.target, (SectionSettings) obj);
                break;
            case 2:
                result = ChannelOrderScreenKt.updateOrderRowSettings((OrderRow) this.target, (ChannelSettings) obj);
                break;
            default:
                result = SystemSectionKt$SystemSection$epgFileLauncher$1$1$1.withEpgFileUri((File) this.target, (AppSettings) obj);
                break;
        }
        return result;
    }
}
