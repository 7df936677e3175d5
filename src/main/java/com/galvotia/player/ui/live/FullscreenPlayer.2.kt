package com.galvotia.player.ui.live

import android.view.KeyEvent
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
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.theme.LivaColors

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FullscreenChannelItem(
    channel: XtreamLiveChannel,
    isSelected: Boolean,
    isFavorite: Boolean = false,
    onFavoriteClick: (() -> Unit)? = null,
    onLongPress: (() -> Unit)? = null,
    showSourceDot: Boolean = false,
    forceFullSize: Boolean = false,
    focusRequester: FocusRequester? = null,
    rightFocusTarget: FocusRequester? = null,
    onFocused: () -> Unit = {},
    nowMillis: Long = 0L,
    isChecked: Boolean? = null,
    secondFocusRequester: FocusRequester? = null,
    position: Int? = null,
    onClick: () -> Unit,
) {
    var selfFocused by remember { mutableStateOf(false) }
    // Remembered so the press timing survives recompositions between DOWN and UP.
    val okPress = remember { OkKeyPressState() }
    val context = LocalContext.current
    val isTv = remember(context) { isAndroidTv(context) }
    // On TV the row lights up while it holds focus; on touch devices the
    // selected row is highlighted instead.
    val focusedOnTv = selfFocused && isTv
    val selectedOnMobile = isSelected && !isTv
    val active = focusedOnTv || selectedOnMobile

    // forceFullSize skips the device check and always uses the larger layout.
    val compact = if (!forceFullSize) isCompactDevice() else false

    // On the Soft theme an active row is filled with the accent, so its
    // content switches to the on-accent color.
    val onAccentContent = LivaColors.soft && active

    // The Soft checks come first, so on that theme a selected but inactive row gets the plain
    // drawer fill. Elsewhere a selected row that is not focused on TV still gets the selected
    // fill.
    val rowFill = when {
        LivaColors.soft && active -> LivaColors.accent
        LivaColors.soft -> drawerRowFill()
        focusedOnTv || selectedOnMobile -> overlayFocusedFill
        isSelected -> overlaySelectedFill
        else -> drawerRowFill()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(itemShape)
            .background(rowFill)
            .border(
                if (!active || LivaColors.soft) 0.dp else 2.dp,
                if (!active) Color.Transparent else overlayAccent,
                itemShape
            )
            .onFocusChanged {
                // Tracks both gaining and losing focus; onFocused runs only on gain.
                selfFocused = it.isFocused
                if (it.isFocused) {
                    onFocused()
                }
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (secondFocusRequester != null) Modifier.focusRequester(secondFocusRequester) else Modifier)
            .focusProperties {
                // Right is only overridden when a target is given; otherwise default focus search
                // applies.
                if (rightFocusTarget != null) {
                    right = rightFocusTarget
                }
            }
            .onKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // OK held for 500 ms or more counts as a long press.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // Only the first DOWN starts timing; auto-repeat DOWNs arrive while
                            // the key is held and can fire the long press before release, at most
                            // once per press.
                            if (event.repeatCount == 0) {
                                okPress.startedAt = event.eventTime
                                okPress.longFired = false
                            } else if (okPress.startedAt != 0L && !okPress.longFired && onLongPress != null &&
                                event.eventTime - okPress.startedAt >= 500L
                            ) {
                                okPress.longFired = true
                                onLongPress()
                            }
                            // Consuming the OK key here stops it from reaching the clickable
                            // further down the chain, which could otherwise fire a second click
                            // for the same press.
                            true
                        }
                        KeyEvent.ACTION_UP -> {
                            val heldFor = event.eventTime - okPress.startedAt
                            // A startedAt of 0 means this row never saw the DOWN, for example when
                            // focus arrived while OK was already held, so that release triggers
                            // nothing.
                            if (okPress.startedAt != 0L && !okPress.longFired) {
                                // Covers presses where no repeat DOWN reached the 500 ms mark, so
                                // the long press is decided on release instead.
                                if (onLongPress != null && heldFor >= 500L) {
                                    onLongPress()
                                } else {
                                    onClick()
                                }
                            }
                            // Clearing both fields makes the next press start fresh and keeps a
                            // stray UP from reusing this timing.
                            okPress.longFired = false
                            okPress.startedAt = 0L
                            true
                        }
                        else -> false
                    }
                } else {
                    // Other keys pass through, so D-pad navigation still moves focus between rows.
                    false
                }
            }
            .focusable()
            .combinedClickable(onLongClick = { onLongPress?.invoke() }, onClick = onClick)
            .padding(
                horizontal = if (compact) 5.dp else 7.dp,
                vertical = if (compact) 3.dp else 6.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The bar is always laid out and only turns transparent, so names line up across rows
        // whether or not they are selected.
        if (LivaColors.soft) {
            // Soft theme: a thin marker bar in front of the selected row.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(if (compact) 18.dp else 24.dp)
                    .clip(CircleShape)
                    .background(if (isSelected && !onAccentContent) overlayAccent else Color.Transparent)
            )
            Spacer(modifier = Modifier.width(if (compact) 4.dp else 6.dp))
        }
        if (isChecked != null) {
            CategoryCheckBox(isChecked, compact)
            Spacer(modifier = Modifier.width(if (compact) 5.dp else 8.dp))
        }
        ChannelLogo(channel, Modifier.size(if (!compact) 34.dp else 24.dp))
        Spacer(modifier = Modifier.width(if (compact) 5.dp else 8.dp))
        Text(
            text = channel.name,
            modifier = Modifier.weight(1f),
            color = when {
                onAccentContent -> LivaColors.onAccent
                isSelected -> overlayAccentLight
                else -> overlayTextPrimary
            },
            fontSize = if (compact) 9.sp else 11.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            lineHeight = if (compact) 11.sp else 14.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
        if (showSourceDot) {
            ChannelSourceDot(channel.streamId, compact, Modifier.padding(start = 5.dp))
        }
        // The current program is only looked up while the mini guide
        // overlay is enabled in the performance profile.
        val program = remember(channel.streamId, nowMillis) {
            if (!SettingsStore.current.performanceProfile.miniGuideOverlay) {
                null
            } else {
                knownProgramFor(channel, nowMillis)
            }
        }
        if (program != null) {
            Text(
                text = program,
                modifier = Modifier
                    .weight(1.1f)
                    .padding(
                        start = if (compact) 5.dp else 8.dp,
                        end = if (compact) 4.dp else 6.dp
                    ),
                color = when {
                    onAccentContent -> LivaColors.onAccent.copy(alpha = 0.85f)
                    isSelected -> overlayAccentLight.copy(alpha = 0.85f)
                    else -> overlayTextSecondary
                },
                fontSize = if (compact) 8.sp else 10.sp,
                lineHeight = if (!compact) 13.sp else 10.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
        if (onFavoriteClick != null) {
            IconButton(
                onClick = onFavoriteClick,
                // The star button never takes D-pad focus; the row handles the keys.
                modifier = Modifier
                    .size(if (compact) 22.dp else 30.dp)
                    .focusProperties { canFocus = false }
            ) {
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                    contentDescription = null,
                    modifier = Modifier.size(if (compact) 13.dp else 17.dp),
                    tint = when {
                        onAccentContent -> LivaColors.onAccent
                        isFavorite -> overlayAccent
                        else -> overlayTextSecondary
                    }
                )
            }
        } else if (isFavorite) {
            // Without a handler the favorite is shown as a plain, non-interactive star.
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = null,
                modifier = Modifier
                    .size(15.dp)
                    .padding(end = 1.dp),
                tint = if (onAccentContent) LivaColors.onAccent else overlayAccent
            )
            Spacer(modifier = Modifier.width(5.dp))
        }
        // The play marker follows selection, not focus, so on TV it stays on the playing channel
        // while focus moves elsewhere.
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (onAccentContent) LivaColors.onAccent else overlayAccent
            )
        }
    }
}
