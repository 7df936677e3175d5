/*
 * Builds the app's Compose theme: on first composition it loads the stored color, text-scale, zoom
 * and live-nav settings from the Context, then turns the current LivaColors state into a light or
 * dark color set and wraps the content in MaterialTheme. It also derives a Density and
 * Configuration from the ambient ones, scaling density by UiZoom on TV devices and font scale by
 * TextScale, and provides them in place of the originals. A second pair, the fit locals, gets the
 * same derivation with the zoom capped at 1, so readers of those locals see no enlargement above
 * 1x. Each derived value is remembered and rebuilt only when its inputs change. restartTheme and
 * themeContent are the restart and content callbacks of GalvoTiaTheme.
 */
package com.galvotia.player.ui.theme;

import android.content.Context;
import android.content.res.Configuration;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import com.galvotia.player.ui.common.DeviceModeKt;
import com.galvotia.player.ui.live.LiveNavMode;

import unnamed.BitMaskUtils;
import unnamed.ColorFactory;
import unnamed.ColorValue;
import unnamed.ComposableLambdas;
import unnamed.Composer;
import unnamed.CompositionLocalKey;
import unnamed.CompositionLocals;
import unnamed.ComposerImpl;
import unnamed.DarkColorTokens;
import unnamed.Density2;
import unnamed.DensityImpl;
import unnamed.EmptyComposerMarker;
import unnamed.EmptyComposerSlot;
import unnamed.LocalDensityKey;
import unnamed.MaterialThemeKt;
import unnamed.PageFetcher;
import unnamed.ProvidableCompositionLocal;
import unnamed.ProvidedValue;
import unnamed.RecomposeScope;
import unnamed.ThemeColors;
import unnamed.UnitValue;

public final class ThemeKt {
    /**
     * Both fit locals default to null, so reading them outside GalvoTiaTheme yields null.
     */
    private static final ProvidableCompositionLocal LocalFitDensity = new CompositionLocalKey(() -> defaultFitDensity(), 0);
    private static final ProvidableCompositionLocal LocalFitConfiguration = new CompositionLocalKey(() -> defaultFitConfiguration(), 0);

    public static final void GalvoTiaTheme(final PageFetcher pageFetcher, Composer composer, final int i) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-1876980372);
        // When bits 1–2 of the incoming flags are clear, the caller gave no change info for
        // pageFetcher, so it is computed here: 4 if the instance changed since the last
        // composition, otherwise 2.
        int i2 = (i & 6) == 0 ? i | (composerImpl.changedInstance(pageFetcher) ? 4 : 2) : i;
        // The body runs unless the flags mark the parameter as unchanged, in which case the whole
        // group is skipped and the previous output is kept.
        if (composerImpl.shouldExecute(i2 & 1, (i2 & 3) != 2)) {
            final Context context = (Context) composerImpl.consume(AndroidCompositionLocals_androidKt.b);
            // The first remembered slot only marks that the settings were loaded. While the slot
            // is empty, the four singletons load once from the Context and the Unit marker is
            // stored. Later recompositions skip the loading, and the reads of LivaColors below
            // depend on it having run first.
            Object nextSlot = composerImpl.rememberedValue();
            EmptyComposerSlot empty = EmptyComposerMarker.Empty;
            if (nextSlot == empty) {
                LivaColors.INSTANCE.load(context);
                TextScale.INSTANCE.load(context);
                UiZoom.INSTANCE.load(context);
                LiveNavMode.INSTANCE.load(context);
                composerImpl.updateRememberedValue(UnitValue.INSTANCE);
            }
            LivaColors livaColors = LivaColors.INSTANCE;
            boolean light = livaColors.getLight();
            ThemeStyle style = livaColors.getStyle();
            // A plain | is used rather than || so both changed calls always run. Each call
            // advances the composer's slot position, and skipping one would misalign later slots.
            boolean changed = composerImpl.changedBoolean(light) | composerImpl.changedInt(style.ordinal());
            Object nextSlot2 = composerImpl.rememberedValue();
            if (changed || nextSlot2 == empty) {
                // The light branch maps LivaColors onto a subset of roles through
                // lightColorScheme. The dark branch builds ThemeColors directly, filling every
                // role LivaColors has no value for from DarkColorTokens. In both branches accent
                // and border fill more than one role each.
                if (light) {
                    nextSlot2 = ColorFactory.lightColorScheme(livaColors.getAccent_0d7_KjU(), livaColors.getOnAccent_0d7_KjU(), livaColors.getAccentLight_0d7_KjU(), livaColors.getOnAccent_0d7_KjU(), livaColors.getAccent_0d7_KjU(), livaColors.getBackground_0d7_KjU(), livaColors.getTextPrimary_0d7_KjU(), livaColors.getSurface_0d7_KjU(), livaColors.getTextPrimary_0d7_KjU(), livaColors.getSurfaceHover_0d7_KjU(), livaColors.getTextSecondary_0d7_KjU(), livaColors.getDanger_0d7_KjU(), ColorValue.OnError, livaColors.getBorder_0d7_KjU(), livaColors.getBorder_0d7_KjU(), -214426212);
                } else {
                    long accent = livaColors.getAccent_0d7_KjU();
                    long onAccent = livaColors.getOnAccent_0d7_KjU();
                    long accentLight = livaColors.getAccentLight_0d7_KjU();
                    long onAccent2 = livaColors.getOnAccent_0d7_KjU();
                    long accent2 = livaColors.getAccent_0d7_KjU();
                    long background = livaColors.getBackground_0d7_KjU();
                    long textPrimary = livaColors.getTextPrimary_0d7_KjU();
                    long surface = livaColors.getSurface_0d7_KjU();
                    long textPrimary2 = livaColors.getTextPrimary_0d7_KjU();
                    long surfaceHover = livaColors.getSurfaceHover_0d7_KjU();
                    long textSecondary = livaColors.getTextSecondary_0d7_KjU();
                    long border = livaColors.getBorder_0d7_KjU();
                    long border2 = livaColors.getBorder_0d7_KjU();
                    long danger = livaColors.getDanger_0d7_KjU();
                    nextSlot2 = new ThemeColors(accent, onAccent, DarkColorTokens.PrimaryContainer, DarkColorTokens.OnPrimaryContainer, DarkColorTokens.InversePrimary, accentLight, onAccent2, DarkColorTokens.SecondaryContainer, DarkColorTokens.OnSecondaryContainer, accent2, DarkColorTokens.OnTertiary, DarkColorTokens.TertiaryContainer, DarkColorTokens.OnTertiaryContainer, background, textPrimary, surface, textPrimary2, surfaceHover, textSecondary, accent, DarkColorTokens.InverseSurface, DarkColorTokens.InverseOnSurface, danger, ColorValue.OnError, DarkColorTokens.ErrorContainer, DarkColorTokens.OnErrorContainer, border, border2, DarkColorTokens.Scrim, DarkColorTokens.SurfaceBright, DarkColorTokens.SurfaceContainer, DarkColorTokens.SurfaceContainerHigh, DarkColorTokens.SurfaceContainerHighest, DarkColorTokens.SurfaceContainerLow, DarkColorTokens.SurfaceContainerLowest, DarkColorTokens.SurfaceDim, DarkColorTokens.PrimaryFixed, DarkColorTokens.PrimaryFixedDim, DarkColorTokens.OnPrimaryFixed, DarkColorTokens.OnPrimaryFixedVariant, DarkColorTokens.SecondaryFixed, DarkColorTokens.SecondaryFixedDim, DarkColorTokens.OnSecondaryFixed, DarkColorTokens.OnSecondaryFixedVariant, DarkColorTokens.TertiaryFixed, DarkColorTokens.TertiaryFixedDim, DarkColorTokens.OnTertiaryFixed, DarkColorTokens.OnTertiaryFixedVariant);
                }
                composerImpl.updateRememberedValue(nextSlot2);
            }
            final ThemeColors themeColors = (ThemeColors) nextSlot2;
            CompositionLocalKey localDensity = LocalDensityKey.LocalDensity;
            Density2 density = (Density2) composerImpl.consume(localDensity);
            CompositionLocalKey localConfiguration = AndroidCompositionLocals_androidKt.a;
            Configuration configuration = (Configuration) composerImpl.consume(localConfiguration);
            final float value = TextScale.INSTANCE.getValue();
            // Zoom applies only on TV devices. Elsewhere it stays 1.0, so density is unchanged and
            // zoomedConfiguration returns the ambient Configuration as is.
            final float value2 = DeviceModeKt.isTvDevice(context) ? UiZoom.INSTANCE.getValue() : 1.0f;
            boolean changed2 = composerImpl.changed(density) | composerImpl.changedFloat(value) | composerImpl.changedFloat(value2);
            Object nextSlot3 = composerImpl.rememberedValue();
            if (changed2 || nextSlot3 == empty) {
                // Only density follows the zoom, and only fontScale follows the text scale.
                // Example: density 2.0, zoom 1.5, fontScale 1.0 and text scale 1.2 give density
                // 3.0 and fontScale 1.2.
                nextSlot3 = new DensityImpl(density.getDensity() * value2, density.getFontScale() * value);
                composerImpl.updateRememberedValue(nextSlot3);
            }
            final Density2 density2 = (Density2) nextSlot3;
            // Kept in step with density2 so that the screen size in dp matches the zoomed density:
            // a larger density leaves fewer dp across the same pixels.
            boolean changed3 = composerImpl.changed(configuration) | composerImpl.changedFloat(value2);
            Object nextSlot4 = composerImpl.rememberedValue();
            if (changed3 || nextSlot4 == empty) {
                nextSlot4 = zoomedConfiguration(configuration, value2);
                composerImpl.updateRememberedValue(nextSlot4);
            }
            final Configuration configuration2 = (Configuration) nextSlot4;
            // The fit locals never zoom beyond 1x.
            final float fitZoom = value2 > 1.0f ? 1.0f : value2;
            boolean changed4 = composerImpl.changed(density) | composerImpl.changedFloat(value) | composerImpl.changedFloat(fitZoom);
            Object nextSlot5 = composerImpl.rememberedValue();
            if (changed4 || nextSlot5 == empty) {
                nextSlot5 = new DensityImpl(density.getDensity() * fitZoom, density.getFontScale() * value);
                composerImpl.updateRememberedValue(nextSlot5);
            }
            final Density2 density3 = (Density2) nextSlot5;
            boolean changed5 = composerImpl.changed(configuration) | composerImpl.changedFloat(fitZoom);
            Object nextSlot6 = composerImpl.rememberedValue();
            if (changed5 || nextSlot6 == empty) {
                nextSlot6 = zoomedConfiguration(configuration, fitZoom);
                composerImpl.updateRememberedValue(nextSlot6);
            }
            final Configuration configuration3 = (Configuration) nextSlot6;
            // The standard density and configuration locals are overridden with the fully zoomed
            // values for everything inside the theme, while the fit locals carry the capped ones
            // alongside.
            ProvidedValue[] providedValues = new ProvidedValue[4];
            providedValues[0] = localDensity.provides(density2);
            providedValues[1] = localConfiguration.provides(configuration2);
            providedValues[2] = LocalFitDensity.provides(density3);
            providedValues[3] = LocalFitConfiguration.provides(configuration3);
            // The content lambda is remembered by the composer and calls themeContent, which
            // receives the colors computed in this pass.
            CompositionLocals.provide(providedValues, ComposableLambdas.rememberComposableLambda(1607148076, (composer2, flags) -> themeContent(themeColors, pageFetcher, (Composer) composer2, ((Number) flags).intValue()), composerImpl), composerImpl, 56);
        } else {
            composerImpl.skipToGroupEnd();
        }
        // When a restart scope exists, it is given a block that re-invokes GalvoTiaTheme with the
        // same pageFetcher and flags, so this function can recompose on its own.
        RecomposeScope scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = (composer2, flags) -> restartTheme(pageFetcher, i, (Composer) composer2, ((Number) flags).intValue());
        }
    }

    /**
     * Follows the same run-or-skip rule as GalvoTiaTheme, then hands the colors, the app
     * typography and pageFetcher, as the content, to MaterialTheme. The shapes argument is passed
     * as null.
     */
    private static UnitValue themeContent(ThemeColors themeColors, PageFetcher pageFetcher, Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(changed & 1, (changed & 3) != 2)) {
            MaterialThemeKt.MaterialTheme(themeColors, null, TypeKt.getTypography(), pageFetcher, composerImpl, 384);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    private static UnitValue restartTheme(PageFetcher pageFetcher, int changed, Composer composer, int flags) {
        // Sets the low bit of the original flags before passing them through
        // BitMaskUtils.updateChangedFlags, rather than using the flags argument of this callback.
        GalvoTiaTheme(pageFetcher, composer, BitMaskUtils.updateChangedFlags(changed | 1));
        return UnitValue.INSTANCE;
    }

    // Default when no theme provides a value.
    private static Configuration defaultFitConfiguration() {
        return null;
    }

    // Default when no theme provides a value.
    private static Density2 defaultFitDensity() {
        return null;
    }

    /**
     * A factor of exactly 1 returns the same instance, so unzoomed devices share the ambient
     * Configuration. Otherwise the copy divides the three dp sizes by f and multiplies densityDpi
     * by it, truncating each result toward zero. Example: with f 1.5, screenWidthDp 960 becomes
     * 640 and densityDpi 320 becomes 480.
     */
    private static final Configuration zoomedConfiguration(Configuration configuration, float f) {
        if (f == 1.0f) {
            return configuration;
        }
        Configuration configuration2 = new Configuration(configuration);
        configuration2.screenWidthDp = (int) (configuration.screenWidthDp / f);
        configuration2.screenHeightDp = (int) (configuration.screenHeightDp / f);
        configuration2.smallestScreenWidthDp = (int) (configuration.smallestScreenWidthDp / f);
        configuration2.densityDpi = (int) (configuration.densityDpi * f);
        return configuration2;
    }

    /**
     * Gives other files access to the density local with the zoom capped at 1. Outside
     * GalvoTiaTheme it yields null.
     */
    public static final ProvidableCompositionLocal getLocalFitDensity() {
        return LocalFitDensity;
    }

    /**
     * Configuration counterpart of getLocalFitDensity, holding dp sizes zoomed by at most 1x.
     */
    public static final ProvidableCompositionLocal getLocalFitConfiguration() {
        return LocalFitConfiguration;
    }
}
