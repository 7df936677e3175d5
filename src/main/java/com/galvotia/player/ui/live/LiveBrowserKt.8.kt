@file:JvmName("LiveBrowserKt")
@file:JvmMultifileClass

package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.theme.LivaColors

@Composable
internal fun PickerCategoryCard(
    entry: CategoryEntry,
    selected: Boolean,
    usePills: Boolean,
    compact: Boolean,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(if (compact) 10.dp else 12.dp)
    // Focus takes priority over selection, so a focused selected card looks focused rather than
    // selected.
    val fill = if (focused) {
        LivaColors.softFocus(LivaColors.focusedFill)
    } else if (selected) {
        LivaColors.selectedFill
    } else {
        LivaColors.surface
    }
    // The start padding comes before clip and border, so non-pill rows sit 8 dp (compact) or 10 dp
    // in from the edge, outside the outline.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (usePills) 0.dp else if (compact) 8.dp else 10.dp)
            .clip(shape)
            .background(fill)
            .border(
                width = if (!focused && !selected) 1.dp else 2.dp,
                color = if (focused) {
                    LivaColors.accent
                } else if (selected) {
                    LivaColors.accent.copy(alpha = 0.6f)
                } else {
                    LivaColors.border
                },
                shape = shape,
            )
            .focusRequester(focusRequester)
            .onFocusChanged { focused = it.isFocused }
            // Confirm keys are consumed; the click fires when the key is released.
            .onKeyEvent { event ->
                if (event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_DPAD_CENTER &&
                    event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_ENTER &&
                    event.nativeKeyEvent.keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // Keys other than the confirm keys return false, so D-pad navigation between
                    // cards still moves focus.
                    false
                } else {
                    // The press is consumed as well, so handlers above this card never act on a
                    // confirm key, and onClick runs only once, on release.
                    if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) onClick()
                    true
                }
            }
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (compact) 10.dp else 12.dp,
                vertical = if (compact) 8.dp else 10.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = entry.name,
            modifier = Modifier.weight(1f, fill = false),
            color = LivaColors.onFocusIf(
                focused,
                if (selected && !focused) LivaColors.accentLight else LivaColors.textPrimary,
            ),
            fontSize = if (compact) 12.sp else 14.sp,
            fontWeight = if (!selected && !usePills) FontWeight.Medium else FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (!usePills) {
            CategorySourceBadge(entry.id, compact, Modifier.padding(start = 6.dp))
        }
        if (selected) {
            // The spacer pushes the check icon to the end edge, while the badge stays right after
            // the name.
            Spacer(modifier = Modifier.weight(1f))
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(if (compact) 14.dp else 16.dp),
                tint = LivaColors.onFocusIf(focused, LivaColors.accent),
            )
        }
    }
}
