package com.galvotia.player.ui.settings

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.common.LockBadge
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.theme.LivaColors
import unnamed.ai4
import unnamed.di4
import unnamed.pt0
import unnamed.zm3

@Composable
private fun CategoryHeader(
    row: CategoryHeaderRow,
    countText: String,
    hiddenLabel: String,
    userTag: String = "",
    locked: Boolean = false,
    picked: Boolean,
    categoryFocusRequester: FocusRequester?,
    listFocusRequester: FocusRequester? = null,
    onSelect: () -> Unit = {},
    onShort: () -> Unit,
    onLong: () -> Unit,
    onMove: (Int) -> Unit,
    onDragStart: (() -> Unit)? = null,
    onDragEnd: () -> Unit = {},
) {
    var focused by remember { mutableStateOf(false) }
    val okPress = remember { OkLongPress() }
    val chipShape = RoundedCornerShape(10.dp)
    val context = LocalContext.current
    // Keyed on context so the device check is not repeated on every recomposition.
    val tvMode = remember(context) { isTvDevice(context) }
    // Picked outranks focused, so a moving row keeps its orange fill even without focus.
    val fillColor = when {
        picked -> NeonOrange.copy(alpha = 0.3f)
        focused -> LivaColors.softFocus(FocusedFill)
        else -> SurfaceDark
    }
    val borderColor = when {
        picked -> NeonOrangeLight
        focused -> NeonOrange
        else -> BorderDark
    }
    // The border is 1dp when idle and 2dp when focused or picked. Either focus requester may be
    // null and is then left off the modifier chain.
    Row(
        modifier = zm3.c(
            Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .background(fillColor, chipShape)
                .border(if (!focused && !picked) 1.dp else 2.dp, borderColor, chipShape)
                .then(if (categoryFocusRequester != null) Modifier.focusRequester(categoryFocusRequester) else Modifier)
                .then(if (listFocusRequester != null) Modifier.focusRequester(listFocusRequester) else Modifier)
                .onFocusChanged {
                    // onSelect runs each time this row gains focus, not on every recomposition.
                    focused = it.isFocused
                    if (it.isFocused) onSelect()
                }
                .onKeyEvent { key ->
                    val event = key.nativeKeyEvent
                    // Moves fire only on ACTION_DOWN, but both down and up are consumed while
                    // picked, so neither event reaches default focus navigation and focus stays on
                    // the row being moved. When not picked, every key goes to okPress, whose
                    // result decides whether it is consumed.
                    val down = event.action == KeyEvent.ACTION_DOWN
                    when {
                        // While picked, up/down move the category by one step.
                        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                            // A negative step moves the category up and a positive one moves it
                            // down, matching the on-screen arrows below.
                            if (down) onMove(-1)
                            true
                        }
                        picked && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                            if (down) onMove(1)
                            true
                        }
                        // Left/right are swallowed while picked.
                        picked && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                            event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) -> true
                        else -> okPress.handle(event, onShort, onLong)
                    }
                },
            onLong,
            onShort,
        ).padding(horizontal = 12.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The drag handle appears only when a drag start callback is supplied; its 74dp distance
        // is passed in pixels for the current density.
        if (onDragStart != null) {
            DragHandle(
                with(LocalDensity.current) { 74.dp.toPx() },
                row.categoryId,
                onDragStart,
                onMove,
                onDragEnd,
            )
            Spacer(Modifier.width(6.dp))
        }
        Column(modifier = Modifier.weight(1f)) {
            // Hidden rows stay in the secondary color even when focused.
            Text(
                text = row.name,
                color = if (row.hidden) TextSecondary
                else if (focused) LivaColors.onFocus(NeonOrangeLight)
                else LivaColors.onFocusIf(focused, TextPrimary),
                fontSize = 15.sp,
                fontWeight = pt0.j,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = countText,
                color = LivaColors.onFocusIf(focused, TextSecondary),
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
        if (locked) LockBadge(modifier = Modifier.padding(end = 8.dp))
        // With the default blank userTag, no tag is shown even for user rows.
        if (row.user && userTag.isNotBlank()) {
            Text(
                text = userTag,
                modifier = Modifier
                    .background(NeonOrange.copy(alpha = 0.16f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = LivaColors.onFocusIf(focused, NeonOrangeLight),
                fontSize = 9.sp,
                fontWeight = pt0.j,
                maxLines = 1,
            )
            Spacer(Modifier.width(8.dp))
        }
        if (row.hidden) {
            Text(
                text = hiddenLabel,
                modifier = Modifier
                    .background(LivaColors.Danger.copy(alpha = 0.16f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = LivaColors.Danger,
                fontSize = 9.sp,
                fontWeight = pt0.j,
            )
            Spacer(Modifier.width(8.dp))
        }
        // On touch devices a picked category also gets on-screen up/down arrows.
        if (picked && !tvMode) {
            MoveArrow(di4.a()) { onMove(-1) }
            Spacer(Modifier.width(6.dp))
            MoveArrow(ai4.a()) { onMove(1) }
            Spacer(Modifier.width(6.dp))
        }
        // While picked, the moving badge replaces the expand chevron. Special rows never show a
        // chevron.
        if (picked) {
            MovingBadge()
        } else if (!row.special) {
            Icon(
                if (row.expanded) di4.a() else ai4.a(),
                null,
                Modifier.size(20.dp),
                tint = if (focused) LivaColors.onFocus(NeonOrangeLight) else TextSecondary,
            )
        }
    }
}
