/*
 * Builds two full-width settings rows for subtitle styling: one cycles the subtitle background and
 * the other steps the subtitle size. Both rows respond to D-pad keys, and the background row also
 * responds to clicks. Each row reads current values from rememberAppSettings and writes changes
 * through SettingsStore.update, so the labels show whatever settings the next composition
 * supplies. Both rows draw through PlayerStyleRow, which highlights a row from its own focused
 * flag set by onFocusChanged. Every change calls onInteract before writing, and isOk decides which
 * keys count as a confirm press.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.SubtitlesOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.SubtitleBackground
import com.galvotia.player.data.settings.clampSubtitleSize
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

/**
 * Subtitle-style controls (background + size), each as a full-width row.
 */
@Composable
fun SubtitleStyleRows(language: AppLanguage, compact: Boolean, onInteract: () -> Unit) {
    val ctx = LocalContext.current
    val settings = rememberAppSettings()
    var bgFocused by remember { mutableStateOf(false) }
    // A plain one-element array rather than Compose state: remember keeps it across
    // recompositions, and flipping it between key DOWN and UP does not trigger a recomposition.
    val bgArmed = remember { booleanArrayOf(false) }
    // Keyed on onInteract and ctx, so the cached lambda is rebuilt when either changes. The key
    // handler and the click path both call this same lambda.
    val onCycleBackground = remember(onInteract, ctx) {
        {
            onInteract()
            // The new background comes from next() on the value passed into the update lambda, not
            // from the settings captured in this composition.
            SettingsStore.update(ctx) { it.copy(subtitleBackground = it.subtitleBackground.next()) }
        }
    }
    // Arm on the first key DOWN of an OK key and fire on the matching UP, so one
    // press triggers the action once.
    val bgFocus = Modifier
        .onFocusChanged { bgFocused = it.isFocused }
        .onKeyEvent { ev ->
            val event = ev.nativeKeyEvent
            // Non-OK keys return false, so arrow keys stay unconsumed and can move focus away from
            // this row.
            if (!isOk(event.keyCode)) return@onKeyEvent false
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    // A held OK key sends repeated DOWN events with repeatCount above zero, and
                    // only the first one arms, so holding the key still cycles once. An UP whose
                    // DOWN went to another element finds the flag unset and does nothing.
                    if (event.repeatCount == 0) bgArmed[0] = true
                }
                KeyEvent.ACTION_UP -> {
                    if (bgArmed[0]) {
                        // Disarms before firing, so a later UP without a fresh DOWN cannot cycle a
                        // second time.
                        bgArmed[0] = false
                        onCycleBackground()
                    }
                }
            }
            // Both DOWN and UP of OK keys are reported as consumed, including the repeated DOWNs
            // that do nothing.
            true
        }
        .clickable { onCycleBackground() }
    // bgFocus carries the key, focus and click handling; PlayerStyleRow applies it after its
    // background and border and before its padding.
    PlayerStyleRow(focused = bgFocused, compact = compact, modifier = bgFocus) {
        // The crossed-out glyph appears only when the background is OFF; every other value shows
        // the plain icon.
        Icon(
            imageVector = if (settings.subtitleBackground == SubtitleBackground.OFF) Icons.Filled.SubtitlesOff else Icons.Filled.Subtitles,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the title the leftover width and lets it ellipsize, so the value label
        // on the right keeps its space.
        Text(
            tr(language, R.string.subtitle_background),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.width(10.dp))
        Text(
            SubtitleStyle.label(language, settings.subtitleBackground),
            color = LivaColors.accent,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1
        )
    }

    var sizeFocused by remember { mutableStateOf(false) }

    // Shared by the key handler and both step buttons, so every size change passes through the
    // same clamp and no-op check.
    fun setSize(target: Int) {
        val clamped = clampSubtitleSize(target)
        // Skips the write when clamping leaves the value unchanged, for example when a step past a
        // limit clamps back to the current size. The comparison uses the settings from the current
        // composition.
        if (clamped == settings.subtitleSize) return
        SettingsStore.update(ctx) { it.copy(subtitleSize = clamped) }
    }
    // Left/right steps the size while the row is focused; OK is consumed.
    // Steps are applied on key DOWN.
    val sizeFocus = Modifier
        .onFocusChanged { sizeFocused = it.isFocused }
        .onKeyEvent { ev ->
            val event = ev.nativeKeyEvent
            val keyStep = when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> -2
                KeyEvent.KEYCODE_DPAD_RIGHT -> 2
                else -> 0
            }
            // For any key other than left or right, OK returns true so it is swallowed here; Up
            // and Down return false so focus can move to neighbouring rows.
            if (keyStep == 0) return@onKeyEvent isOk(event.keyCode)
            // Only DOWN steps. There is no repeatCount check, so holding an arrow steps once per
            // repeat, and the matching UP is consumed without a change.
            if (event.action == KeyEvent.ACTION_DOWN) {
                onInteract()
                // Example: at size 20, a right-arrow DOWN calls setSize(22), which is stored if
                // clamping keeps it at 22.
                setSize(settings.subtitleSize + keyStep)
            }
            true
        }
        .focusable(true)
    // This row has no clickable, so the focusable(true) in sizeFocus is what lets the D-pad land
    // on it.
    PlayerStyleRow(focused = sizeFocused, compact = compact, modifier = sizeFocus) {
        Icon(
            imageVector = Icons.Filled.FormatSize,
            contentDescription = null,
            modifier = Modifier.size(if (compact) 18.dp else 20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(10.dp))
        Text(
            tr(language, R.string.subtitle_size),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.width(10.dp))
        // Disabled once the size is 12 or below; each click asks setSize for two less.
        StepButton(
            icon = Icons.Filled.Remove,
            enabled = settings.subtitleSize > 12,
            compact = compact,
            onClick = {
                onInteract()
                setSize(settings.subtitleSize - 2)
            }
        )
        // The 30dp minimum width keeps the number's slot from shrinking, so the step buttons do
        // not shift when the digit count changes.
        Text(
            "${settings.subtitleSize}",
            modifier = Modifier.widthIn(min = 30.dp),
            color = LivaColors.accent,
            fontSize = if (compact) 13.sp else 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1
        )
        // Enabled only while the size is below 36; each click asks setSize for two more.
        StepButton(
            icon = Icons.Filled.Add,
            enabled = settings.subtitleSize < 36,
            compact = compact,
            onClick = {
                onInteract()
                setSize(settings.subtitleSize + 2)
            }
        )
    }
}

/** A small +/- icon button; it never takes focus, the row handles D-pad input. */
@Composable
private fun StepButton(icon: ImageVector, enabled: Boolean, compact: Boolean, onClick: () -> Unit) {
    // canFocus = false keeps D-pad focus on the row, so left and right still reach the row's key
    // handler. The buttons remain clickable by pointer, and a disabled button is shown only by
    // lower alpha.
    Box(
        modifier = Modifier
            .size(if (compact) 26.dp else 30.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(Color.White.copy(alpha = if (enabled) 0.14f else 0.06f))
            .focusProperties { canFocus = false }
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon dims to 0.35 alpha when disabled, matching the fainter background above.
        Icon(
            icon,
            null,
            modifier = Modifier.size(if (compact) 15.dp else 17.dp),
            tint = Color.White.copy(alpha = if (enabled) 1f else 0.35f)
        )
    }
}

/**
 * Draws the shared row frame. clip comes before background so the fill follows the rounded
 * corners, and the border is zero-width and transparent when unfocused. The caller's modifier is
 * applied before padding, so its focus and click area spans the padded row.
 */
@Composable
private fun PlayerStyleRow(
    focused: Boolean,
    compact: Boolean,
    modifier: Modifier,
    content: @Composable RowScope.() -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (focused) LivaColors.focusedFill else Color.Transparent)
            .border(
                width = if (focused) 2.dp else 0.dp,
                color = if (focused) LivaColors.accent else Color.Transparent,
                shape = shape
            )
            .then(modifier)
            .padding(horizontal = 10.dp, vertical = if (compact) 5.dp else 7.dp),
        content = content
    )
}

/**
 * Treats D-pad center, Enter and numpad Enter as the same confirm key.
 */
private fun isOk(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
