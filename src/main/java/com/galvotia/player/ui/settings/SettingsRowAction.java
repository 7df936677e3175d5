/*
 * Runs one of three stats functions on SettingsScreenKt$SettingsScreen$6$1$1 with a captured
 * Context and three strings: branch 0 calls liveStats, 1 calls vodStats, and any other value calls
 * seriesStats.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;

import unnamed.rv0;

public final class SettingsRowAction implements rv0 {
    public final int branch;
    public final Context context;
    public final String firstText;
    public final String function;
    public final String thirdText;

    public SettingsRowAction(Context context, String firstText, String secondText, String thirdText, int branch) {
        this.branch = branch;
        this.context = context;
        this.firstText = firstText;
        // The second string is kept in the field named function and passed as the third argument,
        // between firstText and thirdText.
        this.function = secondText;
        this.thirdText = thirdText;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            case 0:
                return SettingsScreenKt$SettingsScreen$6$1$1.liveStats(this.context, this.firstText, this.function, this.thirdText);
            case 1:
                return SettingsScreenKt$SettingsScreen$6$1$1.vodStats(this.context, this.firstText, this.function, this.thirdText);
            default:
                return SettingsScreenKt$SettingsScreen$6$1$1.seriesStats(this.context, this.firstText, this.function, this.thirdText);
        }
    }
}
