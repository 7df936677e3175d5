package com.galvotia.player.ui.common

import android.view.KeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistHealth
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.live.SourcePalette
import com.galvotia.player.ui.theme.LivaColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PlaylistRow(
    account: PlaylistAccount,
    active: Boolean,
    solo: Boolean = false,
    sibling: Boolean = false,
    health: PlaylistHealth.Result? = null,
    isFirst: Boolean = false,
    isLast: Boolean,
    canDelete: Boolean,
    editing: Boolean,
    language: AppLanguage,
    requester: FocusRequester?,
    onToggle: () -> Unit,
    onSolo: () -> Unit,
    onUp: () -> Unit,
    onDown: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onMore: () -> Unit,
) {
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(14.dp)
    // [0] = OK went down on this row, [1] = the hold already fired onSolo.
    val okState = remember { booleanArrayOf(false, false) }
    // The accent colour is cached per account id and is recomputed only when the id changes, not
    // on every recomposition.
    val accent = remember(account.id) { SourcePalette.of(MergedLive.slotOf(context, account.id)) }

    val rowFocus = Modifier
        .clip(RoundedCornerShape(10.dp))
        .border(
            if (focused) 2.dp else 0.dp,
            if (focused) LivaColors.accent else Color.Transparent,
            RoundedCornerShape(10.dp),
        )
        .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
        .onFocusChanged {
            focused = it.isFocused
            // Losing focus clears both flags. Otherwise a press that began here could make a later
            // key release toggle the row without a fresh key-down.
            if (!it.isFocused) {
                okState[0] = false
                okState[1] = false
            }
        }
        // OK/Enter: a short press toggles on release, holding it for 600 ms fires onSolo once.
        .onPreviewKeyEvent { keyEvent ->
            val event = keyEvent.nativeKeyEvent
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                event.keyCode == KeyEvent.KEYCODE_ENTER ||
                event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
            ) {
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {
                        // A repeat count of 0 marks the first key-down. Only the repeated
                        // key-downs carry the hold time, so if no repeat arrives after 600 ms,
                        // onSolo never fires.
                        if (event.repeatCount == 0) {
                            okState[0] = true
                            okState[1] = false
                        } else if (okState[0] && !okState[1] && event.eventTime - event.downTime >= 600L) {
                            okState[1] = true
                            OkKeySwallow.active = true
                            onSolo()
                        }
                    }
                    // A release after a hold, or one with no key-down on this row, does nothing.
                    // Only a short press ends in onToggle.
                    KeyEvent.ACTION_UP -> {
                        val pressed = okState[0]
                        val held = okState[1]
                        okState[0] = false
                        okState[1] = false
                        if (pressed && !held) {
                            onToggle()
                        }
                    }
                }
                // All OK/Enter events are consumed, even ones that trigger nothing. The clickable
                // further down the chain therefore reacts only to pointer input, and one key press
                // never runs onToggle twice.
                true
            } else {
                // Other keys pass through, so D-pad navigation still moves focus.
                false
            }
        }
        .combinedClickable(
            onLongClick = {
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onSolo()
            },
            onClick = onToggle,
        )
        .padding(horizontal = 8.dp, vertical = if (canDelete) 6.dp else 8.dp)

    val stalker = StalkerSource.isStalker(account.serverUrl)
    // M3U is checked only when the URL is not Stalker, so Stalker wins when both would match.
    val m3u = !stalker && M3uSource.isM3u(account.serverUrl)
    // Blank parts are dropped before joining. For example, an Xtream account with username "user"
    // gives "Xtream · user · " followed by the host. A blank username or host leaves no empty
    // separator.
    val subline = buildList {
        if (stalker) {
            add("Stalker")
            add(hostOf(StalkerSource.portalOf(account.serverUrl)))
        } else if (m3u) {
            add("M3U")
            add(hostOf(M3uSource.displaySource(account.serverUrl)))
        } else {
            add("Xtream")
            if (account.username.isNotBlank()) {
                add(account.username)
            }
            add(hostOf(account.serverUrl))
        }
    }.filter { it.isNotBlank() }.joinToString(" \u00b7 ")

    // rowFocus is applied here, so the focus border, OK-key handling and clicks cover only the
    // info area. The action buttons remain separate focus targets.
    val info: @Composable (Modifier) -> Unit = { infoModifier ->
        Row(
            infoModifier.then(rowFocus),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(accent)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                subline,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = if (active) Color.White else Color.White.copy(alpha = 0.7f),
            )
        }
    }
    val actions: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMore) { Icon(Icons.Rounded.MoreVert, contentDescription = null) }
            IconButton(onClick = onUp) { Icon(Icons.Rounded.KeyboardArrowUp, contentDescription = null) }
            IconButton(onClick = onDown) { Icon(Icons.Rounded.KeyboardArrowDown, contentDescription = null) }
            IconButton(onClick = onEdit) { Icon(Icons.Rounded.Edit, contentDescription = null) }
            IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, contentDescription = null) }
        }
    }

    val container = Modifier
        .fillMaxWidth()
        .clip(shape)
        .background(LivaColors.surface)
        .border(1.dp, LivaColors.border, shape)
        .padding(horizontal = 6.dp, vertical = 4.dp)

    // The solo check comes first, so a solo row never shows actions, even while editing.
    if (solo) {
        Row(container, verticalAlignment = Alignment.CenterVertically) {
            info(Modifier.weight(1f))
            Spacer(Modifier.width(6.dp))
        }
    } else if (editing) {
        // Actions go on their own line under the row while editing.
        Column(container) {
            // The info area spans the full width here because the actions sit on the line below
            // rather than beside it.
            info(Modifier.fillMaxWidth())
            Row(Modifier.fillMaxWidth().padding(bottom = 2.dp)) {
                Spacer(Modifier.weight(1f))
                actions()
            }
        }
    } else {
        Row(container, verticalAlignment = Alignment.CenterVertically) {
            info(Modifier.weight(1f))
            Spacer(Modifier.width(8.dp))
            actions()
            Spacer(Modifier.width(6.dp))
        }
    }
}
