/*
 * Shows a focusable zoom button that opens a floating panel for changing the UI zoom through
 * UiZoom, stepping it by -1 or +1 and showing the current percentage. The outer composable owns
 * the panelOpen flag. A confirm key released on the button, or a click, sets the flag, and the
 * popup's dismiss request or Back inside the panel clears it. While the panel is shown, it moves
 * focus onto one of its step buttons after 80 ms. When it closes, an effect guarded by wasOpen
 * waits 60 ms and hands focus back to the outer button.
 */
package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import com.galvotia.player.ui.theme.UiZoom
import kotlinx.coroutines.delay

/**
 * Bouton de réglage d'affichage : ouvre un panneau flottant avec les boutons
 * −/+ et le pourcentage courant. À l'ouverture, la focus est placée sur le
 * bouton "+" (ou sur le "−" si le zoom avant est en butée).
 */
@Composable
fun ZoomButton(
    language: AppLanguage,
    buttonSizeDp: Dp,
    iconSizeDp: Dp,
    modifier: Modifier = Modifier,
) {
    // This single flag decides both whether the Popup exists and when the focus-restoring effect
    // below runs.
    var panelOpen by remember { mutableStateOf(false) }
    var focused by remember { mutableStateOf(false) }
    // The close effect uses this requester to put focus back on this exact button.
    val buttonFocus = remember { FocusRequester() }

    Box(modifier) {
        Box(
            Modifier
                .size(buttonSizeDp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (focused) LivaColors.FocusedFill else LivaColors.Surface)
                .border(
                    if (focused) 2.dp else 1.dp,
                    if (focused) LivaColors.AccentLight else LivaColors.Border,
                    RoundedCornerShape(12.dp),
                )
                .onFocusChanged { focused = it.isFocused }
                .focusRequester(buttonFocus)
                .focusable()
                // Centre/Entrée : touche consommée, le panneau s'ouvre au KEY_UP.
                .onKeyEvent { event ->
                    val confirm = when (event.nativeKeyEvent.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER,
                        KeyEvent.KEYCODE_NUMPAD_ENTER -> true
                        else -> false
                    }
                    // The panel opens only on ACTION_UP. Returning confirm consumes both the down
                    // and the up of Center, Enter and Numpad Enter, so clickable does not also
                    // react to them. Other keys, such as D-pad arrows, return false and pass on
                    // for normal focus movement.
                    if (confirm && event.nativeKeyEvent.action == KeyEvent.ACTION_UP) panelOpen = true
                    confirm
                }
                .clickable { panelOpen = true },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.ZoomIn,
                contentDescription = zoomTitle(language),
                modifier = Modifier.size(iconSizeDp),
                tint = if (focused) LivaColors.AccentLight else LivaColors.Accent,
            )
        }

        // Panneau ancré au bouton, décalé vers le bas de la taille du bouton + 8 dp.
        if (panelOpen) {
            // The popup's vertical offset in pixels. For example, a 48 dp button at density 2
            // gives (48 + 8) dp = 56 dp, which rounds to 112 px below the top edge, aligned to the
            // right.
            val offsetY = with(LocalDensity.current) { (buttonSizeDp + 8.dp).roundToPx() }
            // With focusable = true the popup receives key events, so the panel's D-pad and Back
            // handling works while it is open.
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(0, offsetY),
                onDismissRequest = { panelOpen = false },
                properties = PopupProperties(focusable = true),
            ) {
                ZoomPanel(language, onClose = { panelOpen = false })
            }
        }
    }

    // Chaque fermeture du panneau rend la focus au bouton ; wasOpen n'est armé
    // que quand le panneau s'ouvre.
    var wasOpen by remember { mutableStateOf(false) }
    // This effect restarts on every change of panelOpen. wasOpen stops the first composition,
    // where panelOpen starts false, from taking focus for the button; only a real open-then-close
    // sequence restores focus.
    LaunchedEffect(panelOpen) {
        if (panelOpen) {
            wasOpen = true
        } else if (wasOpen) {
            wasOpen = false
            // Court délai avant de rendre la focus au bouton.
            delay(60)
            // Any throwable from requestFocus is ignored, so a failed request simply leaves focus
            // where it is.
            try {
                buttonFocus.requestFocus()
            } catch (_: Throwable) {
            }
        }
    }
}

/** Panneau flottant − / % / +, ancré au bouton d'affichage. */
@Composable
private fun ZoomPanel(language: AppLanguage, onClose: () -> Unit) {
    // The context is captured here because UiZoom.step needs it inside the click lambdas below.
    val context = LocalContext.current
    // Focus au "+" à l'ouverture ; repli sur le "−" quand le zoom avant est en butée.
    val plusFocus = remember { FocusRequester() }
    val minusFocus = remember { FocusRequester() }
    // The Unit key makes this run once each time the panel enters composition, that is, once per
    // opening.
    LaunchedEffect(Unit) {
        // Court délai : laisse le panneau se composer avant de poser la focus
        delay(80)
        try {
            // If zoom-in is already at its limit, plus is disabled, so focus lands on minus
            // instead. Clicks stay usable even though both buttons remain focusable.
            if (UiZoom.canZoomIn) plusFocus.requestFocus() else minusFocus.requestFocus()
        } catch (_: Throwable) {
        }
    }

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(LivaColors.SurfaceDeep)
            .border(1.dp, LivaColors.Accent, RoundedCornerShape(14.dp))
            // Retour referme le panneau
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BACK &&
                    event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                    // Back is consumed on key up and closes the panel through the same onClose
                    // callback that the outer button's state uses.
                    onClose(); true
                } else false
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            zoomTitle(language),
            color = LivaColors.TextSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Light,
        )
        Spacer(Modifier.height(10.dp))

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Minus sends a step of -1. Once canZoomOut is false, clicks and confirm keys do
            // nothing, but the button can still hold focus.
            ZoomStepButton(
                icon = Icons.Filled.Remove,
                enabled = UiZoom.canZoomOut,
                focusRequester = minusFocus,
                onClick = { UiZoom.step(context, -1) },
            )
            // The fixed 72 dp width keeps the two buttons from shifting when the number of digits
            // changes, for example from 90 % to 110 %.
            Text(
                "${UiZoom.percent} %",
                modifier = Modifier.width(72.dp),
                color = LivaColors.TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
            )
            // Plus sends a step of +1 and is gated by canZoomIn in the same way minus is gated by
            // canZoomOut.
            ZoomStepButton(
                icon = Icons.Filled.Add,
                enabled = UiZoom.canZoomIn,
                focusRequester = plusFocus,
                onClick = { UiZoom.step(context, 1) },
            )
        }
    }
}

/** Bouton −/+ compact : centre/Entrée (appui TV) déclenche le pas. */
@Composable
private fun ZoomStepButton(
    icon: ImageVector,
    enabled: Boolean,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
) {
    // The focus state is local to each step button and drives its fill, border width and icon
    // tint.
    var focused by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(46.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (focused) LivaColors.FocusedFill else LivaColors.Surface)
            .border(
                if (focused) 2.dp else 1.dp,
                if (focused) LivaColors.AccentLight else LivaColors.Border,
                RoundedCornerShape(12.dp),
            )
            .onFocusChanged { focused = it.isFocused }
            .focusRequester(focusRequester)
            .focusable()
            // Centre/Entrée : touche consommée, le pas est déclenché au KEY_UP
            // seulement si le bouton est actif.
            .onKeyEvent { event ->
                val confirm = when (event.nativeKeyEvent.keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER -> true
                    else -> false
                }
                // Confirm keys are consumed even when the button is disabled, so they never fall
                // through to another handler. The step runs only when the key is released and
                // enabled is true.
                if (confirm && event.nativeKeyEvent.action == KeyEvent.ACTION_UP && enabled) onClick()
                confirm
            }
            .clickable(enabled = enabled) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The tint checks disabled first, then focused. For example, a disabled but focused button
        // shows TextMuted rather than AccentLight.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (!enabled) LivaColors.TextMuted
                   else if (focused) LivaColors.AccentLight
                   else LivaColors.Accent,
        )
    }
}

/**
 * The same translated title serves both as the outer button's content description and as the
 * panel's heading.
 */
private fun zoomTitle(language: AppLanguage) = tr(language, R.string.screen_size)
