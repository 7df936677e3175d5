package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.theme.LivaColors

@Composable
private fun ChannelRow(
    channel: ManagedChannel,
    strings: ChannelManagerStrings,
    focused: Boolean,
    isOnly: Boolean = false,
    multiSelected: Boolean? = null,
    focusLeft: FocusRequester? = null,
    multiMode: Boolean,
    focusRequester: FocusRequester?,
    extraFocusRequester: FocusRequester? = null,
    focusRight: FocusRequester? = null,
    trapLeft: Boolean = false,
    onSelect: () -> Unit,
    onToggleHide: () -> Unit,
    onToggleSelect: () -> Unit = onToggleHide,
    onDragMoveY: (Int) -> Unit = {},
    onLongPress: () -> Unit = {},
    onDragging: (() -> Unit)? = null,
    onDropDisp: () -> Unit = {},
) {
    val rowShape = RoundedCornerShape(11.dp)
    // Remembered so that press state survives recomposition while a key is held.
    val lp = remember { OkLongPress() }
    // In multi mode the row tracks its own focus instead of the caller's flag.
    var rowFocused by remember { mutableStateOf(false) }
    // In multi mode the highlight follows the row's own focus, so the caller's focused flag is
    // ignored there.
    val moving = if (multiMode) rowFocused else focused
    val c = LivaColors
    // Row surface: orange tint while moving, faint (not loud) fill when focused.
    val bg = when {
        // A picked-up row keeps its orange fill and light border even when focused.
        isOnly -> getNeonOrange().copy(alpha = 0.3f)
        moving -> c.softFocus(getFocusedFill())
        else -> getSurfaceLight()
    }
    val stBase = Modifier
        .fillMaxWidth()
        .height(60.dp)
        .background(bg, rowShape)
        .border(
            width = if (!moving && !isOnly) 1.dp else 2.dp,
            color = if (isOnly) getNeonOrangeLight() else if (moving) getNeonOrange() else getBorderDark(),
            shape = rowShape,
        )
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .then(if (extraFocusRequester != null) Modifier.focusRequester(extraFocusRequester) else Modifier)
        .focusProperties {
            if (focusRight != null) right = focusRight
            // trapLeft wins over focusLeft, so left cannot leave the row even when a left target
            // is given.
            if (trapLeft) left = FocusRequester.Cancel
            else if (focusLeft != null) left = focusLeft
        }
        .onFocusChanged {
            // Runs on every focus change to keep rowFocused current, but onSelect fires only on
            // gaining focus.
            rowFocused = it.isFocused
            if (it.isFocused) onSelect()
        }
        .onPreviewKeyEvent { event ->
            // While the row is picked up, DPAD up/down moves it by one slot.
            if (isOnly && event.type == KeyEventType.KeyDown) {
                // Only key-down is checked, and up/down are consumed here, so while picked up they
                // reorder the row instead of moving focus or reaching the long-press handler.
                when (event.key) {
                    Key.DirectionUp -> { onDragMoveY(-1); return@onPreviewKeyEvent true }
                    Key.DirectionDown -> { onDragMoveY(1); return@onPreviewKeyEvent true }
                    else -> Unit
                }
            }
            // Keys not consumed above reach the long-press helper, and its result decides whether
            // the event is consumed. A short press calls onToggleSelect, which is onToggleHide
            // unless the caller passes its own.
            lp.handle(
                event,
                onShort = { onSelect(); onToggleSelect() },
                onLong = { onSelect(); onLongPress() },
            )
        }
        .combinedClickable(
            onLongClick = { onSelect(); onLongPress() },
            onClick = { onSelect(); onToggleSelect() },
        )
        .padding(horizontal = 10.dp)

    Row(
        modifier = stBase,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Multi-select checkbox gutter.
        if (multiSelected != null) {
            CategoryCheckBox(multiSelected, false)
            Spacer(Modifier.width(8.dp))
        }
        // Drag handle gutter; hidden in multi-select mode.
        if (onDragging != null && multiSelected == null) {
            // The 66 dp span is converted to pixels with the current density; at density 2.0 that
            // is 132 px.
            DragHandle(with(LocalDensity.current) { 66.dp.toPx() }, channel.streamId, onDragging, onDragMoveY, onDropDisp)
            Spacer(Modifier.width(4.dp))
        }
        // A number of zero or less shows an empty 34 dp slot, so names stay aligned with numbered
        // rows.
        if (channel.number > 0) {
            Text(
                channel.number.toString(),
                modifier = Modifier.width(34.dp),
                color = c.onFocusIf(moving, getNeonOrangeLight()),
                fontSize = 13.sp, fontWeight = FontWeight.Bold,
            )
        } else Spacer(Modifier.width(34.dp))
        // Logo on a plate tile, so it reads against the dark row.
        Box(
            modifier = Modifier.size(38.dp)
                .background(c.logoPlate, RoundedCornerShape(8.dp))
                .border(1.dp, getBorderDark(), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            RemoteImage(
                url = channel.logo,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                targetPx = SettingsStore.current.performanceProfile.logoTargetPx,
            ) {
                Icon(Icons.Filled.Tv, contentDescription = null, modifier = Modifier.size(18.dp), tint = getTextMuted())
            }
        }
        Spacer(Modifier.width(11.dp))
        // Weight 1 gives the text the leftover width, keeping the trailing items at the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                channel.displayName,
                color = if (channel.hidden) getTextSecondary() else c.onFocusIf(moving, getTextPrimary()),
                fontSize = 15.sp, fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // A renamed channel shows its server name here, so the original name stays visible;
            // other channels show their category.
            Text(
                if (channel.renamed) channel.serverName else channel.categoryName,
                color = c.onFocusIf(moving, getTextSecondary()), fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
        if (channel.hidden) {
            Text(strings.hidden, color = c.danger, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
        }
        // On-screen move arrows while the row is picked up outside multi mode.
        if (isOnly && !multiMode) {
            MoveArrow(Icons.Filled.KeyboardArrowUp) { onDragMoveY(-1) }
            Spacer(Modifier.width(6.dp))
            MoveArrow(Icons.Filled.KeyboardArrowDown) { onDragMoveY(1) }
            Spacer(Modifier.width(6.dp))
        }
        // A picked-up row shows the badge in place of the hide toggle, so visibility cannot change
        // while moving.
        if (isOnly) {
            MovingBadge()
            Spacer(Modifier.width(6.dp))
        } else {
            // Hide/show toggle; only clickable outside multi mode.
            Box(
                modifier = Modifier.size(38.dp).then(
                    if (multiMode) Modifier
                    else Modifier.clip(RoundedCornerShape(9.dp)).clickable { onSelect(); onToggleHide() }
                ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (channel.hidden) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = if (channel.hidden) getTextMuted() else c.onFocusIf(moving, getNeonOrange()),
                )
            }
        }
    }
}
