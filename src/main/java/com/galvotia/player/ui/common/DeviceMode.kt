/*
 * Answers layout questions for composables from the display-mode setting: forced modes give fixed
 * answers, and AUTO checks TV detection and the smallest screen width. TV detection runs once and
 * is cached in detectedTv, and the button sizes follow isCompactDevice.
 */
package com.galvotia.player.ui.common

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBarsIgnoringVisibility
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvotia.player.data.settings.DisplayModeOverride
import com.galvotia.player.data.settings.SettingsStore

// Resolves the effective layout from the user's display-mode override (phone, tablet, TV),
// or from device detection in auto mode.

val LocalTvFullSize: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Null until the first AUTO query of isTvDevice; only that path sets it, and once it is set
 * detection is not repeated.
 */
@Volatile
private var detectedTv: Boolean? = null

private fun detectTv(context: Context): Boolean {
    val manager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    // A missing UiModeManager leaves only the leanback feature check.
    return manager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
        context.packageManager.hasSystemFeature("android.software.leanback")
}

@Composable
fun isCompactDevice(): Boolean {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    return when (SettingsStore.current.displayMode) {
        // LocalTvFullSize defaults to false, so TV layouts count as compact unless a caller
        // provides true.
        DisplayModeOverride.TV -> !LocalTvFullSize.current
        DisplayModeOverride.TABLET -> false
        DisplayModeOverride.PHONE -> true
        DisplayModeOverride.AUTO ->
            if (isTvDevice(context)) {
                !LocalTvFullSize.current
            } else {
                // The split is at 600dp: a smallest width of 411 counts as compact, and 800 does
                // not.
                configuration.smallestScreenWidthDp < 600
            }
    }
}

@Composable
fun isPhoneLayout(): Boolean {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    return when (SettingsStore.current.displayMode) {
        DisplayModeOverride.TV, DisplayModeOverride.TABLET -> false
        DisplayModeOverride.PHONE -> true
        // Unlike isCompactDevice, this never treats a TV as a phone layout, whatever
        // LocalTvFullSize holds.
        DisplayModeOverride.AUTO -> !isTvDevice(context) && configuration.smallestScreenWidthDp < 600
    }
}

fun isTvDevice(context: Context): Boolean = when (SettingsStore.current.displayMode) {
    DisplayModeOverride.TV -> true
    DisplayModeOverride.TABLET, DisplayModeOverride.PHONE -> false
    // The elvis operator stores the first detection result, and all later AUTO calls reuse it.
    DisplayModeOverride.AUTO -> detectedTv ?: detectTv(context).also { detectedTv = it }
}

/**
 * [isTvDevice] in the receiver forms some callers use.
 */
@JvmName("isTvDeviceOf")
fun Context.isTvDevice(): Boolean = isTvDevice(this)

val Context.isTvDevice: Boolean
    @JvmName("getIsTvDevice") get() = isTvDevice(this)

/**
 * Gives 34dp on compact layouts and 43dp otherwise; livaButtonIconSize uses the same switch with
 * 16dp and 19dp.
 */
@Composable
fun livaButtonSize(): Dp =
    if (isCompactDevice()) 34.dp else 43.dp

@Composable
fun livaButtonIconSize(): Dp =
    if (isCompactDevice()) 16.dp else 19.dp

/**
 * Pads by the system bar insets as if the bars were shown, so the layout does not jump when the
 * bars hide.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun stableInsets(): Modifier =
    Modifier.windowInsetsPadding(WindowInsets.systemBarsIgnoringVisibility)
