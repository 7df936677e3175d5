/*
 * Receives broadcasts and acts only on the two boot actions it checks: it loads the settings, then
 * launches MainActivity if start-on-boot is on.
 */
package com.galvotia.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvotia.player.data.settings.SettingsStore;

import kotlin.jvm.internal.Intrinsics;

/**
 * Starts GalvoTia once the device has booted, if the start-on-boot setting is enabled.
 */
public final class BootReceiver extends BroadcastReceiver {
    public static final int $stable = 8;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intrinsics.areEqual(action, "android.intent.action.BOOT_COMPLETED") || Intrinsics.areEqual(action, "android.intent.action.QUICKBOOT_POWERON")) {
            SettingsStore settingsStore = SettingsStore.INSTANCE;
            // The settings are loaded through the application context before getCurrent is read.
            settingsStore.ensure(context.getApplicationContext());
            if (!settingsStore.getCurrent().getStartOnBoot()) {
                return;
            }
            Intent launchIntent = new Intent(context, (Class<?>) MainActivity.class).addFlags(268_435_456);
            // Any throwable from startActivity is swallowed, so a refused launch never crashes the
            // receiver.
            try {
                context.startActivity(launchIntent);
            } catch (Throwable th) {
                // A launch refused at boot is not fatal.
            }
        }
    }
}
