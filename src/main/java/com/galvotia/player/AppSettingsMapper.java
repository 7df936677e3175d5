/*
 * Callback that casts its argument to AppSettings and returns the result of
 * MainActivity$onCreate$5$1$1$2$26$1.copySettings on it.
 */
package com.galvotia.player;

import com.galvotia.player.data.settings.AppSettings;

import unnamed.Callback;

public final class AppSettingsMapper implements Callback {
    @Override
    public final Object invoke(Object obj) {
        return MainActivity$onCreate$5$1$1$2$26$1.copySettings((AppSettings) obj);
    }
}
