/*
 * Draws the fullscreen live-TV player over a media3 ExoPlayer: the video surface with touch
 * gestures, TV remote key handling, and the overlays above it (info bar or pill, catch-up bar,
 * category and channel drawer, portrait panel, technical badges). FullscreenPlayer owns the screen
 * state as remembered MutableStates and passes those objects, by position, to the info bar,
 * portrait and drawer composables, which write back into them. Seeking moves a preview value
 * through previewSeek and seekStep into startCatchup, which goes live, plays the local timeshift
 * buffer or builds a provider catch-up URL. User actions bump a counter that restarts the
 * auto-hide timer.
 */
package com.galvotia.player.ui.live

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Crop169
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.InfoBarStyle
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BrightnessController
import com.galvotia.player.ui.common.BrightnessIndicator
import com.galvotia.player.ui.common.CategoryCheckBox
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.CategoryListHeader
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.LockBadge
import com.galvotia.player.ui.common.NoSignalOverlay
import com.galvotia.player.ui.common.OverlayControlButton
import com.galvotia.player.ui.common.PlaybackStats
import com.galvotia.player.ui.common.PlayerClock
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.StatsOverlay
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.common.VolumeController
import com.galvotia.player.ui.common.VolumeIndicator
import com.galvotia.player.ui.common.connectionCheckDelay
import com.galvotia.player.ui.common.fullscreenTouchButtonSize
import com.galvotia.player.ui.common.fullscreenTouchIconSize
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.playerClockText
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberBrightnessController
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.common.rememberPlaybackStats
import com.galvotia.player.ui.common.rememberSignalStatus
import com.galvotia.player.ui.common.rememberVolumeController
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Category row for the drawer lists. It picks fill, text colour and border from focus and
 * confirmation state. It turns D-pad OK into a click on release, or into a long press once the key
 * auto-repeats. Touch devices get the same click and long click through combinedClickable.
 */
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
    // Kept across recompositions because the KeyDown that starts a press and the KeyUp that ends
    // it arrive as separate events. It holds the press start time and whether the long press
    // already fired.
    val okKeyState = remember { OkKeyPressState() }
    val ctx = LocalContext.current
    // Computed once per context, so the device check is not repeated on every recomposition.
    val isTelevision = remember(ctx) { isAndroidTv(ctx) }
    // Focus is highlighted on TV, the confirmed row everywhere else.
    val tvFocused = isFocused && isTelevision
    val isFocusedOrConfirmed = tvFocused || (isConfirmed && !isTelevision)
    // The Soft theme branches come first, so in Soft the selected fill is never used: an active
    // row gets the accent and every other row the drawer fill. Outside Soft, isConfirmed alone
    // reaches the selected fill only on TV, for the confirmed row while focus sits on another row.
    val rowBg = when {
        LivaColors.soft && isFocusedOrConfirmed -> LivaColors.accent
        LivaColors.soft -> drawerRowFill()
        isFocusedOrConfirmed -> overlayFocusedFill
        isConfirmed -> overlaySelectedFill
        else -> drawerRowFill()
    }
    // Text colour follows the same precedence. The on-accent colour is needed only where the Soft
    // accent fill sits behind the text.
    val rowContent = when {
        LivaColors.soft && isFocusedOrConfirmed -> LivaColors.onAccent
        tvFocused -> overlayAccentLight
        isConfirmed -> overlayAccentLight
        else -> overlayTextPrimary
    }
    // clip comes before background and border so both follow itemShape. The focus and key
    // modifiers sit before focusable(), the order Compose needs for them to attach to this row's
    // focus target.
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
                // Stored so the TV highlight follows the row's own focus rather than the caller's
                // selection.
                isFocused = newFocus
                // onFocused runs only when focus arrives, never when it leaves.
                if (newFocus) {
                    onFocused()
                }
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (secondaryFocusRequester != null) Modifier.focusRequester(secondaryFocusRequester) else Modifier)
            .focusProperties {
                // Only the directions that have a requester are overridden. The others keep
                // default focus traversal.
                if (focusRequesterLeft != null) left = focusRequesterLeft
                if (focusRequesterUp != null) up = focusRequesterUp
                if (focusRequesterDown != null) down = focusRequesterDown
            }
            .onKeyEvent { event ->
                if (event.key == Key.DirectionRight && onRightKey != null) {
                    // Right is consumed on both down and up but acts only on down, so neither half
                    // of the key press moves focus by the default rule.
                    if (event.type == KeyEventType.KeyDown) onRightKey()
                    return@onKeyEvent true
                }
                // Any key other than the three OK keys is returned unhandled, so normal focus
                // navigation still sees it.
                if (event.key != Key.DirectionCenter && event.key != Key.Enter && event.key != Key.NumPadEnter) return@onKeyEvent false
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // A held OK key (auto-repeat) counts as a long press.
                        if (onLongClick != null && event.nativeKeyEvent.repeatCount > 0 && !okKeyState.longFired) {
                            // Set before the call, so further repeats of the same hold do not fire
                            // again and the following KeyUp skips onClick.
                            okKeyState.longFired = true
                            onLongClick()
                        }
                        // Only the first, non-repeated KeyDown records the start time. The KeyUp
                        // branch treats a zero start time as "no press began here", so an OK
                        // release whose press started on another row or screen does nothing.
                        if (event.nativeKeyEvent.repeatCount == 0) okKeyState.startedAt = event.nativeKeyEvent.eventTime
                        true
                    }
                    KeyEventType.KeyUp -> {
                        // The click fires on release, and only when this row saw the press begin
                        // and no long press fired during the hold.
                        if (okKeyState.startedAt != 0L && !okKeyState.longFired) onClick()
                        // Both fields are cleared after every release, so the next press starts
                        // fresh.
                        okKeyState.startedAt = 0L
                        okKeyState.longFired = false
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
        // A null checked value leaves the checkbox out entirely; true or false draws it in that
        // state.
        if (checked != null) {
            CategoryCheckBox(checked, compact)
            Spacer(Modifier.width(if (compact) 5.dp else 8.dp))
        }
        // weight with fill = false lets a long title shrink and ellipsize while a short one keeps
        // its natural width, so the badges sit right after the text.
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
        // Badges appear only when a source label is given. The lock badge is looked up by that
        // same label in LiveLocks.locked.
        if (subSource != null) {
            CategorySourceBadge(subSource, compact, Modifier.padding(start = 5.dp))
            // Parental lock indicator
            if (LiveLocks.locked.contains(subSource)) {
                LockBadge(compact, Modifier.padding(start = 5.dp))
            }
        }
        // The trailing tick uses the on-accent tint only over the Soft accent fill.
        if (showCheck) {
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

/**
 * Channel row for the drawer and portrait lists: logo, name, optional source dot, optional current
 * programme, favourite star and a play marker on the selected channel. OK keys give a click when
 * released before 500 ms and a long press once the hold reaches 500 ms, either on an auto-repeat
 * or at release. Touch input goes through combinedClickable.
 */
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
    // Remembered for the same reason as in the category row: the press start and long-press state
    // must survive between separate key events.
    val okPress = remember { OkKeyPressState() }
    val context = LocalContext.current
    val isTv = remember(context) { isAndroidTv(context) }
    // On TV the row lights up while it holds focus; on touch devices the
    // selected row is highlighted instead.
    val focusedOnTv = selfFocused && isTv
    val selectedOnMobile = isSelected && !isTv
    // This one flag drives the fill, the border and the choice of on-accent content colour below.
    val active = focusedOnTv || selectedOnMobile

    // forceFullSize overrides the compact device layout, for lists that always need the large row.
    val compact = if (!forceFullSize) isCompactDevice() else false

    // On the Soft theme an active row is filled with the accent, so its
    // content switches to the on-accent color.
    val onAccentContent = LivaColors.soft && active

    // On touch devices a selected row is already active, so the isSelected branch is reached only
    // on TV, for the selected channel while focus is on another row. That row gets the selected
    // fill instead of the focused one.
    val rowFill = when {
        LivaColors.soft && active -> LivaColors.accent
        LivaColors.soft -> drawerRowFill()
        focusedOnTv || selectedOnMobile -> overlayFocusedFill
        isSelected -> overlaySelectedFill
        else -> drawerRowFill()
    }

    // Same modifier order as the category row: shape first, then focus and key handling before
    // focusable().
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
                // Only the row gaining focus reports onFocused; losing focus just clears the
                // highlight.
                selfFocused = it.isFocused
                if (it.isFocused) {
                    onFocused()
                }
            }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .then(if (secondFocusRequester != null) Modifier.focusRequester(secondFocusRequester) else Modifier)
            .focusProperties {
                // Only the right-hand neighbour is redirected. Other directions use default
                // traversal.
                if (rightFocusTarget != null) {
                    right = rightFocusTarget
                }
            }
            .onKeyEvent { keyEvent ->
                val event = keyEvent.nativeKeyEvent
                // Read from the native Android event, so key code, action, repeat count and event
                // time all come from one object.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // OK held for 500 ms or more counts as a long press.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            // A fresh press records its start time and clears any long-press flag
                            // left from the last press.
                            if (event.repeatCount == 0) {
                                okPress.startedAt = event.eventTime
                                okPress.longFired = false
                            } else if (okPress.startedAt != 0L && !okPress.longFired && onLongPress != null &&
                                event.eventTime - okPress.startedAt >= 500L
                            ) {
                                // Fires on an auto-repeat once the hold reaches 500 ms. Example: a
                                // press at 1000 ms repeated at 1550 ms fires here. The flag then
                                // stops later repeats and the release from firing again.
                                okPress.longFired = true
                                onLongPress()
                            }
                            true
                        }
                        KeyEvent.ACTION_UP -> {
                            // Measured at release so that remotes sending no auto-repeat still get
                            // a long press. Example: a 700 ms hold with a single down and up ends
                            // in onLongPress here.
                            val heldFor = event.eventTime - okPress.startedAt
                            // A release with no recorded start, or one after the long press
                            // already fired, triggers nothing.
                            if (okPress.startedAt != 0L && !okPress.longFired) {
                                if (onLongPress != null && heldFor >= 500L) {
                                    onLongPress()
                                } else {
                                    onClick()
                                }
                            }
                            // Reset after every release, so the next press is measured from zero.
                            okPress.longFired = false
                            okPress.startedAt = 0L
                            true
                        }
                        else -> false
                    }
                } else {
                    // Non-OK keys pass through for focus navigation.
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
        // In Soft the bar shows only for a selected row that is not accent-filled. On touch
        // devices the selected row is always active, so the bar appears only on TV when focus has
        // moved off the playing channel.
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
        // Same null rule as the category row: null omits the checkbox.
        if (isChecked != null) {
            CategoryCheckBox(isChecked, compact)
            Spacer(modifier = Modifier.width(if (compact) 5.dp else 8.dp))
        }
        // The logo is 34 dp normally and 24 dp on compact devices.
        ChannelLogo(channel, Modifier.size(if (!compact) 34.dp else 24.dp))
        Spacer(modifier = Modifier.width(if (compact) 5.dp else 8.dp))
        // The name takes the remaining width with weight 1 and ellipsizes instead of wrapping.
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
            // The remember keys are the stream and nowMillis, not the setting. A change of the
            // mini guide option therefore takes effect at the next stream or time change. With the
            // default nowMillis of 0 the lookup runs once per channel.
            if (!SettingsStore.current.performanceProfile.miniGuideOverlay) {
                null
            } else {
                knownProgramFor(channel, nowMillis)
            }
        }
        // With weight 1.1 against the name's 1, the programme title gets a slightly wider share
        // when both are shown.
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
        // The interactive star appears only with a favourite callback. Without one, a favourite
        // still gets a static star and a non-favourite shows nothing.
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
            // Static marker for lists that cannot toggle favourites.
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
        // Marks the channel currently playing.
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

/** Catch-up bar of the portrait player. */
@Composable
internal fun PortraitCatchupBar(
    startMs: Long,
    catchupStartMs: Long?,
    l10n: AppLanguage,
    previewPosMs: MutableState<Long?>,
    onStreamChange: (Long?) -> Unit,
    catchupPosMs: MutableState<Long>,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    host: String,
    user: String,
    pass: String,
    savePosition: Boolean,
    scope: CoroutineScope,
    catchupSession: State<XtreamLiveChannel>,
    clockMs: MutableState<Long>,
    scrubbing: MutableState<Boolean>,
    seekJob: MutableState<Job?>,
    bump: () -> Unit,
    errorTick: MutableState<ZoneId?>,
) {
    // The clock is the ticking wall-clock state that FullscreenPlayer advances every second while
    // controls are visible, so the bar's window end moves with it.
    val nowMs = clockMs.value
    // The wall-clock time being watched, which CatchupBar receives as positionMs.
    val start = catchupAbsolute(catchupStartMs, catchupPosMs)
    // The seek preview target, passed as CatchupBar's previewMs; null when no preview is pending.
    val end = previewPosMs.value
    // Playback counts as live exactly when no catch-up start is set.
    val inLive = catchupStartMs == null
    val isScrubbing = scrubbing.value
    // A drag or tap preview first cancels any pending commit job, so an older step timer cannot
    // start playback at a stale target.
    val onPreviewSeek: (Long) -> Unit = { targetMs ->
        previewSeekAction(seekJob, bump, startMs, previewPosMs, targetMs)
    }
    // Commits a target. startCatchup either goes live near the edge or restarts playback at the
    // target.
    val onPlayFrom: (Long) -> Unit = { targetMs ->
        startCatchupAction(
            bump, seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs,
            catchupStartMs, host, user, pass, catchupPosMs, errorTick, catchupSession, targetMs,
        )
    }
    // The back pill rewinds from the current absolute position, not from the preview.
    val onSeekBack: () -> Unit = {
        seekBackAction(
            bump, catchupStartMs, catchupPosMs, seekJob, startMs, savePosition, onStreamChange, player, scope,
            channel, previewPosMs, host, user, pass, errorTick, catchupSession,
        )
    }
    val onGoLive: () -> Unit = {
        goLiveAction(bump, seekJob, catchupStartMs, onStreamChange, player, channel, host, user, pass, previewPosMs, catchupPosMs)
    }
    // The portrait bar is always drawn full size and in touch mode, with the back pill and a
    // clickable live pill.
    CatchupBar(startMs, nowMs, start, end, inLive, isScrubbing, false, false, l10n, onPreviewSeek, onPlayFrom, onSeekBack, onGoLive)
}

/**
 * Preview handler for the portrait bar. It changes no playback; it only moves the preview marker.
 */
private fun previewSeekAction(
    seekJob: MutableState<Job?>,
    bump: () -> Unit,
    startMs: Long,
    previewPosMs: MutableState<Long?>,
    targetMs: Long,
) {
    val value = seekJob.value
    if (value != null) {
        value.cancel(null)
    }
    // startMs is handed on as the rewind window length used for clamping.
    previewSeek(startMs, previewPosMs, targetMs)
    // bump restarts the controls auto-hide timer, so the bar stays visible while the user seeks.
    bump.invoke()
}

/**
 * Commit handler of the portrait bar.
 */
private fun startCatchupAction(
    bump: () -> Unit,
    seekJob: MutableState<Job?>,
    startMs: Long,
    savePosition: Boolean,
    onStreamChange: (Long?) -> Unit,
    player: ExoPlayer,
    scope: CoroutineScope,
    channel: XtreamLiveChannel,
    previewPosMs: MutableState<Long?>,
    catchupStartMs: Long?,
    host: String,
    user: String,
    pass: String,
    catchupPosMs: MutableState<Long>,
    errorTick: MutableState<ZoneId?>,
    catchupSession: State<XtreamLiveChannel>,
    targetMs: Long,
) {
    // Arguments pass through by position: startMs becomes startCatchup's rewind window length,
    // savePosition its archiveAvailable flag, errorTick the cached server zone, and catchupSession
    // the latest-channel state used to drop stale starts.
    startCatchup(
        seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs, catchupStartMs,
        host, user, pass, catchupPosMs, errorTick, catchupSession, targetMs,
    )
    bump.invoke()
}

/**
 * Back-pill handler. startCatchup clamps the target into the window. Example: while live with a
 * 5-minute local buffer, the jump lands at the oldest buffered point instead of 10 minutes back.
 */
private fun seekBackAction(
    bump: () -> Unit,
    catchupStartMs: Long?,
    catchupPosMs: MutableState<Long>,
    seekJob: MutableState<Job?>,
    startMs: Long,
    savePosition: Boolean,
    onStreamChange: (Long?) -> Unit,
    player: ExoPlayer,
    scope: CoroutineScope,
    channel: XtreamLiveChannel,
    previewPosMs: MutableState<Long?>,
    host: String,
    user: String,
    pass: String,
    errorTick: MutableState<ZoneId?>,
    catchupSession: State<XtreamLiveChannel>,
) {
    // Restart catch-up ten minutes before the current position.
    startCatchup(
        seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs, catchupStartMs,
        host, user, pass, catchupPosMs, errorTick, catchupSession,
        catchupAbsolute(catchupStartMs, catchupPosMs) - 600000L,
    )
    // Wakes the controls after the jump.
    bump.invoke()
}

/**
 * Live-pill handler.
 */
private fun goLiveAction(
    bump: () -> Unit,
    seekJob: MutableState<Job?>,
    catchupStartMs: Long?,
    onStreamChange: (Long?) -> Unit,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    host: String,
    user: String,
    pass: String,
    previewPosMs: MutableState<Long?>,
    catchupPosMs: MutableState<Long>,
) {
    // goLive only resumes the player when already live. Otherwise it clears the catch-up start and
    // reloads the live stream.
    goLive(seekJob, catchupStartMs, onStreamChange, player, channel, host, user, pass, previewPosMs, catchupPosMs)
    bump.invoke()
}

/** Technical badges of the portrait player. */
@Composable
internal fun PortraitTechInfo(
    playbackStats: PlaybackStats,
    fpsStable: Boolean,
    l10n: AppLanguage,
    savedVideoBitrateKbps: MutableState<String>,
    savedAudioBitrateKbps: MutableState<String>,
    savedBufferedSec: MutableState<String>,
    savedDropped: MutableState<Int>,
    savedBackBufferSec: MutableState<Int>,
) {
    // Parameters map by position onto LiveStatsFlow: savedVideoBitrateKbps is the resolution
    // state, savedAudioBitrateKbps the frame rate, savedBufferedSec the audio codec label,
    // savedDropped the audio track count, and savedBackBufferSec the selected track index.
    // fpsStable is the show-stats flag.
    LiveStatsFlow(
        playbackStats, fpsStable, savedVideoBitrateKbps, savedAudioBitrateKbps, savedBufferedSec,
        savedDropped, savedBackBufferSec, l10n,
    )
}

/** Action buttons of the portrait player's menu row. */
@Composable
internal fun PortraitMenuItems(
    close: (() -> Unit)?,
    l10n: AppLanguage,
    favoriteIds: HashSet<Int>,
    channel: XtreamLiveChannel,
    toggleFavorite: (Int) -> Unit,
    context: Context,
    aspectMode: AspectMode,
    showTechInfo: Boolean,
    bump: () -> Unit,
    settingsOpen: MutableState<Boolean>,
    aspectLabel: MutableState<String?>,
    liveAspectResetEpoch: MutableIntState,
    controlsVisible: MutableState<Boolean>,
    barVisible: MutableState<Boolean>,
    drawer: MutableState<FullscreenDrawer>,
    locked: MutableState<Boolean>,
) {
    // The split-screen button exists only when a close callback is given.
    if (close != null) {
        PortraitIconButton(Icons.Filled.VerticalSplit, splitLabel(l10n)) { close.invoke() }
    }
    // Read at composition, so the icon and label reflect the state before the tap, and the toast
    // is shown for the opposite state.
    val favorite = kotlin.run { channel.streamId in favoriteIds }
    PortraitIconButton(
        if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        tr(l10n, if (favorite) R.string.remove_from_favorites else R.string.add_to_favorites),
        tint = if (favorite) FavoriteRed else null,
        onClick = { toggleFavorite.invoke(channel.streamId); favoriteToast(context, l10n, !favorite); bump.invoke() },
    )
    // Picture-in-picture is offered from API 26 (Android O), the level at which the platform added
    // PictureInPictureParams.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // The settings panel is closed as the activity goes into picture-in-picture.
        PortraitIconButton(Icons.Filled.PictureInPicture, tr(l10n, R.string.ft_pip)) { settingsOpen.value = false; MainActivity.enterPipFrom(context) }
    }
    // Cycles the stored aspect, writes its label into the toast state and bumps the toast key.
    // FullscreenPlayer's effect on that key clears the toast 1.4 s later, and a second tap within
    // that time restarts the timer.
    PortraitIconButton(Icons.Filled.Crop169, tr(l10n, R.string.aspect_ratio_2)) { val next = nextLiveAspect(aspectMode); SettingsStore.update(context) { it.copy(aspect = next) }; aspectLabel.value = liveAspectLabel(l10n, next); liveAspectResetEpoch.intValue = liveAspectResetEpoch.intValue + 1; bump.invoke() }
    // The current open flag is passed as the button's active state.
    PortraitIconButton(Icons.Filled.Settings, tr(l10n, R.string.settings), settingsOpen.value) { settingsOpen.value = !settingsOpen.value; bump.invoke() }
    // Flips the stored showTechInfo flag through SettingsStore rather than a local state, so the
    // stats row follows the saved setting.
    PortraitIconButton(Icons.Filled.QueryStats, tr(l10n, R.string.ft_stats), showTechInfo) { SettingsStore.update(context) { it.copy(showTechInfo = !it.showTechInfo) }; bump.invoke() }
    // Locking closes the settings panel and any drawer, and hides the controls and the volume bar.
    // bump is not called, so nothing reopens the controls until the lock overlay is dismissed.
    PortraitIconButton(Icons.Outlined.LockOpen, tr(l10n, R.string.ft_lock)) { settingsOpen.value = false; drawer.value = FullscreenDrawer.NONE; locked.value = true; controlsVisible.value = false; barVisible.value = false }
}

/**
 * Panel variant with compact set to false. Its close callback only wakes the controls.
 */
@Composable
private fun touchSettingsPanel(
    player: ExoPlayer,
    l10n: AppLanguage,
    bump: () -> Unit,
) {
    LiveTouchSettingsPanel(player, l10n, false, onClose = { bump.invoke() })
}

/**
 * Opens a category for browsing. close runs at once in both paths, so for a locked category the
 * caller's panel is already closed while the code prompt is pending.
 */
private fun lockAndOpen(
    context: Context,
    close: () -> Unit,
    browseCategoryId: MutableState<String>,
    selected: String,
) {
    // Locked categories need the code before they can be opened.
    if (selected in LiveLocks.closed) {
        // The browse category changes only inside the callback handed to openWithCode.
        LiveLocks.openWithCode(context, selected) {
            lockAfterOpen(selected, browseCategoryId)
        }
    } else {
        // Unlocked categories switch immediately.
        browseCategoryId.value = selected
    }
    close.invoke()
}

private fun lockAfterOpen(
    selected: String,
    browseCategoryId: MutableState<String>,
) {
    browseCategoryId.value = selected
}

/**
 * Plays a channel picked from a list. With syncCategory, the browse and selected categories follow
 * the picked channel's own category. Otherwise the selected category takes the one being browsed.
 */
private fun selectChannelAction(
    channel: XtreamLiveChannel,
    onSwitchChannel: (XtreamLiveChannel) -> Unit,
    bump: () -> Unit,
    localCategories: List<CategoryEntry>,
    browseCategoryId: MutableState<String>,
    selectedCategoryId: MutableState<String>,
    picked: XtreamLiveChannel,
    syncCategory: Boolean,
) {
    // Picking the channel already playing skips the switch but still wakes the controls.
    if (picked.streamId != channel.streamId) {
        if (syncCategory) {
            var category: String? = picked.categoryId
            // Fall back to "ALL" when the channel's category is not in the list.
            if (!localCategories.any { it.id == category }) {
                // Example: a channel whose category id is missing from localCategories ends up
                // under ALL.
                category = null
            }
            browseCategoryId.value = category ?: "ALL"
            selectedCategoryId.value = category ?: "ALL"
        } else {
            selectedCategoryId.value = browseCategoryId.value
        }
        // The switch runs after the category states are written, so observers see the new category
        // together with the new channel.
        onSwitchChannel.invoke(picked)
    }
    bump.invoke()
}

private fun openChannelAction(
    browseCategoryId: MutableState<String>,
    channel: XtreamLiveChannel,
) {
    LiveChannelActions.open(channel.streamId, browseCategoryId.value)
}

private fun noOpAction(): Unit = Unit

/**
 * Clears the lock and bumps the counter, the same two steps as the lock overlay's dismiss callback
 * in FullscreenPlayer.
 */
private fun incrementCounter(
    counter: MutableState<Int>,
    locked: MutableState<Boolean>,
) {
    locked.value = false
    counter.value = counter.value + 1
}

/**
 * Polls the active and maximum connection count of the stream's account while [enabled].
 * Yields null for M3U sources, failed requests or accounts without a connection limit.
 */
@Composable
fun rememberLiveConnectionCount(
    enabled: Boolean,
    streamId: Int,
    serverUrl: String,
    username: String,
    password: String,
): Pair<Int, Int>? {
    // Starts null, so nothing is shown until the first poll completes.
    var count by remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Keyed on enabled and streamId only. The loop keeps using the serverUrl, username and
    // password it was launched with, but each poll reads the current merged entry.
    LaunchedEffect(enabled, streamId) {
        if (!enabled) {
            // Disabling clears the last count, so a stale value is not shown.
            count = null
            return@LaunchedEffect
        }
        // Passed to connectionCheckDelay, so the wait before each poll can depend on how many
        // polls have run.
        var attempt = 0
        while (true) {
            // The delay comes before the request, so even the first count waits
            // connectionCheckDelay(0).
            delay(connectionCheckDelay(attempt++))
            // A merged-playlist entry carries the account the stream belongs to.
            val entry = MergedLive.resolve(streamId)
            val listAccount = entry?.account
            // The entry's server decides whether this is an M3U source. The given serverUrl is
            // used only when there is no entry.
            val catalogUrl = listAccount?.serverUrl ?: serverUrl
            // No connection count for M3U playlists.
            val isM3u = M3uSource.isM3u(catalogUrl)
            count = if (isM3u) null else {
                // Query the account the merged entry belongs to, falling back to the given credentials.
                val api = if (entry != null && listAccount != null) {
                    XtreamApi(listAccount.serverUrl, listAccount.username, listAccount.password)
                } else {
                    XtreamApi(serverUrl, username, password)
                }
                // A failed request, or an account reporting a maximum of 0 or less, sets the count
                // to null and polling carries on. The loop ends only when the effect is cancelled.
                api.loadAccountInfo().getOrNull()
                    ?.takeIf { it.maxConnections > 0 }
                    ?.let { Pair(it.activeConnections, it.maxConnections) }
            }
        }
    }
    return count
}

/** Switches to the next audio track, wrapping around; false when fewer than two exist. */
fun ExoPlayer.selectNextAudioTrack(): Boolean {
    // The flat index and count come from audioTrackInfo, which walks the audio groups in the same
    // order as the loop below.
    val info = audioTrackInfo(this)
    val count = info.count
    // With no audio track or only one there is nothing to switch to.
    if (count < 2) return false
    // mod wraps to the first track. Example: with 3 tracks and index 2 selected the next is 0;
    // with nothing selected (-1) the next is also 0.
    val nextIndex = (info.selectedIndex + 1).mod(count)
    // Counts audio tracks across groups until the flat index matches.
    var seen = 0
    for (group in currentTracks.groups) {
        if (group.type != C.TRACK_TYPE_AUDIO) continue
        for (i in 0 until group.length) {
            if (seen == nextIndex) {
                // setOverrideForType replaces any earlier audio override, so only one forced track
                // exists at a time.
                trackSelectionParameters = trackSelectionParameters
                    .buildUpon()
                    .setOverrideForType(
                        TrackSelectionOverride(group.mediaTrackGroup, i),
                    ).build()
                return true
            }
            seen++
        }
    }
    // Reached only if the track list changed between the count and the walk.
    return false
}

/**
 * Maps codec names, ignoring case, to display names: "hevc" becomes "H.265" and an unknown value
 * is shown upper-cased. An empty string or the dash placeholder becomes empty, so TechnicalBadge
 * draws nothing.
 */
fun String.videoCodecBadge(): String = when (uppercase()) {
    "AVC" -> "H.264"
    "HEVC" -> "H.265"
    "AV01" -> "AV1"
    "VP9", "X-VND.ON2.VP9" -> "VP9"
    "DOLBY-VISION" -> "Dolby Vision"
    "MPEG2", "MPEG2VIDEO", "MP2V" -> "MPEG-2"
    "MP4V-ES" -> "MPEG-4"
    "", "\u2014" -> ""
    else -> uppercase()
}

private val HdrBadgeFill = Color(0xFF7C3AED)

/**
 * False by default. FullscreenDrawerContent provides true, and drawerRowFill reads it so the menu
 * transparency setting changes row fills only inside the drawer.
 */
val LocalInFullscreenDrawer: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** Catch-up row: back pill, window length, seek bar, live/replay pill, and the position readout below. */
@Composable
fun CatchupBar(
    windowMs: Long,
    nowMs: Long,
    positionMs: Long,
    previewMs: Long?,
    isLive: Boolean,
    isSeeking: Boolean,
    compact: Boolean,
    tvMode: Boolean,
    language: AppLanguage,
    onSeek: (Long) -> Unit,
    onCommit: (Long) -> Unit,
    onBack: () -> Unit,
    onLive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The window ends at now and reaches back windowMs.
    val windowStartMs = nowMs - windowMs
    // Precedence: a pending preview first, then now when live, else the catch-up position.
    val shownMs = previewMs ?: if (isLive) nowMs else positionMs
    // Position along the track. Example: with a 60-minute window and a shown time 15 minutes
    // behind now, 45 min / 60 min gives 0.75. Times outside the window clamp to 0 or 1.
    val fraction = ((shownMs - windowStartMs).toFloat() / windowMs).coerceIn(0f, 1f)

    // The pointerInput blocks below are keyed on Unit and never restart. They read these
    // updated-state holders to see the current clock, window and callbacks instead of the values
    // from their first run.
    val latestNow = rememberUpdatedState(nowMs)
    val latestShown = rememberUpdatedState(shownMs)
    val latestWindow = rememberUpdatedState(windowMs)
    rememberUpdatedState(previewMs)
    val latestSeekCallback = rememberUpdatedState(onSeek)
    val latestCommitCallback = rememberUpdatedState(onCommit)

    // True only during a drag gesture; used to enlarge the track and knob.
    var dragging by remember { mutableStateOf(false) }

    // The track and knob grow while seeking by keys, dragging, or showing a preview.
    val active = isSeeking || dragging || previewMs != null
    val trackHeight = if (active) {
        if (compact) 5.dp else 6.dp
    } else {
        if (compact) 3.dp else 4.dp
    }
    val knobSize = if (active) {
        if (compact) 15.dp else 18.dp
    } else {
        if (compact) 11.dp else 13.dp
    }
    val labelSize = if (compact) 9.sp else 11.sp

    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // TV mode drops the back pill; seeking there is driven by the remote keys.
            if (!tvMode) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayRowFill)
                        .border(1.dp, OverlayBorder, RoundedCornerShape(50.dp))
                        .clickable(onClick = onBack)
                        .padding(horizontal = if (compact) 8.dp else 10.dp, vertical = 3.dp)
                ) {
                    Text(
                        catchupBackLabel(language),
                        color = OverlayTextPrimary,
                        fontSize = labelSize,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.width(if (compact) 8.dp else 10.dp))
            }
            // Window length label. Example: a 14-hour window reads "−14:00"; windows under an hour
            // use the localized minutes text.
            Text(
                catchupDelay(windowMs, language),
                color = OverlayTextSecondary,
                fontSize = labelSize,
                maxLines = 1,
            )
            Spacer(Modifier.width(if (compact) 6.dp else 9.dp))
            // BoxWithConstraints provides maxWidth for the knob offset. The two pointerInput
            // blocks handle tap and horizontal drag separately.
            BoxWithConstraints(
                Modifier
                    .weight(1f)
                    .height(26.dp)
                    .pointerInput(Unit) {
                        // A tap commits the matching point inside the catch-up window.
                        detectTapGestures(onTap = { offset ->
                            val width = size.width.toFloat().coerceAtLeast(1f)
                            val startMs = latestNow.value - latestWindow.value
                            val tapFraction = (offset.x / width).coerceIn(0f, 1f)
                            latestCommitCallback.value(startMs + (latestWindow.value.toFloat() * tapFraction).toLong())
                        })
                    }
                    .pointerInput(Unit) {
                        // Lives inside the gesture coroutine and is seeded from the shown time
                        // when each drag starts, so successive drag deltas accumulate on it.
                        var dragMs = 0L
                        // Each move only previews through onSeek. onCommit runs once, at drag end,
                        // with the final time; a cancelled drag commits nothing.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                dragging = true
                                dragMs = latestShown.value
                            },
                            onDragEnd = {
                                dragging = false
                                latestCommitCallback.value(dragMs)
                            },
                            onDragCancel = { dragging = false },
                        ) { change, dragAmount ->
                            change.consume()
                            // Guards against a zero width before dividing.
                            val width = size.width.toFloat().coerceAtLeast(1f)
                            val endMs = latestNow.value
                            val startMs = endMs - latestWindow.value
                            // Pixels become milliseconds in proportion to the window. Example:
                            // with a 600 px track and a 60-minute window one pixel is 6 s, so 100
                            // px moves 10 minutes. The result is clamped between the window start
                            // and the live edge.
                            dragMs = (dragMs + (latestWindow.value.toFloat() * dragAmount / width).toLong())
                                .coerceAtLeast(startMs)
                                .coerceAtMost(endMs)
                            latestSeekCallback.value(dragMs)
                        }
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                // Track width, needed to place the knob.
                val barWidth = maxWidth
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(trackHeight)
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayAccent.copy(alpha = 0.28f))
                ) {
                    // The filled part reaches the current fraction.
                    Box(
                        Modifier
                            .fillMaxWidth(fraction)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(50.dp))
                            .background(OverlayAccent)
                    )
                }
                // Live-edge marker at the end of the track.
                Box(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .width(3.dp)
                        .height(trackHeight + 8.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(if (isLive && previewMs == null) OverlayAccent else Color.White)
                )
                // Offsetting by the free width times the fraction keeps the knob inside the track:
                // at 0 it touches the left end, and at 1 its right edge meets the track end.
                Box(
                    Modifier
                        .offset(x = (barWidth - knobSize) * fraction)
                        .size(knobSize)
                        .clip(CircleShape)
                        .background(OverlayAccent)
                        .border(2.dp, Color.White, CircleShape)
                )
            }
            Spacer(Modifier.width(if (compact) 6.dp else 9.dp))
            // Live pill styling: accent fill only when live with no preview, a light-accent border
            // while replaying, and a plain border when live but a preview is pending.
            Box(
                Modifier
                    .clip(RoundedCornerShape(50.dp))
                    .background(if (isLive && previewMs == null) OverlayAccent else OverlayRowFill)
                    .border(
                        1.dp,
                        if (isLive && previewMs == null) {
                            OverlayAccent
                        } else if (!isLive) {
                            OverlayAccentLight
                        } else {
                            OverlayBorder
                        },
                        RoundedCornerShape(50.dp),
                    )
                    .then(if (tvMode) Modifier else Modifier.clickable(onClick = onLive))
                    .padding(horizontal = if (compact) 8.dp else 10.dp, vertical = 3.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .size(if (compact) 5.dp else 6.dp)
                            .clip(CircleShape)
                            .background(
                                if (isLive && previewMs == null) LivaColors.onAccent else OverlayTextSecondary
                            )
                    )
                    Spacer(Modifier.width(5.dp))
                    // The label says live whenever no catch-up start is set, even during a
                    // preview.
                    Text(
                        if (isLive) catchupLiveLabel(language) else tr(language, R.string.replay),
                        color = if (isLive && previewMs == null) LivaColors.onAccent else OverlayTextPrimary,
                        fontSize = labelSize,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Shows the clock of the shown time and how far it is behind now, only while replaying
            // or previewing.
            if (!isLive || previewMs != null) {
                Text(
                    catchupClock(shownMs) + "  (" + catchupDelay(nowMs - shownMs, language) + ")",
                    color = OverlayAccent,
                    fontSize = labelSize,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.weight(1f))
            // On TV a key hint is shown, switching to the confirm hint once seek mode is on.
            if (tvMode) {
                Text(
                    if (isSeeking) catchupSeekHint(language) else catchupHint(language),
                    color = OverlayTextSecondary,
                    fontSize = labelSize,
                    maxLines = 1,
                )
            }
        }
    }
}

// --- Fullscreen Player ---

@Composable
fun FullscreenPlayer(
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    channels: List<XtreamLiveChannel>,
    categories: List<XtreamLiveCategory>,
    categoryEntries: List<CategoryEntry>,
    initialCategory: String,
    onCategoryChanged: (String) -> Unit,
    favoriteIds: List<Int>,
    epgPrograms: List<XtreamEpgProgram>,
    nowMs: Long,
    strings: LiveStrings,
    playlistName: String,
    serverUrl: String,
    username: String,
    password: String,
    onChannelSelected: (XtreamLiveChannel) -> Unit,
    onToggleFavorite: (Int) -> Unit,
    onClose: () -> Unit,
    language: AppLanguage,
    catchupStart: Long? = null,
    onCatchupStartChange: (Long?) -> Unit = {},
    onRightIdle: (() -> Unit)? = null,
    okOpensList: Boolean = false,
    onMenu: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
    onSplitScreen: (() -> Unit)? = null,
    onHideCategories: ((Set<String>) -> Unit)? = null,
    onDrawerOpenChange: ((Boolean) -> Unit)? = null,
    splitInfo: Boolean = false,
) {
    LivaColors.OnVideo()
    val context = LocalContext.current
    val isTv = remember(context) { isAndroidTv(context) }
    val compact = isCompactDevice()
    // Riavvio della riproduzione richiamato dal controllo del segnale.
    val restartRef = remember { AtomicReference<(() -> Unit)?>(null) }
    // The lambda reads restartRef at call time. rememberSignalStatus therefore keeps one stable
    // callback, while restartPlayback, rebuilt whenever its keys change, is stored into the
    // reference on each composition.
    val signalRecover: () -> Unit = remember(restartRef) { { restartRef.get()?.invoke() } }
    val signal = rememberSignalStatus(player, onRetry = { signalRecover(); true })
    val signalLost = signal.lost

    // Indicatore di caricamento solo dopo 3 s di buffering continuo.
    val loadingVisible by produceState(false, player) {
        // Polled every 250 ms. Buffering counts only while playWhenReady, so a paused player that
        // is buffering never shows the spinner, and any non-buffering sample restarts the wait.
        var bufferingSince = 0L
        while (true) {
            val buffering = player.playbackState == Player.STATE_BUFFERING && player.playWhenReady
            val now = SystemClock.elapsedRealtime()
            if (!buffering) bufferingSince = 0L else if (bufferingSince == 0L) bufferingSince = now
            value = buffering && now - bufferingSince >= 3000L
            delay(250L)
        }
    }

    // Keyed on the list and its size, so a new list or a changed count rebuilds the lookup set.
    val favoriteSet = remember(favoriteIds, favoriteIds.size) { favoriteIds.toHashSet() }
    val rootFocusRequester = remember { FocusRequester() }
    val drawerFocusRequester = remember { FocusRequester() }
    val drawerFocusedCategoryState = remember { mutableStateOf<String?>(null) }
    // Off TV the system bars are hidden while the player is shown and restored on dispose. Keyed
    // on isTv, so the effect reruns if that value changes.
    DisposableEffect(isTv) {
        val window = (context as? Activity)?.window
        val insets = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        if (!isTv) insets?.hide(WindowInsetsCompat.Type.systemBars())
        onDispose { if (!isTv) insets?.show(WindowInsetsCompat.Type.systemBars()) }
    }
    // Keeps the screen awake while the player is in composition, and clears the flag when it
    // leaves.
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    // Recomputed on each composition from the programme list and the nowMs the caller passes in.
    val currentProgram = findCurrentProgram(epgPrograms, nowMs)
    val nextProgram = findNextProgram(epgPrograms, nowMs)
    // Master visibility flag for the controls and info overlays; most overlays below check it.
    val showEpgBar = remember { mutableStateOf(true) }
    // Counter bumped by every user action. The auto-hide effect restarts its timer whenever it
    // changes.
    val controlsVersion = remember { mutableStateOf(0) }
    // Saved first-visible index and offset of the category list. It is cleared when the drawer
    // closes, so the next opening starts at the browsed category.
    val drawerCategoryScroll = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val touchLockedState = remember { mutableStateOf(false) }
    var touchLocked by touchLockedState
    val touchSettingsOpenState = remember { mutableStateOf(false) }
    var touchSettingsOpen by touchSettingsOpenState
    val aspectToastState = remember { mutableStateOf<String?>(null) }
    var aspectToast by aspectToastState
    val aspectToastKey = remember { mutableIntStateOf(0) }
    // Two separate settings reads. The aspect value feeds the touch layer through aspectState, and
    // touchSettings feeds the swipe and side-gesture flags through settingsState.
    val settings = rememberAppSettings()
    val mode = settings.aspect
    val aspectState = rememberUpdatedState(mode)
    val touchSettings = rememberAppSettings()
    val settingsState = rememberUpdatedState(touchSettings)
    // On touch devices with swipe zapping off, on-screen channel buttons take its place.
    val showChannelButtons = !isTv && !touchSettings.swipeChannels
    val touchBarOpenState = remember { mutableStateOf(false) }
    var touchBarOpen by touchBarOpenState
    // The portrait layout exists only on touch devices outside split info.
    val portrait = rememberPlayerPortrait(!isTv && !splitInfo, touchLocked)
    // When the controls hide in landscape, the top bar and its settings panel close too, so they
    // reopen collapsed.
    LaunchedEffect(showEpgBar.value, portrait) {
        if (!showEpgBar.value && !portrait) {
            touchSettingsOpen = false
            touchBarOpen = false
        }
    }
    // Locking the screen hides the controls immediately.
    LaunchedEffect(touchLocked, showEpgBar.value) {
        if (touchLocked && showEpgBar.value) showEpgBar.value = false
    }
    // Keyed on the toast counter, so each new aspect change restarts the 1.4 s display. The
    // initial run, with no toast, returns at once.
    LaunchedEffect(aspectToastKey.intValue) {
        if (aspectToast == null) return@LaunchedEffect
        delay(1400L)
        aspectToast = null
    }
    // Auto-nascondi controlli in base al timeout impostato.
    val autoHideMs = SettingsStore.current.controlsTimeoutMs
    // A timeout that differs from the default and is above zero overrides the fallback. The
    // default itself maps to 3000 ms on TV and 4500 ms elsewhere. Example: with the default
    // setting a TV hides its controls after 3 s.
    val controlsTimeout = if (autoHideMs != AppSettings().controlsTimeoutMs && autoHideMs > 0) {
        autoHideMs.toLong()
    } else if (isTv) {
        3000L
    } else {
        4500L
    }
    val volume = rememberVolumeController()
    val showVolumeBar = remember { mutableStateOf(false) }
    val brightness = rememberBrightnessController()
    val brightnessVisible = remember { mutableStateOf(false) }
    val volumeGestureActive = remember { mutableStateOf(false) }
    // A one-element array, so bindTouchWrapper's gesture callbacks can carry a fractional volume
    // remainder across drag events without causing recomposition.
    val gestureAccumulator = remember { floatArrayOf(0f) }
    // Version 0 is the untouched state. Each later change shows the indicator for 1.2 s, and a
    // newer change restarts the effect and its timer.
    LaunchedEffect(brightness.version) {
        if (brightness.version == 0) return@LaunchedEffect
        brightnessVisible.value = true
        delay(1200L)
        brightnessVisible.value = false
    }
    LaunchedEffect(volume.muted, channel.streamId) {
        // Mute is applied through the player's own volume and reapplied when the channel changes.
        player.volume = if (volume.muted) 0f else 1f
    }
    LaunchedEffect(Unit) {
        // drop(1) skips the starting level, so the bar appears only on actual volume or mute changes.
        snapshotFlow { volume.level to volume.muted }.drop(1).collect { showVolumeBar.value = true }
    }

    // Which side panel is open: none, the channel list or the category list.
    val drawerState = remember { mutableStateOf(FullscreenDrawer.NONE) }
    var drawer by drawerState
    val drawerHide = rememberCategoryHideState()
    val drawerHideFocus = remember { FocusRequester() }
    val drawerHideCancelFocus = remember { FocusRequester() }
    val drawerListFocus = remember { FocusRequester() }
    // Wraps the caller's hide callback. When none is given, confirming does nothing.
    val onHideConfirm: (Set<String>) -> Unit = remember(drawerHide, categoryEntries, onHideCategories) {
        { hidden -> onHideCategories?.invoke(hidden) }
    }
    // Back first leaves hide selection, and only then closes the drawer.
    BackHandler(drawer != FullscreenDrawer.NONE) {
        if (drawerHide.selecting) drawerHide.cancel() else drawer = FullscreenDrawer.NONE
    }
    // Leaving the category panel drops any hide selection, and closing the drawer clears the saved
    // scroll. The parent is told whether any drawer is open.
    LaunchedEffect(drawer) {
        if (drawer != FullscreenDrawer.CATEGORIES) drawerHide.cancel()
        if (drawer == FullscreenDrawer.NONE) drawerCategoryScroll.value = null
        onDrawerOpenChange?.invoke(drawer != FullscreenDrawer.NONE)
    }
    // The hide menu is composed only when the caller can receive the hidden set.
    if (onHideCategories != null) {
        CategoryHideMenu(drawerHide, language, categoryEntries.map { it.id to it.name }, { onHideConfirm(it.toSet()) }, "live")
    }

    // The category browsed in the drawer, which fullscreenChannels is built from.
    val fullscreenCategoryIdState = remember { mutableStateOf(initialCategory) }
    var fullscreenCategoryId by fullscreenCategoryIdState
    // The category the current channel was launched from. It decides the zap list, and every
    // change is reported through onCategoryChanged.
    val launchCategoryIdState = remember { mutableStateOf(initialCategory) }
    var launchCategoryId by launchCategoryIdState
    LaunchedEffect(launchCategoryId) { onCategoryChanged(launchCategoryId) }

    // These states are recreated per stream, so after a channel switch the placeholders show until
    // the poll fills them in.
    val videoInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var videoInfo by videoInfoState
    val fpsInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var fpsInfo by fpsInfoState
    val audioInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var audioInfo by audioInfoState
    val audioTrackCountState = remember(channel.streamId) { mutableStateOf(0) }
    var audioTrackCount by audioTrackCountState
    // -1 means no audio track is selected.
    val audioTrackIndexState = remember(channel.streamId) { mutableIntStateOf(-1) }
    var audioTrackIndex by audioTrackIndexState

    // Tieni traccia del canale precedente: quando l'attuale cambia, il vecchio
    // diventa "visto prima".
    val watchedNow = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    val watchedBefore = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    LaunchedEffect(channel.streamId) {
        val now = watchedNow.value
        if (now != null && now.streamId != channel.streamId) watchedBefore.value = now
        watchedNow.value = channel
    }
    // The current channel is never offered as the previous one.
    val previousChannel = watchedBefore.value?.takeIf { it.streamId != channel.streamId }

    // Poll dei formati: 200 ms finché l'audio non è etichettato, poi ogni 2 s.
    LaunchedEffect(channel.streamId) {
        // Resets the labels and removes any audio override left from the previous channel, so the
        // new stream starts on the player's default audio choice.
        videoInfo = "\u2014"
        fpsInfo = "\u2014"
        audioInfo = "\u2014"
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO).build()
        // triedNextTrack and audioLabeled drive the fallback steps below; ticks counts polls since
        // the channel started.
        var triedNextTrack = false
        var audioLabeled = false
        var ticks = 0
        while (true) {
            val videoFormat = player.videoFormat
            val audioFormat = player.audioFormat
            // Resolution is written only once both dimensions are known.
            if (videoFormat != null) {
                val width = videoFormat.width
                if (width > 0) {
                    val height = videoFormat.height
                    if (height > 0) videoInfo = "${width}x$height"
                }
                val frameRate = videoFormat.frameRate
                // Whole frame rates print without decimals: 25 becomes "25 FPS" and 29.97 becomes
                // "29.97 FPS".
                if (frameRate > 0f) {
                    fpsInfo = if (frameRate % 1f == 0f) "${frameRate.toInt()} FPS"
                    else String.format("%.2f", frameRate) + " FPS"
                }
            }
            val audio = audioTrackInfo(player)
            // Count and index are written on every poll, so the track badge follows track changes.
            audioTrackCount = audio.count
            audioTrackIndex = audio.selectedIndex
            // Info solo quando c'è una traccia audio selezionata (index != -1).
            if (audioFormat != null && audio.selectedIndex >= 0) {
                audioInfo = audioCodecLabel(audioFormat.sampleMimeType, audioFormat.codecs)
                audioLabeled = true
            }
            // Runs while no audio format is labelled. From tick 12 (about 2.4 s at 200 ms a tick)
            // the player is switched to the next audio track, retried each tick while
            // selectNextAudioTrack returns false. At tick 40 (about 8 s) the codec announced by
            // the first audio track is shown instead.
            if (!audioLabeled) {
                if (!triedNextTrack && ticks >= 12) triedNextTrack = player.selectNextAudioTrack()
                if (ticks == 40) {
                    val announced = announcedAudioLabel(player)
                    if (announced != null) audioInfo = announced
                }
            }
            ticks++
            delay(if (audioLabeled) 2000L else 200L)
        }
    }

    // Auto-hide timer. collectLatest cancels the pending delay on every new counter value or
    // settings-panel toggle. A new counter value shows the controls, an open settings panel
    // suspends hiding, and otherwise the controls and volume bar hide after controlsTimeout. The
    // effect is keyed on the channel, so a switch starts over with lastVersion at -1 and shows the
    // controls.
    LaunchedEffect(channel.streamId, controlsTimeout) {
        var lastVersion = -1
        snapshotFlow { controlsVersion.value to touchSettingsOpen }.collectLatest { (version, settingsOpen) ->
            if (version != lastVersion) {
                lastVersion = version
                showEpgBar.value = true
            }
            if (settingsOpen) return@collectLatest
            delay(controlsTimeout)
            showEpgBar.value = false
            showVolumeBar.value = false
        }
    }

    // Drops entries with stream id 0, blank names and category-header rows before any list is
    // built.
    val baseChannels = remember(channels, channels.size) {
        channels.filter {
            it.streamId != 0 && !it.name.isBlank() && !isCategoryHeaderChannelFast(it, emptySet())
        }
    }
    // I canali bloccati per controllo genitori non sono raggiungibili.
    val fullscreenChannels = remember(
        baseChannels, fullscreenCategoryId, favoriteIds.toList(), UserLive.version, LiveLocks.closed,
        LiveLocks.locked
    ) {
        // A closed category yields no channels until it is unlocked.
        if (LiveLocks.closed.contains(fullscreenCategoryId)) {
            emptyList()
        } else {
            // A user-defined list wins when UserLive returns one. FAVORITES keeps the favourites
            // order without locked categories, ALL skips the "__user_only__" entries and locked
            // categories, and any other id matches exactly.
            val filtered = UserLive.filter(fullscreenCategoryId, baseChannels) ?: when (fullscreenCategoryId) {
                "FAVORITES" -> FavoritesStore.inOrder(
                    baseChannels.filter { !LiveLocks.locked.contains(it.categoryId) }, favoriteIds
                ) { it.streamId }
                "ALL" -> baseChannels.filter {
                    it.categoryId != "__user_only__" && !LiveLocks.locked.contains(it.categoryId)
                }
                else -> baseChannels.filter { it.categoryId == fullscreenCategoryId }
            }
            // Removing duplicate stream ids also keeps the drawer LazyColumn's keys unique.
            filtered.distinctBy { it.streamId }
        }
    }
    // Recomputed when the list or the merged-playlist version changes.
    val isMixed = remember(fullscreenChannels, MergedLive.version) { MergedLive.isMixed(fullscreenChannels) }
    val channelsByCategory = remember(baseChannels) { baseChannels.groupBy { it.categoryId } }
    val launchChannels = remember(
        baseChannels, launchCategoryId, favoriteIds.toList(), UserLive.version, LiveLocks.locked
    ) {
        // Uses the same category rules through channelsOf, applied to the launch category.
        channelsOf(baseChannels, favoriteIds, channelsByCategory, launchCategoryId)
    }
    val launchedIds = remember(launchChannels) { launchChannels.mapTo(HashSet()) { it.streamId } }
    // Channels sharing the playing channel's category; empty when that category is blank.
    val sameCategoryChannels = remember(baseChannels, channel.categoryId) {
        if (!channel.categoryId.isBlank()) channelsByCategory[channel.categoryId] ?: emptyList() else emptyList()
    }
    val launched = launchedIds.contains(channel.streamId)
    // Zap order: the launch list when the current channel is in it, else the channel's own
    // category, else everything. An empty choice falls back to all channels. Example: a channel
    // with a blank category zaps through baseChannels.
    val zapChannels = remember(baseChannels, launchChannels, sameCategoryChannels, launched) {
        val source = if (launched) launchChannels
        else if (!channel.categoryId.isBlank()) sameCategoryChannels
        else baseChannels
        if (source.isEmpty()) baseChannels else source
    }
    val currentIndex = remember(zapChannels, channel.streamId) {
        // -1 when the channel is not in the zap list; selectRelative then counts from index 0.
        zapChannels.indexOfFirst { it.streamId == channel.streamId }
    }
    val lockContext = LocalContext.current
    LaunchedEffect(fullscreenCategoryId) {
        // Reported on every browse change, including the first composition.
        CategoryLocks.onCategoryChanged(lockContext, "live", fullscreenCategoryId)
    }
    // A stable lambda used by nearly every handler to restart the auto-hide timer.
    val wakeControls: () -> Unit = remember { { controlsVersion.value = controlsVersion.value + 1 } }
    LaunchedEffect(portrait) {
        // Turning to portrait closes the drawer and points browsing at the drawer's start
        // category, which the portrait panel lists.
        if (portrait) {
            drawer = FullscreenDrawer.NONE
            fullscreenCategoryId = drawerStartCategory(
                categoryEntries, launchedIds, channel, categories, launchCategoryIdState
            )
        }
    }
    LaunchedEffect(portrait, drawer) {
        // Keeps the drawer closed while in portrait, whatever opens it.
        if (portrait && drawer != FullscreenDrawer.NONE) drawer = FullscreenDrawer.NONE
    }
    // Read during composition. The effect consumes the request by clearing it before zapping by
    // its step.
    val remoteZap = TvLink.zapRequest
    LaunchedEffect(remoteZap) {
        if (remoteZap == null) return@LaunchedEffect
        TvLink.zapRequest = null
        selectRelative(zapChannels, currentIndex, onChannelSelected, remoteZap.step)
        wakeControls()
    }
    val remoteCategory = TvLink.categoryRequest
    // A requested category stays pending until the entries contain it. Keying on the entry count
    // retries once categories load.
    LaunchedEffect(remoteCategory, categoryEntries.size) {
        if (remoteCategory == null) return@LaunchedEffect
        if (categoryEntries.any { it.id == remoteCategory }) {
            TvLink.categoryRequest = null
            fullscreenCategoryId = remoteCategory
            launchCategoryId = remoteCategory
            wakeControls()
        }
    }
    // One tap does the first that applies: close an open drawer, hide visible controls (and the
    // volume bar off TV), or show the controls and restart the timer.
    val toggleControls: () -> Unit = remember(isTv) {
        {
            if (drawer != FullscreenDrawer.NONE) {
                drawer = FullscreenDrawer.NONE
            } else if (showEpgBar.value) {
                showEpgBar.value = false
                if (!isTv) showVolumeBar.value = false
            } else {
                showEpgBar.value = true
                controlsVersion.value = controlsVersion.value + 1
            }
        }
    }

    // Finestra di catchup del server (massimo 14 ore).
    val archiveWindowMs = remember(channel.streamId, channel.tvArchive, channel.tvArchiveDays) {
        if (channel.tvArchive && !M3uSource.isM3u(serverUrl)) {
            // Example: 3 archive days give 259200000 ms, which is capped to 50400000.
            minOf(channel.tvArchiveDays * 86400000L, 50400000L)
        } else {
            0L
        }
    }
    // The archive path also needs the remote "catchup" flag to be on.
    val archiveAvailable = archiveWindowMs > 0L && LivaCloud.flag("catchup")
    // The local buffer span is polled every second; the loop restarts per channel.
    val localSpanState = remember { mutableStateOf(LocalTimeshift.spanMs()) }
    var localSpan by localSpanState
    LaunchedEffect(channel.streamId) {
        while (true) {
            localSpan = LocalTimeshift.spanMs()
            delay(1000L)
        }
    }
    // Local rewind is used only without provider archive, with the "rewind" flag on, an active
    // local source, and at least 15 s buffered.
    val localRewind = !archiveAvailable && LivaCloud.flag("rewind") && LocalTimeshift.activeUrl != null &&
        localSpan >= 15000L
    val rewindAvailable = archiveAvailable || localRewind
    // Never below 1 ms, so CatchupBar divides by a nonzero window.
    val rewindWindowMs = if (archiveAvailable) archiveWindowMs else localSpan.coerceAtLeast(1L)
    // Position within the catch-up stream, mirrored from the player below; reset per channel.
    val catchupPositionState = remember(channel.streamId) { mutableStateOf(0L) }
    var catchupPosition by catchupPositionState
    val seekModeState = remember(channel.streamId) { mutableStateOf(false) }
    var seekMode by seekModeState
    val seekPreviewState = remember(channel.streamId) { mutableStateOf<Long?>(null) }
    var seekPreview by seekPreviewState
    // Not keyed on the channel: the wall clock for the catch-up bar, ticked below.
    val catchupNowState = remember { mutableStateOf(System.currentTimeMillis()) }
    var catchupNow by catchupNowState
    // Cached server time zone for the non-merged account, filled by startCatchup on first use.
    val serverZone = remember { mutableStateOf<ZoneId?>(null) }
    val catchupScope = rememberCoroutineScope()
    // The single pending commit job shared by every seek path, so a new seek can cancel the
    // previous one.
    val seekCommitJob = remember { mutableStateOf<Job?>(null) }
    // Read by startCatchup after its async zone lookup, to drop a start meant for a channel no
    // longer playing.
    val latestChannel = rememberUpdatedState(channel)
    // While in catch-up the player's position is mirrored every second. Leaving catch-up changes
    // the key and stops the loop.
    LaunchedEffect(catchupStart) {
        while (catchupStart != null) {
            catchupPosition = player.currentPosition.coerceAtLeast(0L)
            delay(1000L)
        }
    }
    // The catch-up clock ticks only while the controls show and rewind is available. Once the
    // controls hide, seek mode is dropped.
    LaunchedEffect(showEpgBar.value, rewindAvailable) {
        while (showEpgBar.value && rewindAvailable) {
            catchupNow = System.currentTimeMillis()
            delay(1000L)
        }
        if (!showEpgBar.value) seekMode = false
    }
    // Wall-clock time at which the user paused; null while playing. Reset per channel.
    val pausedAtState = remember(channel.streamId) { mutableStateOf<Long?>(null) }
    var pausedAt by pausedAtState
    // Used for signal recovery. In catch-up it restarts at the catch-up start plus the mirrored
    // position; otherwise it re-prepares and plays the live item.
    val restartPlayback: () -> Unit = remember(
        catchupStart, player, seekPreviewState, rewindWindowMs, archiveAvailable, onCatchupStartChange,
        catchupScope, channel, serverUrl, username, password, catchupPositionState, latestChannel
    ) {
        {
            val start = catchupStart
            if (start != null) {
                startCatchup(
                    seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player, catchupScope,
                    channel, seekPreviewState, catchupStart, serverUrl, username, password, catchupPositionState,
                    serverZone, latestChannel, start + catchupPosition
                )
            } else {
                player.prepare()
                player.play()
            }
        }
    }
    // Refreshed on every composition, so the signal callback always reaches the latest restart
    // lambda.
    restartRef.set(restartPlayback)
    // Back leaves seek mode and discards the preview without seeking.
    BackHandler(seekMode || seekPreview != null) {
        seekCommitJob.value?.cancel()
        seekPreview = null
        seekMode = false
        wakeControls()
    }
    // Digits typed so far for direct channel entry, and the job that resolves them after a pause.
    val digitInputState = remember { mutableStateOf("") }
    var digitInput by digitInputState
    val digitJobState = remember { mutableStateOf<Job?>(null) }
    var digitJob by digitJobState
    val digitScope = rememberCoroutineScope()
    val showTechInfo = rememberAppSettings().showTechInfo
    // Null unless the connection display setting is on and the poll has a count.
    val connectionCount = rememberLiveConnectionCount(
        rememberAppSettings().showConnections, channel.streamId, serverUrl, username, password
    )
    val infoBarStyle = rememberAppSettings().infoBarStyle
    // Non-full info styles use the small pill, but seeking, previewing or catch-up force the full
    // bar, which holds the catch-up controls.
    val compactInfo = infoBarStyle != InfoBarStyle.FULL && !seekMode && seekPreview == null && catchupStart == null
    // In portrait the stats row is part of the panel, so only the setting decides. In landscape it
    // also needs the full bar visible and no drawer.
    val statsVisible = showTechInfo && !splitInfo &&
        (portrait || (!compactInfo && showEpgBar.value && drawer == FullscreenDrawer.NONE))
    // "Technical info on screen": the statistics panel over the landscape video.
    val statsOverlay = ExtraSettings.techInfo && !splitInfo && !portrait && drawer == FullscreenDrawer.NONE
    // Statistics are collected only while one of the two views needs them.
    val stats = rememberPlaybackStats(player, statsVisible || statsOverlay)
    val numbers = AccountSettingsStore.current.channels.numbers
    // A number assigned in the account settings wins. Otherwise, with server numbering on, the
    // channel's 1-based position in channels is used, so the fifth channel shows 5.
    val channelNumber = remember(channel.streamId, channels, numbers) {
        numbers[channel.streamId] ?: if (SettingsStore.current.useServerChannelNumbers) {
            channels.indexOfFirst { it.streamId == channel.streamId }.takeIf { it >= 0 }?.plus(1)
        } else {
            null
        }
    }
    // Digits accumulate and each one restarts a 1.5 s timer. When it fires, the number is matched
    // first against assigned numbers, then as a 1-based position in channels. Example: pressing 1
    // then 2 within 1.5 s tunes number 12. A number naming the current channel is ignored.
    val onDigit: (Int) -> Unit = remember(digitScope, numbers, channels, channel, onChannelSelected) {
        { digit ->
            wakeControls()
            digitInput += digit
            digitJob?.cancel()
            digitJob = digitScope.launch {
                delay(1500L)
                val number = digitInput.toIntOrNull()
                digitInput = ""
                if (number != null) {
                    val targetId = numbers.entries.firstOrNull { it.value == number }?.key
                    val target = if (targetId != null) channels.firstOrNull { it.streamId == targetId }
                    else channels.getOrNull(number - 1)
                    if (target != null && target.streamId != channel.streamId) onChannelSelected(target)
                }
            }
        }
    }
    // On TV, focus goes to the video box shortly after entry. runCatching keeps a failed request
    // from throwing while the requester is not yet attached.
    LaunchedEffect(isTv) {
        if (!isTv) return@LaunchedEffect
        delay(120L)
        runCatching { rootFocusRequester.requestFocus() }
    }
    // On TV an open drawer takes focus, retried up to 8 times 120 ms apart (about 1 s) while its
    // list attaches. Closing the drawer returns focus to the video box.
    LaunchedEffect(drawer, fullscreenCategoryId) {
        if (isTv && drawer != FullscreenDrawer.NONE) {
            delay(90L)
            for (attempt in 0 until 8) {
                if (runCatching { drawerFocusRequester.requestFocus() }.isSuccess) return@LaunchedEffect
                delay(120L)
            }
            return@LaunchedEffect
        }
        if (isTv && drawer == FullscreenDrawer.NONE) {
            delay(80L)
            runCatching { rootFocusRequester.requestFocus() }
        }
    }
    // Evita che il rilascio di OK dopo l'apertura della lista la richiuda.
    val swallowOkUp = remember { booleanArrayOf(false) }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        Column(Modifier.fillMaxSize().then(if (portrait) stableInsets() else Modifier)) {
            // Portrait shows a 16:9 video box at the top with the panel below it; landscape fills
            // the screen. On TV this box is the root focus target for the key handler.
            Box(
                (if (portrait) Modifier.fillMaxWidth().aspectRatio(1.7777778f) else Modifier.fillMaxSize())
                    .background(Color.Black)
                    .then(if (isTv) Modifier.focusRequester(rootFocusRequester).focusable() else Modifier)
                    .onPreviewKeyEvent { keyEvent ->
                        val event = keyEvent.nativeKeyEvent
                        // Swallows the OK release that follows the press which opened the channel
                        // list, so the newly focused row does not take it as a click.
                        if (isTv && swallowOkUp[0] && event.action == KeyEvent.ACTION_UP &&
                            (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER ||
                                event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        ) {
                            swallowOkUp[0] = false
                            return@onPreviewKeyEvent true
                        }
                        // From here on only TV key-down events are handled; touch devices and key
                        // releases pass through.
                        if (!isTv || event.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                        val keyCode = event.keyCode
                        // Page or channel up zaps forward in the zap list; page or channel down
                        // goes backwards.
                        if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, 1)
                            wakeControls()
                            return@onPreviewKeyEvent true
                        }
                        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, -1)
                            wakeControls()
                            return@onPreviewKeyEvent true
                        }
                        // Digits go to number entry only while no drawer is open.
                        if (drawer == FullscreenDrawer.NONE && keyCode >= KeyEvent.KEYCODE_0 &&
                            keyCode <= KeyEvent.KEYCODE_9
                        ) {
                            onDigit(keyCode - KeyEvent.KEYCODE_0)
                            return@onPreviewKeyEvent true
                        }
                        if (drawer == FullscreenDrawer.NONE && rewindAvailable) {
                            val repeatCount = event.repeatCount
                            // Rewind and fast-forward enter seek mode and step the preview. The
                            // repeat count of a held key makes the steps larger.
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                                seekMode = true
                                seekStep(
                                    seekCommitJob, catchupScope, seekPreviewState, catchupStart, catchupPositionState,
                                    rewindWindowMs, archiveAvailable, onCatchupStartChange, player, channel, serverUrl,
                                    username, password, serverZone, latestChannel, -1, repeatCount
                                )
                                wakeControls()
                                return@onPreviewKeyEvent true
                            }
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                                seekMode = true
                                seekStep(
                                    seekCommitJob, catchupScope, seekPreviewState, catchupStart, catchupPositionState,
                                    rewindWindowMs, archiveAvailable, onCatchupStartChange, player, channel, serverUrl,
                                    username, password, serverZone, latestChannel, 1, repeatCount
                                )
                                wakeControls()
                                return@onPreviewKeyEvent true
                            }
                            // In seek mode OK commits the preview, up or down cancel it, and left
                            // or right step it. Other keys fall through to the handling below.
                            if (seekMode) {
                                when (keyCode) {
                                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                                        val preview = seekPreview
                                        seekMode = false
                                        // Without a preview, OK just leaves seek mode.
                                        if (preview != null) {
                                            startCatchup(
                                                seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange,
                                                player, catchupScope, channel, seekPreviewState, catchupStart,
                                                serverUrl, username, password, catchupPositionState, serverZone,
                                                latestChannel, preview
                                            )
                                        }
                                        wakeControls()
                                        return@onPreviewKeyEvent true
                                    }
                                    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                                        seekCommitJob.value?.cancel()
                                        seekPreview = null
                                        seekMode = false
                                        wakeControls()
                                        return@onPreviewKeyEvent true
                                    }
                                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                                        seekStep(
                                            seekCommitJob, catchupScope, seekPreviewState, catchupStart,
                                            catchupPositionState, rewindWindowMs, archiveAvailable,
                                            onCatchupStartChange, player, channel, serverUrl, username, password,
                                            serverZone, latestChannel, -1, repeatCount
                                        )
                                        wakeControls()
                                        return@onPreviewKeyEvent true
                                    }
                                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                        seekStep(
                                            seekCommitJob, catchupScope, seekPreviewState, catchupStart,
                                            catchupPositionState, rewindWindowMs, archiveAvailable,
                                            onCatchupStartChange, player, channel, serverUrl, username, password,
                                            serverZone, latestChannel, 1, repeatCount
                                        )
                                        wakeControls()
                                        return@onPreviewKeyEvent true
                                    }
                                }
                            }
                        }
                        when (keyCode) {
                            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                                // With a drawer open, OK is left to the focused list row.
                                if (drawer != FullscreenDrawer.NONE) return@onPreviewKeyEvent false
                                if (!splitInfo) {
                                    // The first OK while the info bar shows and rewind is
                                    // available enters seek mode. Otherwise, when configured, OK
                                    // opens the channel list and arms the release swallow.
                                    if (rewindAvailable && showEpgBar.value) {
                                        seekMode = true
                                    } else if (okOpensList) {
                                        fullscreenCategoryId = drawerStartCategory(
                                            categoryEntries, launchedIds, channel, categories, launchCategoryIdState
                                        )
                                        drawer = FullscreenDrawer.CHANNELS
                                        swallowOkUp[0] = true
                                    }
                                }
                                wakeControls()
                                true
                            }
                            KeyEvent.KEYCODE_MENU -> {
                                // Menu is handled only with no drawer open and a callback given.
                                if (drawer == FullscreenDrawer.NONE && onMenu != null) {
                                    onMenu()
                                    true
                                } else {
                                    false
                                }
                            }
                            KeyEvent.KEYCODE_INFO -> {
                                wakeControls()
                                true
                            }
                            KeyEvent.KEYCODE_VOLUME_MUTE -> {
                                volume.toggleMute()
                                wakeControls()
                                true
                            }
                            // Volume up leaves mute (also at the top level) and still raises the volume.
                            KeyEvent.KEYCODE_VOLUME_UP -> {
                                volume.clearMute()
                                // Returns false, so the system still raises the volume.
                                false
                            }
                            KeyEvent.KEYCODE_LAST_CHANNEL -> {
                                // Returns false when there is no previous channel, leaving the key
                                // to the system.
                                val previous = previousChannel
                                if (previous != null) {
                                    onChannelSelected(previous)
                                    wakeControls()
                                    true
                                } else {
                                    false
                                }
                            }
                            // D-pad up moves to the previous entry of the zap list and down to the
                            // next, the reverse of channel up and down.
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                if (drawer == FullscreenDrawer.NONE) {
                                    selectRelative(zapChannels, currentIndex, onChannelSelected, -1)
                                    wakeControls()
                                    true
                                } else {
                                    false
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                if (drawer == FullscreenDrawer.NONE) {
                                    selectRelative(zapChannels, currentIndex, onChannelSelected, 1)
                                    wakeControls()
                                    true
                                } else {
                                    false
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                // Left goes one panel deeper: from nothing to channels, from
                                // channels to categories. From categories it either moves focus to
                                // the hide confirm button (or cancel, when nothing is checked)
                                // during selection, or closes the drawer.
                                when (drawer) {
                                    FullscreenDrawer.NONE -> {
                                        fullscreenCategoryId = drawerStartCategory(
                                            categoryEntries, launchedIds, channel, categories, launchCategoryIdState
                                        )
                                        drawer = FullscreenDrawer.CHANNELS
                                        wakeControls()
                                    }
                                    FullscreenDrawer.CHANNELS -> {
                                        drawer = FullscreenDrawer.CATEGORIES
                                        wakeControls()
                                    }
                                    FullscreenDrawer.CATEGORIES -> {
                                        if (drawerHide.selecting) {
                                            runCatching {
                                                (if (drawerHide.checked.isEmpty()) drawerHideCancelFocus
                                                else drawerHideFocus).requestFocus()
                                            }
                                        } else {
                                            drawer = FullscreenDrawer.NONE
                                        }
                                        wakeControls()
                                    }
                                }
                                // Left is always consumed, so focus never leaves the player.
                                true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // Right undoes Left. Idle calls onRightIdle, and channels closes
                                // the drawer. Categories opens the focused category (asking for
                                // the code when locked), or goes back to channels when none is
                                // focused.
                                when (drawer) {
                                    FullscreenDrawer.NONE -> {
                                        onRightIdle?.invoke()
                                        wakeControls()
                                    }
                                    FullscreenDrawer.CHANNELS -> {
                                        drawer = FullscreenDrawer.NONE
                                        wakeControls()
                                    }
                                    FullscreenDrawer.CATEGORIES -> {
                                        if (!drawerHide.selecting) {
                                            val focused = drawerFocusedCategoryState.value
                                            if (focused != null) {
                                                openDrawerCategory(
                                                    lockContext, fullscreenCategoryIdState, drawerState, focused
                                                )
                                            } else {
                                                drawer = FullscreenDrawer.CHANNELS
                                            }
                                        } else {
                                            runCatching {
                                                (if (drawerHide.checked.isEmpty()) drawerHideCancelFocus
                                                else drawerHideFocus).requestFocus()
                                            }
                                        }
                                        wakeControls()
                                    }
                                }
                                true
                            }
                            else -> false
                        }
                    }
            ) {
                // The update block reruns when the states it reads change, rebinding the touch
                // callbacks to the current zap list and index. onRelease is empty, so the player
                // is not released here.
                AndroidView(
                    factory = { viewContext -> TouchWrapper(viewContext) },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = {},
                    update = { view ->
                        bindTouchWrapper(
                            view, player, aspectState, settingsState, isTv, toggleControls, brightness,
                            volumeGestureActive, volume, gestureAccumulator, wakeControls, zapChannels, currentIndex,
                            onChannelSelected
                        )
                    }
                )
                // The clock moves below the back button when one is shown.
                val clockBelowBack = !isTv && onBack != null && showEpgBar.value && drawer == FullscreenDrawer.NONE
                val clockVisible = !isTv && !splitInfo && !touchLocked && showEpgBar.value &&
                    drawer == FullscreenDrawer.NONE
                PlayerClock(clockBelowBack, clockVisible, connectionCount)
                if (statsOverlay) StatsOverlay(stats, language, Modifier.align(Alignment.TopStart).then(stableInsets()).padding(start = 14.dp, top = 72.dp))
                // Shows the digits typed so far.
                if (digitInput.length > 0) {
                    Surface(
                        Modifier.align(Alignment.TopCenter).then(stableInsets()).padding(top = 26.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = OverlaySurface
                    ) {
                        Text(digitInput, Modifier.padding(horizontal = 18.dp, vertical = 8.dp), color = Color.White)
                    }
                }
                // The spinner is hidden while the no-signal overlay is up.
                if (loadingVisible && !signalLost) {
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center).size(if (compact) 38.dp else 48.dp),
                        color = OverlayAccent,
                        strokeWidth = 3.dp
                    )
                }
                if (signalLost) {
                    NoSignalOverlay(language, Modifier.matchParentSize(), reason = signal.reason)
                }
                if (splitInfo && showEpgBar.value && drawer == FullscreenDrawer.NONE) {
                    SplitInfoCard(
                        if (channelNumber != null) "$channelNumber - ${channel.name}" else channel.name,
                        epgPrograms, isTv, language, Modifier.align(Alignment.BottomCenter)
                    )
                }
                // Pill and full bar are mutually exclusive through compactInfo.
                if (!splitInfo && !portrait && compactInfo && showEpgBar.value && drawer == FullscreenDrawer.NONE) {
                    LiveInfoPill(
                        channel, channelNumber, infoBarStyle == InfoBarStyle.NAME_ONLY, compact, isTv,
                        Modifier.align(Alignment.BottomCenter).padding(bottom = if (compact) 12.dp else 26.dp)
                    )
                }
                if (!splitInfo && !portrait && !compactInfo && showEpgBar.value && drawer == FullscreenDrawer.NONE) {
                    Surface(
                        Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                        shape = RoundedCornerShape(topStart = 13.dp, topEnd = 13.dp),
                        color = OverlayPanelVeil
                    ) {
                        // Arguments map by position onto FullscreenInfoBar: the rewind window
                        // length becomes its timelineStart, archiveAvailable its isTimeshift, the
                        // ticking clock its catchupDurationState, seek mode its canSeekState, and
                        // the server zone its catchupActiveState.
                        FullscreenInfoBar(
                            rewindAvailable, rewindWindowMs, catchupStart, compact, isTv, language, seekPreviewState,
                            onCatchupStartChange, catchupPositionState, player, channel, serverUrl, username, password,
                            archiveAvailable, catchupScope, latestChannel, showTechInfo, catchupNowState, seekModeState,
                            seekCommitJob, wakeControls, serverZone, channelNumber, currentProgram, nowMs, strings,
                            nextProgram, audioTrackCountState, stats, videoInfoState, fpsInfoState, audioInfoState,
                            audioTrackIndexState
                        )
                    }
                }
                // Touch controls appear only off TV, unlocked, with the info visible and no
                // drawer.
                val controlsShown = !isTv && !touchLocked && showEpgBar.value && drawer == FullscreenDrawer.NONE
                // In split info the only control is a button that opens the category panel.
                if (controlsShown && splitInfo) {
                    Column(
                        Modifier.align(Alignment.CenterEnd).padding(end = 14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        OverlayControlButton(
                            Icons.Filled.List,
                            strings.categories,
                            buttonSize = fullscreenTouchButtonSize(),
                            iconSize = fullscreenTouchIconSize(),
                            onClick = {
                                fullscreenCategoryId = drawerStartCategory(
                                    categoryEntries, launchedIds, channel, categories, launchCategoryIdState
                                )
                                drawer = FullscreenDrawer.CATEGORIES
                                wakeControls()
                            }
                        )
                    }
                }
                if (controlsShown && !splitInfo && !portrait) {
                    Column(
                        Modifier.align(Alignment.TopEnd).then(stableInsets()).padding(top = 14.dp, end = 14.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        // From API 26 the PiP callback closes the settings panel and enters
                        // picture-in-picture; below that the button gets no callback.
                        val onPip: (() -> Unit)? = if (Build.VERSION.SDK_INT >= 26) {
                            remember(context) {
                                {
                                    touchSettingsOpen = false
                                    (context as? Activity)?.enterPictureInPictureMode(
                                        PictureInPictureParams.Builder().build()
                                    )
                                    Unit
                                }
                            }
                        } else {
                            null
                        }
                        // Callbacks are positional: bar toggle, favourite, PiP, aspect, settings,
                        // tech info, channel list, lock.
                        LiveTouchTopBar(
                            language,
                            touchBarOpen,
                            {
                                touchBarOpen = !touchBarOpen
                                // Collapsing the bar also closes its settings panel.
                                if (!touchBarOpen) touchSettingsOpen = false
                                wakeControls()
                            },
                            showTechInfo,
                            touchSettingsOpen,
                            onSplitScreen,
                            favoriteSet.contains(channel.streamId),
                            {
                                onToggleFavorite(channel.streamId)
                                wakeControls()
                            },
                            onPip,
                            {
                                // The last aspect mode wraps to the first. The toast key bump
                                // restarts the 1.4 s toast timer.
                                val next = AspectMode.entries[(mode.ordinal + 1) % AspectMode.entries.size]
                                SettingsStore.setAspect(context, next)
                                aspectToast = liveAspectLabel(language, next)
                                aspectToastKey.intValue = aspectToastKey.intValue + 1
                                wakeControls()
                            },
                            {
                                touchSettingsOpen = !touchSettingsOpen
                                wakeControls()
                            },
                            {
                                SettingsStore.toggleTechInfo(context)
                                wakeControls()
                            },
                            {
                                touchSettingsOpen = false
                                fullscreenCategoryId = drawerStartCategory(
                                    categoryEntries, launchedIds, channel, categories, launchCategoryIdState
                                )
                                drawer = FullscreenDrawer.CHANNELS
                                wakeControls()
                            },
                            {
                                touchSettingsOpen = false
                                drawer = FullscreenDrawer.NONE
                                showEpgBar.value = false
                                showVolumeBar.value = false
                                // Lock does not wake the controls; they stay hidden until
                                // unlocked.
                                touchLocked = true
                            },
                            compact
                        )
                        // The settings panel shows only under an expanded top bar.
                        if (touchSettingsOpen && touchBarOpen) {
                            Spacer(Modifier.height(8.dp))
                            LiveTouchSettingsPanel(player, language, compact, { wakeControls() })
                        }
                    }
                }
                // The channel buttons and centre controls give way to the settings panel while it
                // is open.
                if (controlsShown && !splitInfo && !portrait && showChannelButtons &&
                    (!touchSettingsOpen || !touchBarOpen)
                ) {
                    LiveChannelButtons(
                        language, compact,
                        {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, -1)
                            wakeControls()
                        },
                        {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, 1)
                            wakeControls()
                        },
                        Modifier.align(Alignment.CenterEnd).then(stableInsets())
                            .padding(end = 14.dp, bottom = if (compact) 40.dp else 60.dp)
                    )
                }
                if (controlsShown && !splitInfo && (!touchSettingsOpen || !touchBarOpen)) {
                    LiveCenterControls(
                        language, pausedAt != null, false, compact || portrait,
                        {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, -1)
                            wakeControls()
                        },
                        {
                            wakeControls()
                            // Pause records the wall time. On resume while live with rewind
                            // available, playback restarts at that time through startCatchup,
                            // which still goes live if less than 30 s passed. Example: after 2
                            // minutes paused, the stream resumes 2 minutes behind live. In
                            // catch-up or without rewind it just plays.
                            val paused = pausedAt
                            if (paused == null) {
                                player.pause()
                                pausedAt = System.currentTimeMillis()
                            } else {
                                pausedAt = null
                                if (rewindAvailable && catchupStart == null) {
                                    startCatchup(
                                        seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player,
                                        catchupScope, channel, seekPreviewState, catchupStart, serverUrl, username,
                                        password, catchupPositionState, serverZone, latestChannel, paused
                                    )
                                } else {
                                    player.play()
                                }
                            }
                        },
                        {
                            selectRelative(zapChannels, currentIndex, onChannelSelected, 1)
                            wakeControls()
                        },
                        Modifier.align(Alignment.Center)
                    )
                }
                if (controlsShown) {
                    if (onBack != null) {
                        TouchBackButton(
                            strings.back, compact, onBack,
                            Modifier.align(Alignment.TopStart).then(stableInsets()).padding(start = 14.dp, top = 14.dp)
                        )
                    }
                }
                val toast = aspectToast
                if (toast != null) {
                    LiveAspectToast(toast, Modifier.align(Alignment.Center))
                }
                if (touchLocked && !portrait) {
                    // While locked, back does nothing.
                    BackHandler(true) {}
                    LiveTouchLockOverlay(
                        language,
                        {
                            touchLocked = false
                            controlsVersion.value = controlsVersion.value + 1
                        },
                        Modifier.matchParentSize()
                    )
                }
                if (!isTv && brightnessVisible.value) {
                    BrightnessIndicator(
                        brightness.level,
                        Modifier.align(Alignment.TopCenter).then(stableInsets()).padding(top = 26.dp)
                    )
                }
                // The volume bar shares the top-centre spot with brightness, so it is hidden while
                // brightness is showing. On a TV it shows with the info bar, which the mute key wakes.
                if ((controlsShown || volumeGestureActive.value || isTv && showEpgBar.value) && !brightnessVisible.value && showVolumeBar.value &&
                    SettingsStore.current.showVolumeBar
                ) {
                    VolumeIndicator(
                        volume.level, volume.max, volume.muted,
                        Modifier.align(Alignment.TopCenter).then(stableInsets()).padding(top = 26.dp)
                    )
                }
                // The 300 dp drawer consumes BACK on both down and up and acts on the release. It
                // leaves hide selection or closes the drawer, and restarts the controls timer.
                if (drawer != FullscreenDrawer.NONE && !portrait) {
                    Surface(
                        Modifier.align(Alignment.CenterStart).fillMaxHeight().width(300.dp)
                            .onPreviewKeyEvent { keyEvent ->
                                val event = keyEvent.nativeKeyEvent
                                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (event.action == KeyEvent.ACTION_UP) {
                                        if (drawerHide.selecting) drawerHide.cancel() else drawer = FullscreenDrawer.NONE
                                        controlsVersion.value = controlsVersion.value + 1
                                    }
                                    true
                                } else {
                                    false
                                }
                            },
                        color = drawerPanelColor()
                    ) {
                        FullscreenDrawerContent(
                            categoryEntries, drawerCategoryScroll, drawerHide, strings, onHideCategories, channel,
                            lockContext, fullscreenChannels, favoriteSet, isMixed, nowMs, onChannelSelected, language,
                            drawerHideFocus, drawerHideCancelFocus, onHideConfirm, drawerFocusedCategoryState,
                            controlsVersion, drawerState, fullscreenCategoryIdState, drawerListFocus,
                            drawerFocusRequester, launchCategoryIdState
                        )
                    }
                }
            }
            if (portrait) {
                val title = if (channelNumber != null) "$channelNumber - ${channel.name}" else channel.name
                // Without rewind the portrait panel gets no catch-up bar.
                val catchupBar: (@Composable () -> Unit)? = if (!rewindAvailable) {
                    null
                } else {
                    {
                        PortraitCatchupBar(
                            rewindWindowMs, catchupStart, language, seekPreviewState, onCatchupStartChange,
                            catchupPositionState, player, channel, serverUrl, username, password, archiveAvailable,
                            catchupScope, latestChannel, catchupNowState, seekModeState, seekCommitJob, wakeControls,
                            serverZone
                        )
                    }
                }
                // Counts the buttons PortraitMenuItems draws: five fixed ones plus split and PiP
                // when present. Example: with both, the count is 7.
                val menuCount = (if (onSplitScreen != null) 1 else 0) + 5 + (if (Build.VERSION.SDK_INT >= 26) 1 else 0)
                val settingsPanel: (@Composable () -> Unit)? = if (!touchSettingsOpen) {
                    null
                } else {
                    { LiveTouchSettingsPanel(player, language, true, wakeControls) }
                }
                PortraitLivePanel(
                    language, strings, channel, title, currentProgram, nextProgram, nowMs,
                    catchupBar,
                    {
                        PortraitTechInfo(
                            stats, showTechInfo, language, videoInfoState, fpsInfoState, audioInfoState,
                            audioTrackCountState, audioTrackIndexState
                        )
                    },
                    {
                        PortraitMenuItems(
                            onSplitScreen, language, favoriteSet, channel, onToggleFavorite, context, mode,
                            showTechInfo, wakeControls, touchSettingsOpenState, aspectToastState, aspectToastKey,
                            showEpgBar, showVolumeBar, drawerState, touchLockedState
                        )
                    },
                    menuCount,
                    settingsPanel,
                    categoryEntries,
                    fullscreenCategoryId,
                    fullscreenChannels,
                    baseChannels,
                    favoriteSet,
                    isMixed,
                    { categoryId: String ->
                        fullscreenCategoryId = categoryId
                        wakeControls()
                    },
                    { selected: XtreamLiveChannel, categoryId: String ->
                        launchCategoryId = categoryId
                        // Picking a channel also makes its category the launch category, so
                        // zapping then moves within that list.
                        if (selected.streamId != channel.streamId) onChannelSelected(selected)
                        wakeControls()
                    },
                    { categoryId: String -> fullscreenCategoryId = categoryId },
                    Modifier.weight(1f)
                )
            }
        }
        // In portrait the lock overlay covers the whole root, the panel included.
        if (touchLocked && portrait) {
            BackHandler(true) {}
            LiveTouchLockOverlay(
                language,
                {
                    touchLocked = false
                    controlsVersion.value = controlsVersion.value + 1
                },
                Modifier.matchParentSize()
            )
        }
    }
}

// Bottom info panel of the fullscreen player: optional catchup bar, channel/now/next row and technical badges.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FullscreenInfoBar(
    showCatchupBar: Boolean,
    timelineStart: Long,
    catchupStart: Long?,
    compact: Boolean,
    large: Boolean,
    language: AppLanguage,
    previewTargetState: MutableState<Long?>,
    onPlayUrl: (Long?) -> Unit,
    catchupPositionState: MutableState<Long>,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    serverUrl: String,
    username: String,
    password: String,
    isTimeshift: Boolean,
    scope: CoroutineScope,
    catchupSerial: State<XtreamLiveChannel>,
    showStats: Boolean,
    catchupDurationState: MutableState<Long>,
    canSeekState: MutableState<Boolean>,
    seekJobState: MutableState<Job?>,
    onUserInteraction: () -> Unit,
    catchupActiveState: MutableState<ZoneId?>,
    channelNumber: Int?,
    currentProgram: XtreamEpgProgram?,
    now: Long,
    strings: LiveStrings,
    nextProgram: XtreamEpgProgram?,
    trackCountState: MutableState<Int>,
    stats: PlaybackStats,
    resolutionState: MutableState<String>,
    frameRateState: MutableState<String>,
    audioCodecState: MutableState<String>,
    trackIndexState: MutableState<Int>,
) {
    Column {
        if (showCatchupBar) {
            // timelineStart is the rewind window length and catchupDurationState holds the ticking
            // wall clock. The absolute watched time comes from catchupAbsolute.
            CatchupBar(
                timelineStart,
                catchupDurationState.value,
                catchupAbsolute(catchupStart, catchupPositionState),
                previewTargetState.value,
                catchupStart == null,
                canSeekState.value,
                compact,
                large,
                language,
                { target: Long ->
                    seekJobState.value?.cancel(null)
                    // A preview first cancels any pending commit.
                    previewSeek(timelineStart, previewTargetState, target)
                    onUserInteraction()
                },
                { target: Long ->
                    startCatchup(
                        seekJobState, timelineStart, isTimeshift, onPlayUrl, player, scope, channel,
                        previewTargetState, catchupStart, serverUrl, username, password, catchupPositionState,
                        catchupActiveState, catchupSerial, target
                    )
                    // Commits go through startCatchup, which goes live instead when the target is
                    // within 30 s of now.
                    onUserInteraction()
                },
                {
                    // Jump ten minutes back from the current catchup position
                    startCatchup(
                        seekJobState, timelineStart, isTimeshift, onPlayUrl, player, scope, channel,
                        previewTargetState, catchupStart, serverUrl, username, password, catchupPositionState,
                        catchupActiveState, catchupSerial,
                        catchupAbsolute(catchupStart, catchupPositionState) - 600000L
                    )
                    onUserInteraction()
                },
                {
                    // Live pill: resumes when already live; otherwise drops catch-up and reloads
                    // the live stream.
                    goLive(
                        seekJobState, catchupStart, onPlayUrl, player, channel, serverUrl, username, password,
                        previewTargetState, catchupPositionState
                    )
                    onUserInteraction()
                },
                Modifier.padding(
                    start = if (compact) 9.dp else 13.dp,
                    top = if (compact) 6.dp else 9.dp,
                    end = if (compact) 9.dp else 13.dp
                )
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = if (compact) 9.dp else if (large) 28.dp else 13.dp,
                    vertical = if (compact) 6.dp else if (large) 14.dp else 9.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three columns share the row by weights 0.95, 1.05 and 0.9.
            Row(modifier = Modifier.weight(0.95f), verticalAlignment = Alignment.CenterVertically) {
                ChannelLogo(channel, Modifier.size(if (compact) 24.dp else if (large) 46.dp else 34.dp))
                Spacer(Modifier.width(if (compact) 6.dp else if (large) 12.dp else 8.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = if (channelNumber != null) "$channelNumber - ${channel.name}" else channel.name,
                        color = OverlayTextPrimary,
                        fontSize = if (compact) 12.sp else if (large) 23.sp else 17.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = if (compact) 14.sp else if (large) 28.sp else 21.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    ChannelSourceBadge(channel.streamId, compact, Modifier.padding(top = 2.dp))
                }
            }
            Spacer(Modifier.width(if (compact) 8.dp else if (large) 22.dp else 14.dp))
            Column(modifier = Modifier.weight(1.05f)) {
                // With EPG data the slot shows the programme's start and end; without it, the
                // current time.
                Text(
                    text = if (currentProgram != null) {
                        formatEpgTime(currentProgram.startTime) + " \u2013 " + formatEpgTime(currentProgram.endTime)
                    } else {
                        formatEpgTime(now)
                    },
                    color = OverlayAccent,
                    fontSize = if (compact) 12.sp else if (large) 23.sp else 17.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = if (compact) 14.sp else if (large) 28.sp else 21.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(if (compact) 1.dp else 2.dp))
                Text(
                    text = currentProgram?.title ?: "\u2014",
                    color = OverlayTextPrimary,
                    fontSize = if (compact) 11.sp else if (large) 20.sp else 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = if (compact) 13.sp else if (large) 25.sp else 19.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(Modifier.height(if (compact) 3.dp else 4.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayBorder)
                ) {
                    if (currentProgram != null) {
                        // The width follows epgProgress for the current programme.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(epgProgress(currentProgram, now))
                                .fillMaxHeight()
                                .background(OverlayAccent)
                        )
                    }
                }
            }
            Spacer(Modifier.width(if (compact) 8.dp else if (large) 22.dp else 14.dp))
            Column(modifier = Modifier.weight(0.9f)) {
                Text(
                    text = strings.nextUp,
                    color = OverlayAccent,
                    fontSize = if (compact) 9.sp else if (large) 16.sp else 12.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = if (compact) 11.sp else if (large) 20.sp else 15.sp
                )
                Spacer(Modifier.height(if (compact) 2.dp else 3.dp))
                Text(
                    text = nextProgram?.title ?: "\u2014",
                    color = OverlayTextPrimary,
                    fontSize = if (compact) 10.sp else if (large) 19.sp else 14.sp,
                    lineHeight = if (compact) 12.sp else (if (large) 24 else 18).sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                if (nextProgram != null) {
                    Spacer(Modifier.height(if (compact) 1.dp else 2.dp))
                    Text(
                        text = formatEpgTime(nextProgram.startTime) + " \u2013 " + formatEpgTime(nextProgram.endTime),
                        color = OverlayTextSecondary,
                        fontSize = if (compact) 9.sp else if (large) 16.sp else 12.sp,
                        lineHeight = if (compact) 11.sp else if (large) 20.sp else 15.sp
                    )
                }
            }
        }
        // The badge row appears when stats are on, or when there are at least two audio tracks for
        // the track badge.
        if (showStats || trackCountState.value >= 2) {
            // The start padding lines the badges up with the text after the logo: compact 9 + 24 +
            // 6 = 39 dp, normal 13 + 34 + 8 = 55 dp, large 28 + 46 + 12 = 86 dp.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = if (compact) 39.dp else if (large) 86.dp else 55.dp,
                        end = if (compact) 9.dp else if (large) 28.dp else 13.dp,
                        bottom = if (compact) 6.dp else if (large) 14.dp else 10.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(if (compact) 3.dp else if (large) 8.dp else 5.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 3.dp else if (large) 6.dp else 4.dp)
            ) {
                if (showStats) {
                    TechnicalBadge(stats.quality, compact, BadgeKind.QUALITY)
                    TechnicalBadge(resolutionState.value, compact)
                    // Falls back to the statistics' frame rate, rounded: "24.98" shows "25 FPS".
                    // An unparsable value leaves the badge empty.
                    val frameRateLabel = if (frameRateState.value != "\u2014") {
                        frameRateState.value
                    } else {
                        val fps = stats.frameRate.toFloatOrNull()
                        if (fps != null) "${round(fps).toInt()} FPS" else ""
                    }
                    TechnicalBadge(frameRateLabel, compact)
                    TechnicalBadge(stats.videoCodec.videoCodecBadge(), compact)
                    TechnicalBadge(stats.hdr, compact, BadgeKind.HDR)
                    TechnicalBadge(audioCodecState.value, compact, BadgeKind.AUDIO)
                    TechnicalBadge(stats.channels, compact)
                    TechnicalBadge(if (stats.atmos) "Atmos" else "", compact, BadgeKind.AUDIO)
                    TechnicalBadge(if (stats.bitrate != "\u2014") stats.bitrate else "", compact)
                    // Shown only from 1 s up, in truncated whole seconds: 4500 ms reads "Buffer
                    // 4s".
                    TechnicalBadge(if (stats.bufferedMs >= 1000L) bufferBadge(stats.bufferedMs) else "", compact)
                    // Dropped frames are shown only once a resolution is known.
                    TechnicalBadge(
                        if (resolutionState.value != "\u2014") droppedBadge(stats.dropped, language) else "",
                        compact
                    )
                }
                // One-based: with three tracks and index 1 selected it reads "PISTE 2/3".
                TechnicalBadge(
                    if (trackCountState.value >= 2) {
                        "PISTE " + (trackIndexState.value + 1) + "/" + trackCountState.value
                    } else {
                        ""
                    },
                    compact
                )
            }
        }
    }
}

// Opens the channel drawer on the category the current channel belongs to.
private fun openChannelDrawer(
    onUserInteraction: () -> Unit,
    categories: List<CategoryEntry>,
    channelIds: HashSet<Int>,
    channel: XtreamLiveChannel,
    liveCategories: List<XtreamLiveCategory>,
    selectedCategoryState: MutableState<String>,
    drawerCategoryState: MutableState<String>,
    drawerState: MutableState<FullscreenDrawer>,
) {
    drawerCategoryState.value =
        drawerStartCategory(categories, channelIds, channel, liveCategories, selectedCategoryState)
    drawerState.value = FullscreenDrawer.CHANNELS
    onUserInteraction()
}

// Toggles an overlay and clears the dependent flag when the overlay gets hidden.
private fun toggleOverlay(
    onUserInteraction: () -> Unit,
    visibleState: MutableState<Boolean>,
    dependentState: MutableState<Boolean>,
) {
    // The dependent flag is cleared only when the overlay ends up hidden.
    visibleState.value = !visibleState.value
    if (!visibleState.value) {
        dependentState.value = false
    }
    onUserInteraction()
}

// Toggles the channel's favorite flag, shows a toast for the new state and closes the panel.
private fun toggleFavoriteAction(
        favIds: HashSet<Int>,
        channel: XtreamLiveChannel,
        onToggleFavorite: (Int) -> Unit,
        context: Context,
        lang: AppLanguage,
        onClosed: () -> Unit,
) {
        // Read before toggling, so the toast reports the new state.
        val wasFavorite = favIds.contains(channel.streamId)
        onToggleFavorite(channel.streamId)
        favoriteToast(context, lang, !wasFavorite)
        onClosed()
}

// The settings panel is closed before switching to picture-in-picture.
private fun enterPipAction(context: Context, setSettingsOpen: (Boolean) -> Unit) {
        setSettingsOpen(false)
        MainActivity.enterPipFrom(context)
}

// Switches to the next live aspect mode, stores it and shows its label.
private fun cycleAspectAction(
        context: Context,
        lang: AppLanguage,
        currentAspect: AspectMode,
        setAspectLabel: (String) -> Unit,
        aspectSignal: MutableIntState,
        onClosed: () -> Unit,
) {
        val next = nextLiveAspect(currentAspect)
        SettingsStore.update(context) { it.copy(aspect = next) }
        setAspectLabel(liveAspectLabel(lang, next))
        // Bumps the signal so an effect keyed on it restarts.
        aspectSignal.intValue += 1
        onClosed()
}

private fun toggleSettingsPanel(
        onClosed: () -> Unit,
        isSettingsOpen: () -> Boolean,
        setSettingsOpen: (Boolean) -> Unit,
) {
        // Reads through the getter at call time, so the toggle uses the current open flag.
        setSettingsOpen(!isSettingsOpen())
        onClosed()
}

// Shows or hides the technical info overlay.
private fun toggleTechInfoAction(context: Context, onClosed: () -> Unit) {
        // The flip happens inside the update lambda, from the stored value.
        SettingsStore.update(context) { it.copy(showTechInfo = !it.showTechInfo) }
        onClosed()
}

private fun openChannelsDrawerAction(
        onClosed: () -> Unit,
        setSettingsOpen: (Boolean) -> Unit,
        favorites: List<CategoryEntry>,
        favIds: HashSet<Int>,
        channel: XtreamLiveChannel,
        categories: List<XtreamLiveCategory>,
        lastCategory: MutableState<String>,
        setStartCategory: (String) -> Unit,
        setDrawer: (FullscreenDrawer) -> Unit,
) {
        setSettingsOpen(false)
        setStartCategory(drawerStartCategory(favorites, favIds, channel, categories, lastCategory))
        setDrawer(FullscreenDrawer.CHANNELS)
        onClosed()
}

/**
 * Resets to the plain player view: no settings, no drawer, panel visible, and both hidden flags
 * off.
 */
private fun closeAllDrawersAction(
        setSettingsOpen: (Boolean) -> Unit,
        setDrawer: (FullscreenDrawer) -> Unit,
        setPanelVisible: (Boolean) -> Unit,
        panelHiddenManually: MutableState<Boolean>,
        panelFullyHidden: MutableState<Boolean>,
) {
        setSettingsOpen(false)
        setDrawer(FullscreenDrawer.NONE)
        setPanelVisible(true)
        panelHiddenManually.value = false
        panelFullyHidden.value = false
}

private fun invokeAction(onClosed: () -> Unit) {
        onClosed()
}

private fun selectPreviousChannel(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, -1)
        onClosed()
}

private fun selectNextChannel(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, 1)
        onClosed()
}

private fun selectPreviousChannelAlt(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, -1)
        onClosed()
}

/**
 * Toggles pause through togglePause, then closes.
 */
private fun togglePauseAction(
        onClosed: () -> Unit,
        catchupStart: Long?,
        player: ExoPlayer,
        rewindEnabled: Boolean,
        rewindWindowMs: Long,
        channel: XtreamLiveChannel,
        serverUrl: String,
        username: String,
        password: String,
        pausedAt: MutableState<Long?>,
        seekCommitJob: MutableState<Job?>,
        archiveAvailable: Boolean,
        onCatchupStartChange: (Long?) -> Unit,
        catchupScope: CoroutineScope,
        seekPreview: MutableState<Long?>,
        catchupPosition: MutableState<Long>,
        serverZone: MutableState<ZoneId?>,
        latestChannel: State<XtreamLiveChannel>,
) {
        togglePause(catchupStart, player, rewindEnabled, rewindWindowMs, channel, serverUrl, username, password,
                pausedAt, seekCommitJob, archiveAvailable, onCatchupStartChange, catchupScope,
                seekPreview, catchupPosition, serverZone, latestChannel)
        onClosed()
}

private fun selectNextChannelAlt(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, 1)
        onClosed()
}

// Hides the panel and bumps the counter that its effects are keyed on.
private fun incrementCounterAction(panelSignal: MutableState<Int>, setPanelVisible: (Boolean) -> Unit) {
        setPanelVisible(false)
        panelSignal.value = panelSignal.value + 1
}

// Drawer content, with LocalInFullscreenDrawer set to true.
@Suppress("LongParameterList")
@Composable
private fun FullscreenDrawerContent(
        categoryEntries: List<CategoryEntry>,
        drawerCategoryScroll: MutableState<Pair<Int, Int>?>,
        drawerHide: CategoryHideState,
        strings: LiveStrings,
        onHideCategories: ((Set<String>) -> Unit)?,
        channel: XtreamLiveChannel,
        lockContext: Context,
        drawerChannels: List<XtreamLiveChannel>,
        favoriteIds: HashSet<Int>,
        drawerMixed: Boolean,
        currentTime: Long,
        onChannelSelected: (XtreamLiveChannel) -> Unit,
        lang: AppLanguage,
        drawerHideFocus: FocusRequester,
        drawerHideCancelFocus: FocusRequester,
        onHideConfirm: (Set<String>) -> Unit,
        drawerFocusedCategory: MutableState<String?>,
        controlsVersion: MutableState<Int>,
        drawerState: MutableState<FullscreenDrawer>,
        fullscreenCategoryId: MutableState<String>,
        drawerListFocus: FocusRequester,
        drawerFocusRequester: FocusRequester,
        launchCategoryId: MutableState<String>,
) {
        // Provides true for LocalInFullscreenDrawer to everything beneath, which switches row
        // fills to the drawer transparency.
        CompositionLocalProvider(LocalInFullscreenDrawer provides true) {
                drawerTextContent(
                        categoryEntries, drawerCategoryScroll, drawerHide, strings, onHideCategories, channel,
                        lockContext, drawerChannels, favoriteIds, drawerMixed, currentTime, onChannelSelected, lang,
                        drawerHideFocus, drawerHideCancelFocus, onHideConfirm, drawerFocusedCategory, controlsVersion,
                        drawerState, fullscreenCategoryId, drawerListFocus, drawerFocusRequester, launchCategoryId,
                )
        }
}

// Applies the drawer text style to the drawer panels.
@Suppress("LongParameterList")
@Composable
private fun drawerTextContent(
        categoryEntries: List<CategoryEntry>,
        drawerCategoryScroll: MutableState<Pair<Int, Int>?>,
        drawerHide: CategoryHideState,
        strings: LiveStrings,
        onHideCategories: ((Set<String>) -> Unit)?,
        channel: XtreamLiveChannel,
        lockContext: Context,
        drawerChannels: List<XtreamLiveChannel>,
        favoriteIds: HashSet<Int>,
        drawerMixed: Boolean,
        currentTime: Long,
        onChannelSelected: (XtreamLiveChannel) -> Unit,
        lang: AppLanguage,
        drawerHideFocus: FocusRequester,
        drawerHideCancelFocus: FocusRequester,
        onHideConfirm: (Set<String>) -> Unit,
        drawerFocusedCategory: MutableState<String?>,
        controlsVersion: MutableState<Int>,
        drawerState: MutableState<FullscreenDrawer>,
        fullscreenCategoryId: MutableState<String>,
        drawerListFocus: FocusRequester,
        drawerFocusRequester: FocusRequester,
        launchCategoryId: MutableState<String>,
) {
        // The provided style adds a shadow on see-through drawers; see drawerTextStyle.
        ProvideTextStyle(drawerTextStyle()) {
                drawerPanels(
                        categoryEntries, drawerCategoryScroll, drawerHide, strings, onHideCategories, channel,
                        lockContext, drawerChannels, favoriteIds, drawerMixed, currentTime, onChannelSelected, lang,
                        drawerHideFocus, drawerHideCancelFocus, onHideConfirm, drawerFocusedCategory, controlsVersion,
                        drawerState, fullscreenCategoryId, drawerListFocus, drawerFocusRequester, launchCategoryId,
                )
        }
}

/**
 * The drawer's panel: the channels of the browsed category, or the categories grouped by
 * playlist with the hide selection in the header. Back-focus goes to the header's back row.
 */
@Suppress("LongParameterList")
@Composable
private fun drawerPanels(
        categoryEntries: List<CategoryEntry>,
        drawerCategoryScroll: MutableState<Pair<Int, Int>?>,
        drawerHide: CategoryHideState,
        strings: LiveStrings,
        onHideCategories: ((Set<String>) -> Unit)?,
        channel: XtreamLiveChannel,
        lockContext: Context,
        drawerChannels: List<XtreamLiveChannel>,
        favoriteIds: HashSet<Int>,
        drawerMixed: Boolean,
        currentTime: Long,
        onChannelSelected: (XtreamLiveChannel) -> Unit,
        lang: AppLanguage,
        drawerHideFocus: FocusRequester,
        drawerHideCancelFocus: FocusRequester,
        onHideConfirm: (Set<String>) -> Unit,
        drawerFocusedCategory: MutableState<String?>,
        controlsVersion: MutableState<Int>,
        drawer: MutableState<FullscreenDrawer>,
        fullscreenCategoryId: MutableState<String>,
        drawerListFocus: FocusRequester,
        drawerFocusRequester: FocusRequester,
        launchCategoryId: MutableState<String>,
) {
        // The back-row requester is shared by the row renderers. drawerAfterHideFocus is handed to
        // focusDrawerRow when the hide tick changes.
        val drawerBackFocusRequester = remember { FocusRequester() }
        val drawerAfterHideFocus = remember { FocusRequester() }
        val compact = isCompactDevice()
        Column(Modifier.fillMaxSize().padding(if (compact) 6.dp else 10.dp)) {
                if (drawer.value == FullscreenDrawer.CATEGORIES) {
                        CategoryListHeader(
                                strings.categories, drawerHide, lang, compact, drawerHideFocus, drawerHideCancelFocus,
                                { ids -> onHideConfirm(ids.toSet()) },
                                titleColor = overlayTextPrimary,
                        )
                        // Header label: the active playlist's label, or the categories title when
                        // that label is blank or missing.
                        val playlistName = remember(lockContext) {
                                PlaylistAccounts.active(lockContext)?.label?.takeIf { it.isNotBlank() } ?: strings.categories
                        }
                        val groupKeys = remember(categoryEntries) { playlistGroupKeys(categoryEntries.map { it.id }) }
                        // The expanded group follows the browsed category.
                        val drawerExpanded = rememberExpandedPlaylist(fullscreenCategoryId.value, groupKeys)
                        // Rows rebuild when the entries, the expanded group, or the merged or user
                        // list versions change.
                        val drawerRows = remember(categoryEntries, drawerExpanded.value, MergedLive.version, UserLive.version, playlistName) {
                                // Entries whose id has a playlist key are grouped under a header
                                // named by their merged source, else by the playlist label.
                                PlaylistGroups.build(
                                        categoryEntries, { it.id },
                                        { id ->
                                                PlaylistGroups.keyOf(id)?.let { key ->
                                                        PlaylistGroup(key, MergedLive.categorySourceLabel(id) ?: playlistName, MergedLive.categoryColor(id))
                                                }
                                        },
                                        drawerExpanded.value, strings.sectionLabels,
                                )
                        }
                        // A saved position from the same drawer session wins. Otherwise the list
                        // opens scrolled to the browsed category's row, or at the top when that
                        // row is absent.
                        val saved = drawerCategoryScroll.value
                        val categoryListState = rememberLazyListState(
                                saved?.first ?: drawerRows.indexOfFirst { it.key == fullscreenCategoryId.value }.coerceAtLeast(0),
                                saved?.second ?: 0,
                        )
                        // CategoryScrollSaver is the effect's disposal result, given the
                        // saved-scroll slot and this list state.
                        DisposableEffect(categoryListState) { CategoryScrollSaver(drawerCategoryScroll, categoryListState) }
                        // Each new hide tick moves focus within the rows, and each new exit from
                        // selection falls back to the drawer requester.
                        LaunchedEffect(drawerHide.hideTick) { focusDrawerRow(drawerHide, drawerRows, categoryListState, drawerAfterHideFocus) }
                        LaunchedEffect(drawerHide.exits) { hideDrawerFocusFallback(drawerHide, drawerFocusRequester) }
                        val focusCategoryId = fullscreenCategoryId.value
                        // Builds one row renderer that the LazyColumn calls per index.
                        val content = DrawerRowContent(
                                drawerRows, strings, drawerExpanded, drawerRows, drawerBackFocusRequester, drawerHide,
                                drawerHideFocus, drawerHideCancelFocus, onHideCategories, drawerAfterHideFocus, channel,
                                focusCategoryId, drawerFocusRequester, lockContext, controlsVersion, fullscreenCategoryId,
                                drawerFocusedCategory, drawer,
                        )
                        LazyColumn(
                                Modifier.weight(1f).fillMaxWidth().focusRequester(drawerListFocus),
                                categoryListState,
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                                // Rows are keyed by their group key, so expansion and hiding keep
                                // item identity stable.
                                items(drawerRows.size, key = DrawerRowsKeyLambda({ it.key }, drawerRows), contentType = DrawerRowsContentTypeLambda({ null }, drawerRows)) { index ->
                                        content(this, index)
                                }
                        }
                } else {
                        // The title is upper-cased with the interface language's locale.
                        Text(
                                strings.channelList.uppercase(lang.locale),
                                Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                color = overlayTextPrimary,
                                fontSize = if (compact) 11.sp else 14.sp,
                                fontWeight = FontWeight.SemiBold,
                        )
                        // -1 when the playing channel is not in the browsed list.
                        val playingIndexInDrawer = remember(drawerChannels, channel.streamId) {
                                drawerChannels.indexOfFirst { it.streamId == channel.streamId }
                        }
                        val drawerListState = rememberLazyListState()
                        // Scrolls to the playing row whenever it or the list changes.
                        LaunchedEffect(playingIndexInDrawer, drawerChannels) { scrollToPlayingChannel(playingIndexInDrawer, drawerListState) }
                        val content = ChannelRowContent(
                                drawerChannels, playingIndexInDrawer, channel, drawerChannels, favoriteIds, drawerMixed,
                                drawerFocusRequester, drawerBackFocusRequester, currentTime, onChannelSelected,
                                fullscreenCategoryId, controlsVersion, drawer, launchCategoryId,
                        )
                        LazyColumn(
                                Modifier.weight(1f).fillMaxWidth().focusRequester(drawerListFocus),
                                drawerListState,
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                                // Stream ids are unique in this list because fullscreenChannels
                                // removes duplicates, which LazyColumn keys require.
                                items(drawerChannels.size, key = { drawerChannels[it].streamId }) { index -> content(this, index) }
                        }
                }
        }
}

// Row actions of the drawer lists; their bodies are the action classes of the same purpose.
internal fun headerToggleAction(drawerExpanded: MutableState<String?>, row: GroupedRow<CategoryEntry>, controlsVersion: MutableState<Int>): () -> Unit =
        DrawerGroupToggleAction(drawerExpanded, row, controlsVersion)

internal fun focusCategoryAction(entry: CategoryEntry, drawerFocusedCategory: MutableState<String?>): () -> Unit =
        FocusCategoryAction(entry, drawerFocusedCategory)

internal fun selectCategoryAction(
        selecting: Boolean, entry: CategoryEntry, itemScope: LazyItemScope, controlsVersion: MutableState<Int>,
        lockContext: Context, fullscreenCategoryId: MutableState<String>, drawer: MutableState<FullscreenDrawer>,
        selectExit: FocusRequester,
): () -> Boolean = CategoryClickAction(selecting, entry, itemScope, controlsVersion, lockContext, fullscreenCategoryId, drawer, selectExit)

internal fun userCategoryAction(entry: CategoryEntry): () -> Unit = OpenUserCategory(entry)

internal fun hideCategoryAction(drawerHide: CategoryHideState, entry: CategoryEntry): () -> Unit = OpenCategoryMenuAction(drawerHide, entry)

internal fun categoryRowAction(
        selecting: Boolean, hideable: Boolean, drawerHide: CategoryHideState, entry: CategoryEntry,
        controlsVersion: MutableState<Int>, lockContext: Context, fullscreenCategoryId: MutableState<String>,
        drawer: MutableState<FullscreenDrawer>,
): () -> Unit = CategoryToggleAction(selecting, hideable, drawerHide, entry, controlsVersion, lockContext, fullscreenCategoryId, drawer)

internal fun channelFavoriteAction(item: XtreamLiveChannel, fullscreenCategoryId: MutableState<String>): () -> Unit =
        ChannelOpenAction(item, fullscreenCategoryId)

internal fun channelSelectAction(
        item: XtreamLiveChannel, channel: XtreamLiveChannel, controlsVersion: MutableState<Int>,
        onChannelSelected: (XtreamLiveChannel) -> Unit, drawer: MutableState<FullscreenDrawer>,
        fullscreenCategoryId: MutableState<String>, launchCategoryId: MutableState<String>,
): () -> Unit = ChannelSelectAction(item, channel, controlsVersion, onChannelSelected, drawer, fullscreenCategoryId, launchCategoryId)

private fun readDrawer(state: MutableState<FullscreenDrawer>): FullscreenDrawer = state.value

internal fun writeDrawer(state: MutableState<FullscreenDrawer>, fullscreenDrawer: FullscreenDrawer) {
    state.value = fullscreenDrawer
}

/**
 * Returns false when no callback is stored.
 */
private fun invokeReference(reference: AtomicReference<(() -> Boolean)?>): Boolean {
    val callback = reference.get()
    return if (callback != null) callback.invoke() else false
}

/**
 * Copies the category ids in order, prepares focus for the selected ids, then reports them when a
 * listener is given.
 */
private fun prepareCategoryFocus(
    state: CategoryHideState, categories: List<CategoryEntry>, onChange: ((List<String>) -> Unit)?, selectedIds: List<String>
) {
    val categoryIds = ArrayList<String>(categories.size)
    val iterator = categories.iterator()
    while (iterator.hasNext()) {
        categoryIds.add(iterator.next().id)
    }
    state.prepareFocus(selectedIds, categoryIds)
    if (onChange != null) {
        onChange.invoke(selectedIds)
    }
}

/**
 * Same back rule as the player: leave hide selection first, otherwise close the drawer.
 */
private fun cancelOrCloseDrawer(state: CategoryHideState, drawer: MutableState<FullscreenDrawer>) {
    if (state.selecting) {
        state.cancel()
    } else {
        writeDrawer(drawer, FullscreenDrawer.NONE)
    }
}

internal fun readSelectedString(state: MutableState<String>): String = state.value

private fun writeSelectedString(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeStringValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readStringValue(state: MutableState<String>): String = state.value

/**
 * Opens a category from the drawer. The open step sets the browse category and switches the drawer
 * to its channels; for a closed category it runs only from the code callback.
 */
internal fun openDrawerCategory(
    context: Context, selection: MutableState<String>, drawer: MutableState<FullscreenDrawer>, categoryId: String
) {
    val open = {
        writeSelectedString(selection, categoryId)
        writeDrawer(drawer, FullscreenDrawer.CHANNELS)
    }
    val locks = LiveLocks
    // Locked categories ask for the code first.
    if (locks.closed.contains(categoryId)) locks.openWithCode(context, categoryId) { open() } else open()
}

private fun streamIdOf(channel: XtreamLiveChannel): Int = channel.streamId

private fun readInt(state: MutableState<Int>): Int = state.value
private fun writeInt(state: MutableState<Int>, value: Int) { state.value = value }
private fun readIntB(state: MutableState<Int>): Int = state.value
private fun writeIntB(state: MutableState<Int>, value: Int) { state.value = value }
private fun readStringA(state: MutableState<String>): String = state.value
private fun writeStringA(state: MutableState<String>, value: String) { state.value = value }
private fun readStringB(state: MutableState<String>): String = state.value
private fun writeStringB(state: MutableState<String>, value: String) { state.value = value }
private fun readStringC(state: MutableState<String>): String = state.value
private fun writeStringC(state: MutableState<String>, value: String) { state.value = value }
private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value
private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState(state: State<Boolean>): Boolean = state.value

/** Clamps the target time into the rewind window and stores it as the seek preview. */
private fun previewSeek(rewindWindowMs: Long, seekPreview: MutableState<Long?>, target: Long) {
    // Example: with a 14-hour window, a target 20 hours back is clamped to 14 hours back, and a
    // target in the future to now.
    val currentTimeMillis = System.currentTimeMillis()
    val clamped = target.coerceIn(currentTimeMillis - rewindWindowMs, currentTimeMillis)
    writeSeekPreview(seekPreview, clamped)
}

/** Step size grows with repeatCount; the preview is committed after 1.1 s without further steps. */
private fun seekStep(
    seekCommitJob: MutableState<Job?>, catchupScope: CoroutineScope, seekPreview: MutableState<Long?>,
    catchupStart: Long?, catchupPosition: MutableState<Long>, rewindWindowMs: Long, archiveAvailable: Boolean,
    onCatchupStartChange: (Long?) -> Unit, player: ExoPlayer, channel: XtreamLiveChannel,
    serverUrl: String, username: String, password: String, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>, direction: Int, repeatCount: Int
) {
    // Step by repeat count: up to 6 repeats it is 1 minute, 7–20 five minutes, 21–40 ten minutes,
    // above 40 thirty minutes.
    val stepMs = if (repeatCount > 40) 1800000L else if (repeatCount > 20) 600000L else if (repeatCount > 6) 300000L else 60000L
    // Steps accumulate on the pending preview; the first step starts from the watched position.
    val preview = readSeekPreview(seekPreview)
    previewSeek(
        rewindWindowMs, seekPreview,
        direction * stepMs + (preview ?: catchupAbsolute(catchupStart, catchupPosition))
    )
    // Debounce: each step cancels the previous commit, so playback starts 1.1 s after the last
    // step.
    val job = seekCommitJob.value
    if (job != null) job.cancel(null)
    seekCommitJob.value = catchupScope.launch {
        delay(1100L)
        // Re-read at the end, so a preview cleared in the meantime commits nothing.
        val target = readSeekPreview(seekPreview)
        if (target != null) {
            startCatchup(
                seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player, catchupScope,
                channel, seekPreview, catchupStart, serverUrl, username, password, catchupPosition, serverZone,
                latestChannel, target
            )
        }
    }
}

/**
 * Goes live when the target is near the live edge; otherwise plays the local timeshift buffer
 * when the channel has no archive, or the provider's catch-up stream when it has one.
 */
private fun startCatchup(
    seekCommitJob: MutableState<Job?>, rewindWindowMs: Long, archiveAvailable: Boolean, onCatchupStartChange: (Long?) -> Unit,
    player: ExoPlayer, catchupScope: CoroutineScope, channel: XtreamLiveChannel, seekPreview: MutableState<Long?>,
    catchupStart: Long?, serverUrl: String, username: String, password: String,
    catchupPosition: MutableState<Long>, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>, target: Long
) {
    // A commit replaces any pending step commit, and the preview is cleared.
    val job = seekCommitJob.value
    if (job != null) job.cancel(null)
    writeSeekPreview(seekPreview, null)
    val currentTimeMillis = System.currentTimeMillis()
    val clamped = target.coerceIn(currentTimeMillis - rewindWindowMs, currentTimeMillis)
    // Within 30 s of now there is nothing to rewind to, so it goes live.
    if (currentTimeMillis - clamped < 30000L) {
        goLive(seekCommitJob, catchupStart, onCatchupStartChange, player, channel, serverUrl, username, password, seekPreview, catchupPosition)
        return
    }
    if (!archiveAvailable) {
        // Local path: the clamped time is reported as the catch-up start, and the local buffer URI
        // for its offset is played as MPEG-TS. startRecorder runs 600 ms later.
        val offsetFor = LocalTimeshift.offsetFor(clamped)
        onCatchupStartChange.invoke(clamped)
        writeSeekPosition(catchupPosition, 0L)
        player.setMediaItem(
            MediaItem.Builder().setUri(LocalTimeshift.uriFor(offsetFor)).setMimeType("video/mp2t").build()
        )
        player.prepare()
        player.playWhenReady = true
        catchupScope.launch {
            delay(600L)
            LocalTimeshift.startRecorder()
        }
        return
    }
    // The provider path runs asynchronously because the server time zone may need a network
    // lookup.
    catchupScope.launch {
        val entry = MergedLive.resolve(channel.streamId)
        val api: XtreamApi
        val id: ZoneId
        // Merged entries fetch their own account's zone each time; the plain account reuses the
        // cached zone after the first lookup.
        if (entry != null) {
            api = XtreamApi(entry.account.serverUrl, entry.account.username, entry.account.password)
            id = api.serverZone()
        } else {
            api = XtreamApi(serverUrl, username, password)
            id = readServerZone(serverZone) ?: api.serverZone().also { writeServerZone(serverZone, it) }
        }
        // The user may have switched channels while the zone was loading.
        if (channel.streamId != readLatestChannel(latestChannel).streamId) return@launch
        // Rounded down to the minute: 20:34:56 becomes 20:34:00.
        val start = clamped - clamped % 60000L
        // The duration covers the start to now plus 5 minutes, capped at 240. Example: a start 90
        // minutes back asks for 95 minutes.
        val minutes = ((System.currentTimeMillis() - start) / 60000L).toInt() + 5
        val duration = if (minutes > 240) 240 else minutes
        onCatchupStartChange.invoke(start)
        writeSeekPosition(catchupPosition, 0L)
        // Merged entries request the real stream id on their own account. Playback starts as soon
        // as the item is ready.
        player.setMediaItem(MediaItem.Builder().setUri(api.catchupUrl(entry?.real?.streamId ?: channel.streamId, start, duration, id)).setMimeType(api.catchupMime()).build())
        player.prepare()
        player.playWhenReady = true
    }
}

private fun selectRelative(list: List<XtreamLiveChannel>, currentIndex: Int, onSelect: (XtreamLiveChannel) -> Unit, delta: Int) {
    val size = list.size
    // An empty list cannot zap.
    if (size == 0) return
    val from = if (currentIndex < 0) 0 else currentIndex
    // Wraps both ways. Example: size 5, from 0, delta -1 gives ((-1 % 5) + 5) % 5 = 4.
    val target = ((from + delta) % size + size) % size
    // A one-channel list stays put.
    if (target == from) return
    onSelect.invoke(list[target])
}

private fun togglePause(
    catchupStart: Long?, player: ExoPlayer, rewindEnabled: Boolean, rewindWindowMs: Long,
    channel: XtreamLiveChannel, serverUrl: String, username: String, password: String,
    pausedAt: MutableState<Long?>, seekCommitJob: MutableState<Job?>,
    archiveAvailable: Boolean, onCatchupStartChange: (Long?) -> Unit, catchupScope: CoroutineScope,
    seekPreview: MutableState<Long?>, catchupPosition: MutableState<Long>, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>
) {
    val pausedTime = readPausedAt(pausedAt)
    if (pausedTime == null) {
        // The pause moment is the absolute time being watched: the catch-up start plus position,
        // or now when live.
        val position: Long = if (catchupStart != null) {
            catchupStart + player.currentPosition.coerceAtLeast(0L)
        } else {
            System.currentTimeMillis()
        }
        writePausedAt(pausedAt, position)
        player.pause()
        return
    }
    writePausedAt(pausedAt, null)
    val currentTimeMillis = System.currentTimeMillis()
    // In catch-up the stream is already time-shifted, so resuming just plays.
    if (catchupStart != null) {
        player.play()
        return
    }
    // A live resume goes to catch-up at the pause time when at least 30 s and at most the window
    // have passed. Example: with a 14-hour window, 5 minutes paused resumes 5 minutes behind live.
    // Otherwise the live stream is reloaded.
    if (rewindEnabled && currentTimeMillis - pausedTime >= 30000L && currentTimeMillis - pausedTime <= rewindWindowMs) {
        startCatchup(
            seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player, catchupScope, channel,
            seekPreview, catchupStart, serverUrl, username, password, catchupPosition, serverZone, latestChannel, pausedTime
        )
    } else {
        playChannel(player, channel, serverUrl, username, password)
    }
}

/**
 * Rounded pill with the channel number, logo, name and a wall clock.
 * With [nameOnly] only the channel name is shown.
 */
@Composable
private fun LiveInfoPill(
    channel: XtreamLiveChannel,
    number: Int?,
    nameOnly: Boolean,
    compact: Boolean,
    medium: Boolean,
    modifier: Modifier = Modifier,
) {
    // FullscreenPlayer passes the TV flag as medium, giving a middle size between compact and the
    // default.
    val fontSize = when {
        compact -> 14.sp
        medium -> 17.sp
        else -> 19.sp
    }
    val logoSize = when {
        compact -> 26.0f
        medium -> 32.0f
        else -> 36.0f
    }
    // The clock text refreshes in its own loop, not on recomposition.
    var clock by remember { mutableStateOf(playerClockText()) }
    LaunchedEffect(Unit) {
        while (true) {
            clock = playerClockText()
            // Example: at 59 000 ms into the minute the wait is 1050 ms, waking 50 ms after the
            // boundary.
            val now = System.currentTimeMillis()
            // Wake just after the next minute boundary.
            delay(60050L - now % 60000L)
        }
    }
    // The pill is capped at 340 dp compact and 560 dp otherwise; the name ellipsizes inside it.
    Row(
        modifier = modifier
            .widthIn(max = if (compact) 340.dp else 560.dp)
            .clip(CircleShape)
            .background(LivaColors.scrim.copy(alpha = 0.82f))
            .border(1.dp, LivaColors.accent.copy(alpha = 0.55f), CircleShape)
            .padding(
                start = when {
                    nameOnly -> 20.dp
                    compact -> 8.dp
                    else -> 10.dp
                },
                top = if (compact) 6.dp else 8.dp,
                end = if (compact) 16.dp else 22.dp,
                bottom = if (compact) 6.dp else 8.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Name-only mode drops the number, logo, divider and clock.
        if (!nameOnly) {
            if (number != null) {
                Text(
                    text = number.toString(),
                    modifier = Modifier.padding(start = if (compact) 6.dp else 8.dp),
                    color = LivaColors.accent,
                    fontSize = fontSize,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                Spacer(Modifier.width(if (compact) 8.dp else 10.dp))
            }
            Box(
                modifier = Modifier
                    .size(logoSize.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center,
            ) {
                // The logo sits 2 dp inside its frame on each side.
                ChannelLogo(channel, Modifier.size((logoSize - 4.0f).dp))
            }
            Spacer(Modifier.width(if (!compact) 12.dp else 8.dp))
        }
        Text(
            text = channel.name,
            modifier = Modifier.weight(1.0f, fill = false),
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (!nameOnly) {
            Spacer(Modifier.width(if (compact) 10.dp else 14.dp))
            // Thin divider before the clock.
            Box(
                Modifier
                    .width(1.dp)
                    .height((logoSize - 6.0f).dp)
                    .background(Color.White.copy(alpha = 0.35f))
            )
            Spacer(Modifier.width(if (compact) 10.dp else 14.dp))
            Text(
                text = clock,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

/** Small rounded badge; blank text or a lone dash shows nothing. */
@Composable
fun TechnicalBadge(text: String, compact: Boolean = false, kind: BadgeKind = BadgeKind.PLAIN) {
    // Blank text or the dash placeholder draws no badge at all, so callers pass "" to hide one.
    if (text.isBlank() || text == "\u2014") return
    val context = LocalContext.current
    // Compact badges skip the TV device lookup.
    val isTv = if (!compact) remember(context) { isTvDevice(context) } else false
    // Quality badges use the accent and HDR badges a fixed fill; all others use the chip veil.
    val background = when (kind) {
        BadgeKind.QUALITY -> LivaColors.accent
        BadgeKind.HDR -> HdrBadgeFill
        else -> LivaColors.chipVeil
    }
    Surface(shape = RoundedCornerShape(5.dp), color = background) {
        // The text colour follows the badge kind; TV badges use the wide size and padding.
        technicalBadge(kind, compact, isTv, text)
    }
}

@Composable
private fun technicalBadge(kind: BadgeKind, compact: Boolean, wide: Boolean, text: String) {
    // The text colours match the fills chosen by TechnicalBadge.
    val color = when (kind) {
        BadgeKind.QUALITY -> LivaColors.onAccent
        BadgeKind.HDR -> Color.White
        BadgeKind.AUDIO -> overlayAccentLight
        BadgeKind.PLAIN -> overlayTextPrimary
    }
    // Three size tiers: compact, wide (TV and not compact), and normal.
    Text(
        text = text,
        color = color,
        fontSize = if (compact) 8.sp else if (wide) 15.sp else 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(
            horizontal = if (compact) 3.dp else if (wide) 7.dp else 5.dp,
            vertical = if (compact) 1.dp else if (wide) 3.dp else 2.dp,
        ),
        maxLines = 1,
        lineHeight = if (compact) 10.sp else if (wide) 19.sp else 14.sp,
    )
}

fun announcedAudioLabel(player: ExoPlayer): String? {
    // Takes the first audio group's first track, selected or not, as a fallback label.
    for (group in player.currentTracks.groups) {
        if (group.type == C.TRACK_TYPE_AUDIO && group.length > 0) {
            val format = group.getTrackFormat(0)
            return audioCodecLabel(format.sampleMimeType, format.codecs)
        }
    }
    return null
}

// Counts all audio tracks and finds the flat index of the selected one (-1 if none).
fun audioTrackInfo(player: ExoPlayer): AudioTrackInfo {
    // Flat index across all audio groups. Example: groups of 2 and 1 tracks with the second
    // group's track selected give count 3 and index 2. If several tracks are selected, the last
    // one wins.
    var selectedIndex = -1
    var trackCount = 0
    for (group in player.currentTracks.groups) {
        if (group.type == C.TRACK_TYPE_AUDIO) {
            for (trackIndex in 0 until group.length) {
                if (group.isTrackSelected(trackIndex)) {
                    selectedIndex = trackCount
                }
                trackCount++
            }
        }
    }
    return AudioTrackInfo(trackCount, selectedIndex)
}

/**
 * Truncated to whole seconds: 4999 ms reads "Buffer 4s".
 */
fun bufferBadge(bufferMs: Long): String = "Buffer " + bufferMs / 1000L + "s"

fun catchupBackLabel(language: AppLanguage): String = tr(language, R.string.s_10_min)

/**
 * Formatted in the device time zone as 24-hour HH:mm.
 */
fun catchupClock(timeMs: Long): String =
    Instant.ofEpochMilli(timeMs).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))

fun catchupDelay(delayMs: Long, language: AppLanguage): String {
    // Negative delays count as zero. Example: 95 minutes reads "−1:35"; under an hour the
    // localized minutes text is used.
    val totalMinutes = (delayMs / 60_000L).coerceAtLeast(0L)
    val hours = totalMinutes / 60L
    val minutes = totalMinutes % 60L
    if (hours > 0L) {
        return "\u2212" + hours + ":" + minutes.toString().padStart(2, '0')
    }
    return tr(language, R.string.catchup_minutes, minutes)
}

fun catchupHint(language: AppLanguage): String = tr(language, R.string.ok_rewind)

fun catchupLiveLabel(language: AppLanguage): String = tr(language, R.string.live_2)

fun catchupSeekHint(language: AppLanguage): String = tr(language, R.string.move_ok_confirm)

// Negative transparency means the setting is off and a fixed scrim alpha is used.
@Composable
private fun drawerPanelColor(): Color {
    // A negative value uses a fixed 0.35 alpha. Otherwise, example: 50 % transparency gives (1 −
    // 0.5) × 0.92 = 0.46.
    val transparency = drawerTransparency()
    val scrim = LivaColors.scrim
    if (transparency < 0) {
        return scrim.copy(alpha = 0.35f)
    }
    return scrim.copy(alpha = (1.0f - transparency / 100.0f) * 0.92f)
}

@Composable
private fun drawerRowFill(): Color {
    // Outside the drawer the transparency is ignored and the themed row fill is used. Inside,
    // example: 25 % transparency keeps 0.75 of the row fill's alpha.
    val transparency = if (LocalInFullscreenDrawer.current) drawerTransparency() else -1
    if (transparency < 0) {
        return LivaColors.rowFill(overlayRowFill)
    }
    return overlayRowFill.copy(alpha = (1.0f - transparency / 100.0f) * overlayRowFill.alpha)
}

// Adds a text shadow once the drawer gets too see-through for plain text to stay readable.
@Composable
private fun drawerTextStyle(): TextStyle {
    // Transparency 0–39 keeps the plain style; 40 and above, and negative values, add a dark
    // shadow.
    val base = LocalTextStyle.current
    val transparency = drawerTransparency()
    if (transparency >= 0 && transparency < 40) {
        return base
    }
    return base.copy(
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.95f),
            offset = Offset(0.0f, 1.5f),
            blurRadius = 5.0f,
        )
    )
}

@Composable
private fun drawerTransparency(): Int =
    SettingsStore.state.collectAsState().value.menuTransparency

fun droppedBadge(droppedFrames: Int, language: AppLanguage): String =
    tr(language, R.string.dropped) + " " + droppedFrames

/**
 * The key is the trimmed server URL and username joined by "|". It uses the merged entry's account
 * when resolve finds one, else the given values.
 */
fun liveAccountKey(accountIndex: Int, serverUrl: String, username: String): String {
    val account: PlaylistAccount? = MergedLive.resolve(accountIndex)?.account
    if (account != null) {
        return account.serverUrl.trim() + "|" + account.username.trim()
    }
    return serverUrl.trim() + "|" + username.trim()
}

private fun readSeekPreview(state: MutableState<Long?>): Long? = state.value
private fun writeSeekPreview(state: MutableState<Long?>, value: Long?) { state.value = value }
private fun writeSeekPosition(state: MutableState<Long>, value: Long) { state.value = value }
private fun readPausedAt(state: MutableState<Long?>): Long? = state.value
private fun writePausedAt(state: MutableState<Long?>, value: Long?) { state.value = value }
private fun readServerZone(state: MutableState<ZoneId?>): ZoneId? = state.value
private fun writeServerZone(state: MutableState<ZoneId?>, value: ZoneId?) { state.value = value }
private fun readLatestChannel(state: State<XtreamLiveChannel>): XtreamLiveChannel = state.value

/** Wall-clock time being watched: the catch-up start plus the position played, or now when live. */
private fun catchupAbsolute(catchupStart: Long?, catchupPosition: MutableState<Long>): Long =
    if (catchupStart == null) System.currentTimeMillis() else catchupStart + catchupPosition.value

/** Leaves catch-up (or the local timeshift) and plays the channel live again. */
private fun goLive(
    seekCommitJob: MutableState<Job?>, catchupStart: Long?, onCatchupStartChange: (Long?) -> Unit, player: ExoPlayer,
    channel: XtreamLiveChannel, serverUrl: String, username: String, password: String, seekPreview: MutableState<Long?>,
    catchupPosition: MutableState<Long>,
) {
    // Any pending step commit and preview are dropped first.
    seekCommitJob.value?.cancel(null)
    writeSeekPreview(seekPreview, null)
    // Already live: only resume a paused player.
    if (catchupStart == null) {
        player.play()
        return
    }
    // Reporting null tells the owner that catch-up has ended; the position mirror resets to 0.
    onCatchupStartChange.invoke(null)
    writeSeekPosition(catchupPosition, 0L)
    playChannel(player, channel, serverUrl, username, password)
}

/**
 * Category the drawer opens on: the launch category while the channel belongs to it, else the
 * channel's own category when it is listed, else ALL.
 */
private fun drawerStartCategory(
    categoryEntries: List<CategoryEntry>,
    launchedIds: Set<Int>,
    channel: XtreamLiveChannel,
    categories: List<XtreamLiveCategory>,
    launchCategory: MutableState<String>,
): String = when {
    // The launch category wins while the channel is in its list.
    channel.streamId in launchedIds -> launchCategory.value
    // The category is checked against both the entries and the raw categories.
    categoryEntries.any { it.id == channel.categoryId } || categories.any { it.categoryId == channel.categoryId } -> channel.categoryId
    else -> "ALL"
}

/** Channels a category shows in fullscreen, with the same rules as the drawer list. */
private fun channelsOf(
    baseChannels: List<XtreamLiveChannel>,
    favoriteIds: List<Int>,
    channelsByCategory: Map<String, List<XtreamLiveChannel>>,
    categoryId: String,
): List<XtreamLiveChannel> =
    UserLive.filter(categoryId, baseChannels) ?: when (categoryId) {
        "FAVORITES" -> FavoritesStore.inOrder(
            baseChannels.filter { !LiveLocks.locked.contains(it.categoryId) }, favoriteIds
        ) { it.streamId }
        "ALL" -> baseChannels.filter { it.categoryId != "__user_only__" && !LiveLocks.locked.contains(it.categoryId) }
        else -> channelsByCategory[categoryId].orEmpty()
    }

/**
 * Hooks the touch layer to the player: the video view behind it, tap, swipe zapping, and the side
 * drags for brightness (left) and volume (right) off TV.
 */
private fun bindTouchWrapper(
    view: TouchWrapper,
    player: ExoPlayer,
    aspectState: State<AspectMode>,
    settingsState: State<AppSettings>,
    isTv: Boolean,
    onTap: () -> Unit,
    brightness: BrightnessController,
    volumeGestureActive: MutableState<Boolean>,
    volume: VolumeController,
    gestureAccumulator: FloatArray,
    wakeControls: () -> Unit,
    zapChannels: List<XtreamLiveChannel>,
    currentIndex: Int,
    onChannelSelected: (XtreamLiveChannel) -> Unit,
) {
    // Reuses the PlayerView already inside the wrapper; one is created and attached only on the
    // first bind.
    val playerView = (0 until view.childCount).map { view.getChildAt(it) }.firstOrNull { it is PlayerView } as PlayerView?
        ?: createPlayerView(player, view.context).also { view.attachPlayer(it) }
    // Reassigned on each bind, so the view always shows the given player.
    playerView.player = player
    // The aspect state is read so a change of mode rebinds the view.
    aspectState.value
    applyLiveAspect(playerView, true)
    val settings = settingsState.value
    // Callbacks are replaced on each bind, so they capture the current zap list and index.
    view.onVideoTap = { onTap() }
    // Swipe zapping works only off TV and when the setting is on.
    view.swipeChannels = !isTv && settings.swipeChannels
    view.onSwipeUp = {
        selectRelative(zapChannels, currentIndex, onChannelSelected, 1)
        wakeControls()
    }
    view.onSwipeDown = {
        selectRelative(zapChannels, currentIndex, onChannelSelected, -1)
        wakeControls()
    }
    // Side drags work off TV only; the left one adjusts brightness and the right one volume, as
    // their settings allow.
    view.sideGestures = !isTv
    view.leftGesture = settings.swipeBrightness
    view.rightGesture = settings.swipeVolume
    // A negative mode means the left edge.
    view.onSideDrag = { mode, fraction ->
        if (mode < 0) {
            brightness.adjust(fraction)
        } else {
            volumeGestureActive.value = true
            // One volume step for every 1/max of the view height dragged.
            gestureAccumulator[0] += fraction
            // One step per 1/max of drag. Example: with max 15 a step is about 0.067, so a 0.2
            // drag gives 3 steps and the remainder carries over to the next event.
            val step = 1f / volume.max.coerceAtLeast(1)
            while (gestureAccumulator[0] >= step) {
                volume.step(1)
                gestureAccumulator[0] -= step
            }
            while (gestureAccumulator[0] <= -step) {
                volume.step(-1)
                gestureAccumulator[0] += step
            }
        }
    }
    // Ending a drag clears the gesture-volume flag and discards the remainder.
    view.onSideDragEnd = {
        volumeGestureActive.value = false
        gestureAccumulator[0] = 0f
    }
}

/** The technical badges on their own (portrait player and stats overlays). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LiveStatsFlow(
    stats: PlaybackStats,
    showStats: Boolean,
    resolutionState: MutableState<String>,
    frameRateState: MutableState<String>,
    audioCodecState: MutableState<String>,
    trackCountState: MutableState<Int>,
    trackIndexState: MutableState<Int>,
    language: AppLanguage,
) {
    // All badges use the compact size. The frame rate is shown as stored, with no fallback from
    // the statistics.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        if (showStats) {
            TechnicalBadge(stats.quality, true, BadgeKind.QUALITY)
            TechnicalBadge(resolutionState.value, true)
            TechnicalBadge(frameRateState.value, true)
            TechnicalBadge(stats.videoCodec.videoCodecBadge(), true)
            TechnicalBadge(stats.hdr, true, BadgeKind.HDR)
            TechnicalBadge(audioCodecState.value, true, BadgeKind.AUDIO)
            TechnicalBadge(stats.channels, true)
            TechnicalBadge(if (stats.atmos) "Atmos" else "", true, BadgeKind.AUDIO)
            TechnicalBadge(if (stats.bitrate != "\u2014") stats.bitrate else "", true)
            TechnicalBadge(if (stats.bufferedMs >= 1000L) bufferBadge(stats.bufferedMs) else "", true)
            TechnicalBadge(if (resolutionState.value != "\u2014") droppedBadge(stats.dropped, language) else "", true)
        }
        // The track badge shows whether or not stats are on, once two or more audio tracks exist.
        TechnicalBadge(
            if (trackCountState.value >= 2) "PISTE " + (trackIndexState.value + 1) + "/" + trackCountState.value else "",
            true,
        )
    }
}
