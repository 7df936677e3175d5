package com.galvotia.player.ui.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.LockBadge
import com.galvotia.player.ui.theme.LivaColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FullscreenCategoryItem(
    title: String,
    subSource: String? = null,
    compact: Boolean = false,
    isConfirmed: Boolean,
    showCheck: Boolean = false,
    focusRequester: FocusRequester? = null,
    secondaryFocusRequester: FocusRequester? = null,
    focusRequesterLeft: FocusRequester? = null,
    focusRequesterUp: FocusRequester? = null,
    focusRequesterDown: FocusRequester? = null,
    onFocused: () -> Unit = {},
    onRightKey: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    checked: Boolean? = null,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // Remembered so the pressed and long-press flags survive recompositions between KeyDown and
    // KeyUp.
    val okKeyState = remember { OkKeyPressState() }
    val ctx = LocalContext.current
    // Recomputed only when the context changes.
    val isTelevision = remember(ctx) { isAndroidTv(ctx) }
    // Focus is highlighted on TV, the confirmed row everywhere else.
    val tvFocused = isFocused && isTelevision
    val isFocusedOrConfirmed = tvFocused || (isConfirmed && !isTelevision)
    // The soft theme is checked first, so it overrides both the focused and the selected fills.
    val rowBg = when {
        LivaColors.soft && isFocusedOrConfirmed -> LivaColors.accent
        LivaColors.soft -> drawerRowFill()
        isFocusedOrConfirmed -> overlayFocusedFill
        isConfirmed -> overlaySelectedFill
        else -> drawerRowFill()
    }
    // Content colour follows the same priority as rowBg: soft highlight, then TV focus, then
    // confirmed.
    val rowContent = when {
        LivaColors.soft && isFocusedOrConfirmed -> LivaColors.onAccent
        tvFocused -> overlayAccentLight
        isConfirmed -> overlayAccentLight
        else -> overlayTextPrimary
    }
    Row(
        Modifier
            .fillMaxWidth()
            .clip(itemShape)
            .background(rowBg)
            .border(
                if (!isFocusedOrConfirmed || LivaColors.soft) 0.dp else 2.dp,
                if (!isFocusedOrConfirmed) Color.Transparent else overlayAccent,
                itemShape
            )
            .onFocusChanged {
                val newFocus = it.isFocused
                isFocused = newFocus
                // onFocused runs only when focus is gained, never on loss.
                if (newFocus) {
                    onFocused()
                }
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (secondaryFocusRequester != null) Modifier.focusRequester(secondaryFocusRequester) else Modifier)
            .focusProperties {
                // Directions left null keep the default focus search.
                if (focusRequesterLeft != null) left = focusRequesterLeft
                if (focusRequesterUp != null) up = focusRequesterUp
                if (focusRequesterDown != null) down = focusRequesterDown
            }
            .onKeyEvent { event ->
                if (event.key == Key.DirectionRight && onRightKey != null) {
                    // Fires on every KeyDown, including auto-repeats. The matching KeyUp is
                    // consumed too, so focus never moves right while onRightKey is set.
                    if (event.type == KeyEventType.KeyDown) onRightKey()
                    return@onKeyEvent true
                }
                // Only the OK keys are handled here. Anything else returns false, so arrow keys
                // still move focus normally.
                if (event.key != Key.DirectionCenter && event.key != Key.Enter && event.key != Key.NumPadEnter) return@onKeyEvent false
                when (event.type) {
                    // Consumed even when it triggers nothing, so the OK KeyDown doesn't also reach
                    // the clickable below.
                    KeyEventType.KeyDown -> {
                        // A held OK key (auto-repeat) counts as a long press.
                        if (onLongClick != null && event.nativeKeyEvent.repeatCount > 0 && !okKeyState.longPressFired) {
                            // Set before calling onLongClick so a held key fires the long press
                            // once per hold, not on every repeat.
                            okKeyState.longPressFired = true
                            onLongClick()
                        }
                        okKeyState.isDown = true
                        true
                    }
                    KeyEventType.KeyUp -> {
                        // A click fires only if this row saw the KeyDown and no long press fired.
                        // A KeyUp that arrives after focus moved here with the key already held is
                        // ignored.
                        if (okKeyState.isDown && !okKeyState.longPressFired) onClick()
                        // Reset after every release so the next press starts clean.
                        okKeyState.isDown = false
                        okKeyState.longPressFired = false
                        true
                    }
                    else -> false
                }
            }
            .focusable()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(
                horizontal = if (compact) 7.dp else 12.dp,
                vertical = if (compact) 7.dp else 11.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Accent bar on the left edge of a focused or confirmed row.
        Box(
            Modifier
                .width(3.dp)
                .height(if (!isConfirmed && !tvFocused) 0.dp else 16.dp)
                .clip(CircleShape)
                .background(
                    if (!isConfirmed && !tvFocused) Color.Transparent
                    else if (LivaColors.soft && isFocusedOrConfirmed) Color.Transparent
                    else overlayAccent
                )
        )
        Spacer(Modifier.width(if (compact) 5.dp else 9.dp))
        // A null checked shows no checkbox at all, unlike false, which shows an empty one.
        if (checked != null) {
            CategoryCheckBox(checked, compact)
            Spacer(Modifier.width(if (compact) 5.dp else 8.dp))
        }
        // With weight and fill = false, a long title shrinks and ellipsizes, leaving room for the
        // badges. A short title doesn't push them to the far edge.
        Text(
            title,
            modifier = Modifier.weight(1f, fill = false),
            color = rowContent,
            fontSize = if (compact) 9.sp else 11.sp,
            fontWeight = if (!isConfirmed && !tvFocused) FontWeight.Medium else FontWeight.Bold,
            lineHeight = if (compact) 11.sp else 14.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        if (subSource != null) {
            CategorySourceBadge(subSource, compact, Modifier.padding(start = 5.dp))
            // Parental lock indicator
            if (LiveLocks.locked.contains(subSource)) {
                LockBadge(compact, Modifier.padding(start = 5.dp))
            }
        }
        if (showCheck) {
            // The check tint switches to onAccent on a soft accent fill so it stays visible.
            Spacer(Modifier.width(6.dp))
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = if (LivaColors.soft && isFocusedOrConfirmed) LivaColors.onAccent else overlayAccent
            )
        }
    }
}
