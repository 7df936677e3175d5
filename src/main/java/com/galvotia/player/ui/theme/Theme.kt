package com.galvotia.player.ui.theme

import android.content.res.Configuration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.live.LiveNavMode

/**
 * Both fit locals default to null, so reading them outside GalvoTiaTheme yields null.
 */
val LocalFitDensity: ProvidableCompositionLocal<Density?> = staticCompositionLocalOf { null }
val LocalFitConfiguration: ProvidableCompositionLocal<Configuration?> = staticCompositionLocalOf { null }

/**
 * Root theme. It loads the saved settings and builds the color scheme. It then provides zoomed
 * density and configuration, plus "fit" variants whose zoom is capped at 1x.
 */
@Composable
fun GalvoTiaTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Runs only on first composition. All four saved settings must be loaded before the
    // colors, scale and zoom below are read.
    remember {
        LivaColors.load(context)
        TextScale.load(context)
        UiZoom.load(context)
        LiveNavMode.load(context)
    }
    val livaColors = LivaColors
    val light = livaColors.light
    val style = livaColors.style
    // The scheme is cached against the light flag and style only. Other palette values are
    // picked up only when one of those two changes.
    val colorScheme = remember(light, style) {
        // Light mode uses the library's light scheme builder. Dark mode fills the main
        // roles from the palette and the rest from the dark tokens.
        if (light) {
            lightColorScheme(
                primary = livaColors.accent, onPrimary = livaColors.onAccent,
                secondary = livaColors.accentLight, onSecondary = livaColors.onAccent,
                tertiary = livaColors.accent, background = livaColors.background,
                onBackground = livaColors.textPrimary, surface = livaColors.surface,
                onSurface = livaColors.textPrimary, surfaceVariant = livaColors.surfaceHover,
                onSurfaceVariant = livaColors.textSecondary, error = livaColors.danger, onError = Color.White,
                outline = livaColors.border, outlineVariant = livaColors.border,
            )
        } else {
            darkColorScheme(
                primary = livaColors.accent, onPrimary = livaColors.onAccent,
                secondary = livaColors.accentLight, onSecondary = livaColors.onAccent,
                tertiary = livaColors.accent, background = livaColors.background,
                onBackground = livaColors.textPrimary, surface = livaColors.surface,
                onSurface = livaColors.textPrimary, surfaceVariant = livaColors.surfaceHover,
                onSurfaceVariant = livaColors.textSecondary, error = livaColors.danger, onError = Color.White,
                outline = livaColors.border, outlineVariant = livaColors.border,
            )
        }
    }
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val value = TextScale.value
    // Zoom applies only on TV devices. Elsewhere it is 1.0, so density and configuration
    // keep their values.
    val value2 = if (isTvDevice(context)) UiZoom.value else 1.0f
    // Zoom scales density, and text scale multiplies font scale. For example, density
    // 2.0, zoom 1.2, text 1.1 and font scale 1.0 give density 2.4 and font scale 1.1.
    val density2 = remember(density, value, value2) { Density(density.density * value2, density.fontScale * value) }
    // Uses the same zoom as the density above, so the reported dp sizes shrink as
    // content grows.
    val configuration2 = remember(configuration, value2) { zoomedConfiguration(configuration, value2) }
    // The fit locals never zoom beyond 1x.
    val fitZoom = if (value2 > 1.0f) 1.0f else value2
    val density3 = remember(density, value, fitZoom) { Density(density.density * fitZoom, density.fontScale * value) }
    val configuration3 = remember(configuration, fitZoom) { zoomedConfiguration(configuration, fitZoom) }
    // These override the platform density and configuration for all themed content. The
    // fit pair is exposed separately for content that must not zoom.
    CompositionLocalProvider(
        LocalDensity provides density2,
        LocalConfiguration provides configuration2,
        LocalFitDensity provides density3,
        LocalFitConfiguration provides configuration3,
    ) {
        MaterialTheme(colorScheme = colorScheme, typography = Typography, content = content)
    }
}

/**
 * Divides the dp sizes and multiplies densityDpi by the zoom, truncating toward zero. For
 * example, 960 dp and 320 dpi at zoom 1.2 become 800 dp and 384 dpi.
 */
private fun zoomedConfiguration(configuration: Configuration, f: Float): Configuration {
    if (f == 1.0f) {
        // At 1.0 the same instance is returned and no copy is made.
        return configuration
    }
    // A copy is made so the configuration passed in is never modified.
    val configuration2 = Configuration(configuration)
    configuration2.screenWidthDp = (configuration.screenWidthDp / f).toInt()
    configuration2.screenHeightDp = (configuration.screenHeightDp / f).toInt()
    configuration2.smallestScreenWidthDp = (configuration.smallestScreenWidthDp / f).toInt()
    configuration2.densityDpi = (configuration.densityDpi * f).toInt()
    return configuration2
}
