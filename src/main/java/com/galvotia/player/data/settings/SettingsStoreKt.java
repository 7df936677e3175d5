/*
 * Connects the settings store to Compose and keeps subtitle sizes within bounds.
 * rememberAppSettings reads the local Android context and has SettingsStore.INSTANCE ensure itself
 * for that context. It then collects the store's state and returns the current AppSettings.
 * clampSubtitleSize and subtitleSizeFromScale turn a raw size or a scale factor into an even size
 * from 12 to 36.
 */
package com.galvotia.player.data.settings;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.EmptyComposerSlot;
import unnamed.MutableState;
import unnamed.Ranges;
import unnamed.StateCollector;

public final class SettingsStoreKt {

    public static final AppSettings rememberAppSettings(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        Context context = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        boolean contextChanged = composerImpl.changed(context);
        Object remembered = composerImpl.rememberedValue();
        // ensure runs on the first composition, while the slot is still empty, and again whenever
        // a different context instance arrives. The remembered TRUE only marks that this has
        // happened.
        if (contextChanged || remembered == EmptyComposerSlot.INSTANCE) {
            SettingsStore store = SettingsStore.INSTANCE;
            store.ensure(context);
            remembered = Boolean.TRUE;
            composerImpl.updateRememberedValue(remembered);
        }

        ((Boolean) remembered).booleanValue();
        // Collecting the state subscribes this composition, so a new AppSettings value recomposes
        // the caller.
        return appSettingsOf(StateCollector.collectAsState(SettingsStore.INSTANCE.getState(), composerImpl));
    }

    private static final AppSettings appSettingsOf(MutableState state) {
        return (AppSettings) state.getValue();
    }

    public static final int clampSubtitleSize(int size) {
        // Odd sizes are rounded up to the next even size.
        int even = size;
        if (size % 2 != 0) {
            even = size + 1;
        }

        // Example: 13 becomes 14. 37 becomes 38 and then clamps to 36. 5 becomes 6 and then rises
        // to 12.
        return Ranges.coerceIntIn(even, 12, 36);
    }

    public static final int subtitleSizeFromScale(float scale) {
        // The scale is clamped to 0.5..2.5 first, so the product stays within 9..45 before the
        // final clamp. Example: 1.25 gives 22.5, which rounds to 23 and then becomes the even size
        // 24.
        return clampSubtitleSize(Math.round(18.0F * Ranges.coerceFloatIn(scale, 0.5F, 2.5F)));
    }
}
