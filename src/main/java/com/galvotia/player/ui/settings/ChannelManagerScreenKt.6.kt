package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.theme.LivaColors
import unnamed.he4
import unnamed.pt0

@Composable
private fun DragHandle(
    rowPx: Float,
    dragKey: Any?,
    onDragStart: () -> Unit,
    onDragStep: (Int) -> Unit,
    onDragEnd: () -> Unit,
) {
    // These keep the gesture loop, which restarts only when dragKey changes, calling the latest
    // callbacks after each recomposition.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnDragStep by rememberUpdatedState(onDragStep)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(40.dp, 46.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, borderDark, RoundedCornerShape(9.dp))
                .pointerInput(dragKey) {
                    awaitEachGesture {
                        // A down that was already consumed still starts a drag, so the handle
                        // reacts even when another handler claimed the touch first.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        // This fires on touch-down, so a plain tap still produces a start and end
                        // pair with no steps.
                        currentOnDragStart()
                        // Vertical movement is turned into single-row steps of rowPx pixels each.
                        var pending = 0f
                        verticalDrag(down.id) { change ->
                            pending += change.positionChange().y
                            // Consuming each move keeps parent scroll containers from also acting
                            // on the drag.
                            change.consume()
                            // Without this guard, a zero rowPx would make the loops below spin
                            // forever.
                            if (rowPx > 0f) {
                                // Leftover movement carries over: with rowPx 40 and pending 95,
                                // two +1 steps fire and 15 remains.
                                while (pending >= rowPx) {
                                    currentOnDragStep(1)
                                    pending -= rowPx
                                }
                                while (pending <= -rowPx) {
                                    currentOnDragStep(-1)
                                    pending += rowPx
                                }
                            }
                        }
                        // This runs once verticalDrag returns, whether the pointer lifted or the
                        // drag was cancelled.
                        currentOnDragEnd()
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                he4.a(),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = textPrimary,
            )
        }
        Spacer(Modifier.width(8.dp))
        Box(Modifier.width(1.dp).height(34.dp).background(borderDark))
    }
}

@Composable
private fun ManagerChip(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
    focusRequester: FocusRequester? = null,
    downFocus: FocusRequester? = null,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // Disabled wins over danger, and danger wins over focus. The else branch runs only when not
    // focused.
    val textColor = when {
        !enabled -> textMuted
        danger -> LivaColors.danger
        focused -> LivaColors.onFocus(neonOrangeLight)
        else -> LivaColors.onFocusIf(focused, textPrimary)
    }
    // focusRequester sits before focusable so the requester attaches to this chip's focus target.
    Box(
        modifier = modifier
            .height(38.dp)
            .background(if (focused) LivaColors.softFocus(focusedFill) else surfaceLight, shape)
            .border(if (focused) 2.dp else 1.dp, if (focused) neonOrange else borderDark, shape)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties {
                // Without downFocus, default down-key focus search applies.
                if (downFocus != null) {
                    down = downFocus
                }
            }
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = pt0.j,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
