/*
 * Composable pieces for player overlays. BrightnessIndicator and VolumeIndicator turn their input
 * into a 0..1 fraction and draw it through LevelRow as a pill track and a percent label.
 * HeaderIconButton and OverlayControlButton each keep their own focused flag from onFocusChanged,
 * and that flag picks the fill, border and tint. Both buttons send OK keys through okClick as well
 * as handling clicks. rememberBrightnessController finds the hosting Activity once per context and
 * ties a BrightnessController to the composition through a DisposableEffect.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.theme.LivaColors

// Kotlin form of the composables that PlayerControlsKt.java holds in decompiled form.

private val overlayBorder: Color get() = LivaColors.accent.copy(alpha = 0.35f)
/**
 * Each of these is a getter, not a stored value, so every read goes to LivaColors at that moment
 * and nothing is cached in this file.
 */
private val overlayFill: Color get() = LivaColors.surface
private val overlayFocusFill: Color get() = LivaColors.focusedFill
private val overlayOrange: Color get() = LivaColors.accent
private val overlayOrangeLight: Color get() = LivaColors.accentLight
/**
 * The shared background of both indicator panels.
 */
private val overlayPanel: Color get() = LivaColors.panelVeil
private val overlayText: Color get() = LivaColors.textPrimary
private val overlayTextOnAccent: Color get() = LivaColors.onAccent
/**
 * The colour of the unfilled part of the LevelRow track.
 */
private val overlayTrack: Color get() = LivaColors.border

/** Brightness panel; [brightness] is clamped to 0..1. */
@Composable
fun BrightnessIndicator(brightness: Float, modifier: Modifier = Modifier) {
    // For example, 1.4 draws a full track labelled 100%, and -0.2 draws an empty track labelled
    // 0%.
    val fraction = brightness.coerceIn(0f, 1f)
    // The panel takes 42% of the width it is given, and both indicators use the same shape and
    // colour so they look alike.
    Surface(modifier.fillMaxWidth(0.42f), shape = RoundedCornerShape(22.dp), color = overlayPanel) {
        LevelRow(Icons.Filled.BrightnessMedium, fraction)
    }
}

/** Volume panel; the level is forced to 0 when muted or when [maxVolume] is not positive. */
@Composable
fun VolumeIndicator(volume: Int, maxVolume: Int, muted: Boolean, modifier: Modifier = Modifier) {
    // The float division gives the fraction. For example, volume 7 of 15 gives about 0.467 and a
    // label of 46%, and 20 of 15 is clamped to 1. Checking maxVolume first keeps a zero or
    // negative maximum out of the division.
    val level = if (!muted && maxVolume > 0) (volume.toFloat() / maxVolume).coerceIn(0f, 1f) else 0f
    // Same panel size, shape and colour as BrightnessIndicator.
    Surface(modifier.fillMaxWidth(0.42f), shape = RoundedCornerShape(22.dp), color = overlayPanel) {
        // The icon choice uses muted and the raw volume, not level.
        LevelRow(if (!muted && volume != 0) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff, level)
    }
}

// Icon, track with its filled part, and a percent label that truncates (0.999 shows "99%").
@Composable
private fun LevelRow(icon: ImageVector, fraction: Float) {
    // Order within the row: icon, gap, track, gap, percent label.
    Row(Modifier.padding(horizontal = 16.dp, vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(20.dp), tint = overlayOrangeLight)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the track all the width the icon, spacers and label leave over, and
        // RoundedCornerShape(50) rounds its ends into a pill.
        Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(50)).background(overlayTrack)) {
            // The filled part takes that fraction of the track's width. 0.5 fills half, and 0
            // draws nothing.
            Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().clip(RoundedCornerShape(50)).background(overlayOrange))
        }
        Spacer(Modifier.width(12.dp))
        Text("${(fraction * 100f).toInt()}%", color = overlayText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Square header icon button with explicit D-pad neighbours; OK clicks on key up. */
@Composable
fun HeaderIconButton(
    icon: ImageVector,
    contentDescription: String?,
    focusRequester: FocusRequester? = null,
    left: FocusRequester? = null,
    right: FocusRequester? = null,
    up: FocusRequester? = null,
    down: FocusRequester? = null,
    iconScale: Float = 1f,
    onClick: () -> Unit,
) {
    // Remembered for each call site and updated only by onFocusChanged. It drives the background,
    // border and icon tint below.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // clip comes before background and border so the fill and outline follow the rounded shape.
    Box(
        Modifier
            .size(livaButtonSize())
            .clip(shape)
            .background(if (focused) LivaColors.focusedFill else LivaColors.surface)
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.accentLight else LivaColors.border, shape)
            .onFocusChanged { focused = it.isFocused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Only the directions that were passed are overridden. A null neighbour leaves the
                // default D-pad focus search in place.
                if (left != null) this.left = left
                if (right != null) this.right = right
                if (up != null) this.up = up
                if (down != null) this.down = down
            }
            .onKeyEvent { okClick(it.nativeKeyEvent, onClick) }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon size is multiplied by iconScale. For example, 0.8 on a 24 dp icon gives 19.2
        // dp.
        Icon(
            icon, contentDescription, Modifier.size(livaButtonIconSize() * iconScale),
            tint = if (focused) LivaColors.accentLight else LivaColors.accent,
        )
    }
}

/** Round overlay button; selected wins over focus for the fill. */
@Composable
fun OverlayControlButton(
    icon: ImageVector,
    contentDescription: String?,
    selected: Boolean = false,
    focusRequester: FocusRequester? = null,
    buttonSize: Dp? = null,
    iconSize: Dp? = null,
    showBorder: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The same local focus flag as in HeaderIconButton, set only by onFocusChanged.
    var focused by remember { mutableStateOf(false) }
    // Border: 0 dp when showBorder is false, 1 dp when idle, and 2 dp when focused or selected,
    // with the light accent in the last case.
    Box(
        modifier
            .size(buttonSize ?: livaButtonSize())
            .clip(CircleShape)
            .background(if (selected) overlayOrange else if (focused) overlayFocusFill else overlayFill)
            .border(
                if (!showBorder) 0.dp else if (!focused && !selected) 1.dp else 2.dp,
                if (focused || selected) overlayOrangeLight else overlayBorder,
                CircleShape,
            )
            .onFocusChanged { focused = it.isFocused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onKeyEvent { okClick(it.nativeKeyEvent, onClick) }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Tint priority matches the fill, selected before focused. A selected button uses the
        // on-accent colour so the icon stands out against the accent fill.
        Icon(
            icon, contentDescription, Modifier.size(iconSize ?: livaButtonIconSize()),
            tint = if (selected) overlayTextOnAccent else if (focused) overlayOrangeLight else overlayOrange,
        )
    }
}

// D-pad centre, Enter and numpad Enter click on key up; the key down is consumed too, so each
// press clicks once.
private fun okClick(event: KeyEvent, onClick: () -> Unit): Boolean {
    // Reads the platform KeyEvent that the Compose event wraps.
    val keyCode = event.keyCode
    // Returning false for every other key leaves arrows and Back to normal focus and navigation
    // handling.
    if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
        return false
    }
    // Down events, including auto-repeats while the key is held, return true without clicking. So
    // holding OK clicks only once, on release.
    if (event.action == KeyEvent.ACTION_UP) onClick()
    // Returning true marks the event as handled, so enclosing key handlers do not see these keys.
    return true
}

/** 1.3 times the device button size, e.g. 48 dp becomes 62.4 dp. */
@Composable
fun fullscreenTouchButtonSize(): Dp = livaButtonSize() * 1.3f

/** 1.3 times the device icon size, e.g. 24 dp becomes 31.2 dp. */
@Composable
fun fullscreenTouchIconSize(): Dp = livaButtonIconSize() * 1.3f

/**
 * Controller for the Activity behind LocalContext; leaving composition resets the window
 * brightness through [BrightnessDisposable].
 */
@Composable
fun rememberBrightnessController(): BrightnessController {
    // Every step below is keyed, so a new context gives a new activity, and that gives a new
    // controller.
    val context = LocalContext.current
    // The unwrapping runs again only when the context changes.
    val activity = remember(context) {
        // Unwrap context wrappers until an Activity is found.
        var c: Context? = context
        var found: Activity? = null
        // The loop stops at the first Activity. If a context is not a ContextWrapper, c becomes
        // null and found stays null, and that null goes into BrightnessController.
        while (c != null && found == null) {
            found = c as? Activity
            c = (c as? ContextWrapper)?.baseContext
        }
        found
    }
    // A different Activity gets a new controller, and the old one is no longer remembered.
    val controller = remember(activity) { BrightnessController(activity) }
    // Keyed on the controller, so when it is replaced, the disposable of the old effect runs
    // before the new one is created.
    DisposableEffect(controller) { BrightnessDisposable(controller) }
    // Callers receive the same instance across recompositions until the Activity changes.
    return controller
}
