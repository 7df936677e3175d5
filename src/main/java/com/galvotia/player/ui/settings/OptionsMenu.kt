/*
 * Shows a modal list of choices and runs the one the user picks. Each row comes from `options`.
 * Rows and the optional footer send key events through the local `confirmKey`, and they share the
 * `okArmed` flag. A confirm key therefore acts only on its release, and only after a fresh press
 * was seen inside the dialog. Choosing a row calls `onDismiss` before the option's `onClick`. A
 * launched effect moves focus to the first row shortly after the dialog opens.
 */
package com.galvotia.player.ui.settings

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

private const val OPTIONS_LONG_PRESS_MS = 500L

/**
 * A centred TV dialog of text rows (optional leading icon + ellipsized label)
 * with an optional footer button. Enter/OK selects; Back dismisses.
 */
@Composable
fun OptionsMenuDialog(
    title: String,
    subtitle: String? = null,
    options: List<MenuOption>,
    footer: String? = null,
    onDismiss: () -> Unit,
) {
    // Only the row at index 0 attaches this requester. With an empty `options` list it stays
    // unattached, and the `runCatching` around `requestFocus` absorbs the resulting failure.
    val firstFocus = remember { FocusRequester() }
    // Single-fire flag for the OK release, shared by every row and the
    // footer (see [confirmKey]).
    val okArmed = remember { booleanArrayOf(false) }

    /**
     * Confirm keys (centre, Enter, numpad Enter) arm on a fresh KEY_DOWN and
     * run [onClick] on the following KEY_UP; both are consumed. Other keys
     * pass through untouched.
     */
    fun confirmKey(
        okArmed: BooleanArray,
        event: KeyEvent,
        onClick: () -> Unit,
    ): Boolean {
        // Reads the Android key code and action from the wrapped platform event rather than the
        // Compose key type.
        val keyCode = event.nativeKeyEvent.keyCode
        // Only the three confirm keys are handled. Returning false for the rest lets D-pad arrows
        // and Back reach focus navigation and the dialog.
        if (keyCode != NativeKeyEvent.KEYCODE_DPAD_CENTER &&
            keyCode != NativeKeyEvent.KEYCODE_ENTER &&
            keyCode != NativeKeyEvent.KEYCODE_NUMPAD_ENTER
        ) {
            return false
        }
        when (event.nativeKeyEvent.action) {
            // A held key sends repeated KEY_DOWNs with `repeatCount` above zero, and these never
            // arm the flag. A release with no matching down is ignored: if OK was pressed on the
            // screen that opened the dialog, the dialog sees only the KEY_UP, finds the flag
            // false, and runs nothing.
            NativeKeyEvent.ACTION_DOWN -> if (event.nativeKeyEvent.repeatCount == 0) okArmed[0] = true
            // The flag is cleared before `onClick` runs, so one press fires at most once. Because
            // the flag is shared, the action that runs belongs to whichever element has focus at
            // KEY_UP.
            NativeKeyEvent.ACTION_UP -> if (okArmed[0]) {
                okArmed[0] = false
                onClick()
            }
            else -> Unit
        }
        // Both phases of a confirm key are consumed whether or not the flag was armed, so the
        // event stops at this handler.
        return true
    }

    // Focus the first row shortly after opening.
    LaunchedEffect(Unit) {
        // Waits 120 ms before asking for focus, giving the dialog window and its first row time to
        // compose.
        delay(120)
        runCatching { firstFocus.requestFocus() }
    }

    // Turning off the platform default width lets the Column below set its own width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        HideSystemBarsInDialog()
        // The width is 90% of the available width, capped at 440 dp. For example, a 960 dp window
        // gives 864 dp, which is capped to 440 dp.
        Column(
            modifier = Modifier
                .widthIn(max = 440.dp)
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(LivaColors.SurfaceDeep)
                .border(1.dp, LivaColors.Border, RoundedCornerShape(16.dp))
                .padding(16.dp),
        ) {
            Text(
                text = title,
                color = LivaColors.TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle is treated like null: neither the gap nor the text is drawn.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    subtitle,
                    color = LivaColors.TextSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(12.dp))

            // Lists taller than 380 dp scroll inside the dialog instead of growing it.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.heightIn(max = 380.dp),
            ) {
                itemsIndexed(options) { index, option ->
                    var rowFocused by remember { mutableStateOf(false) }
                    // The lambda is keyed on `onDismiss` and `option`, so it is rebuilt only when
                    // one of them changes. Both the key handler and `clickable` use this same
                    // lambda.
                    val run = remember(onDismiss, option) {
                        {
                            // The dialog is dismissed first, then the option's action runs.
                            onDismiss()
                            option.onClick()
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(if (index == 0) Modifier.focusRequester(firstFocus) else Modifier)
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (rowFocused) LivaColors.softFocus(LivaColors.FocusedFill)
                                else LivaColors.Surface,
                            )
                            .border(
                                width = if (rowFocused) 2.dp else 1.dp,
                                color = when {
                                    // The focus border takes priority over the danger tint, so a
                                    // focused danger row shows the accent border.
                                    rowFocused -> LivaColors.AccentLight
                                    option.danger -> LivaColors.Danger.copy(alpha = 0.5f)
                                    else -> LivaColors.Border
                                },
                                shape = RoundedCornerShape(10.dp),
                            )
                            .onFocusChanged { rowFocused = it.isFocused }
                            .onKeyEvent { confirmKey(okArmed, it, onClick = run) }
                            .clickable(onClick = run)
                            .padding(horizontal = 12.dp, vertical = 11.dp),
                    ) {
                        // The spacer is added only together with the icon, so rows without an icon
                        // start their label at the padding edge.
                        if (option.icon != null) {
                            Icon(
                                imageVector = option.icon,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = if (option.danger) LivaColors.Danger else LivaColors.TextSecondary,
                            )
                            Spacer(Modifier.width(10.dp))
                        }
                        // Danger rows keep the danger colour even when focused. Other rows switch
                        // colour through `onFocusIf`.
                        Text(
                            text = option.label,
                            color = if (option.danger) LivaColors.Danger
                            else LivaColors.onFocusIf(rowFocused, LivaColors.TextPrimary),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }

            // The footer is a focusable button that dismisses the dialog.
            if (footer != null) {
                // The footer is placed below the list, outside its scroll area, so it stays
                // visible when the list scrolls.
                Spacer(Modifier.height(12.dp))
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The weighted spacer takes the free width and pushes the footer button to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    // This focus state belongs to the footer alone and is separate from each row's
                    // `rowFocused`.
                    var closeFocused by remember { mutableStateOf(false) }
                    // The footer uses the same `okArmed` flag and `confirmKey`, with `onDismiss`
                    // as its action. It only closes the dialog and runs no option.
                    Text(
                        text = footer,
                        color = if (closeFocused) LivaColors.OnAccent else LivaColors.TextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (closeFocused) LivaColors.Accent
                                else LivaColors.Surface,
                            )
                            .border(
                                1.dp,
                                if (closeFocused) LivaColors.Accent else LivaColors.Border,
                                RoundedCornerShape(10.dp),
                            )
                            .onFocusChanged { closeFocused = it.isFocused }
                            .onKeyEvent { confirmKey(okArmed, it, onClick = onDismiss) }
                            .clickable(onClick = onDismiss)
                            .padding(horizontal = 18.dp, vertical = 10.dp),
                    )
                }
            }
        }
    }
}
