/*
 * Composables that draw the touch overlay of the fullscreen live player: a folding top bar, an
 * audio and subtitle settings panel, a cover that blocks touches while locked, channel up/down
 * buttons, centre previous/play/next controls, a back button and a short aspect label. The caller
 * holds every flag, including whether the bar is open, whether settings or tech info are shown and
 * whether the player is paused. Each composable draws from those flags and reports taps back
 * through its callbacks. Most buttons take their sizes from fullscreenTouchButtonSize and
 * fullscreenTouchIconSize, so they share one scale. The compact flag only tightens spacing, panel
 * width, padding and text size.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Crop169
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.OverlayControlButton
import com.galvotia.player.ui.common.SubtitleStyleRows
import com.galvotia.player.ui.common.fullscreenTouchButtonSize
import com.galvotia.player.ui.common.fullscreenTouchIconSize

/**
 * Top-right touch bar of the fullscreen player: a toggle that unfolds favourite, split, PiP,
 * aspect, settings, tech info, channel list and lock.
 */
@Composable
fun LiveTouchTopBar(
    language: AppLanguage,
    open: Boolean,
    onToggleOpen: () -> Unit,
    showTechInfo: Boolean,
    settingsOpen: Boolean,
    onSplitScreen: (() -> Unit)?,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onPip: (() -> Unit)?,
    onAspect: () -> Unit,
    onSettings: () -> Unit,
    onTechInfo: () -> Unit,
    onChannels: () -> Unit,
    onLock: () -> Unit,
    compact: Boolean,
) {
    // Both sizes are read once and passed to every button in the row, so the unfolded actions and
    // the toggle always match.
    val size = fullscreenTouchButtonSize()
    val icon = fullscreenTouchIconSize()
    Row(horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // While closed, only the toggle below is drawn. While open, the actions come before it in
        // the Row, so the toggle stays at the end of the bar and keeps its place when the bar
        // folds.
        if (open) {
            OverlayControlButton(
                if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                tr(language, if (isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites),
                selected = isFavorite, buttonSize = size, iconSize = icon, onClick = onToggleFavorite,
            )
            // Split screen and PiP are offered only when the caller passes a handler. A null
            // handler removes the button entirely rather than disabling it.
            if (onSplitScreen != null) {
                OverlayControlButton(Icons.Filled.VerticalSplit, splitLabel(language), buttonSize = size, iconSize = icon, onClick = onSplitScreen)
            }
            if (onPip != null) {
                OverlayControlButton(Icons.Filled.PictureInPicture, tr(language, R.string.ft_pip), buttonSize = size, iconSize = icon, onClick = onPip)
            }
            OverlayControlButton(Icons.Filled.Crop169, tr(language, R.string.aspect_ratio_2), buttonSize = size, iconSize = icon, onClick = onAspect)
            // settingsOpen and showTechInfo go in the third argument slot, the same slot the
            // toggle uses for open, so these buttons reflect whether their panels are showing.
            OverlayControlButton(Icons.Filled.Settings, tr(language, R.string.settings), settingsOpen, buttonSize = size, iconSize = icon, onClick = onSettings)
            OverlayControlButton(Icons.Filled.QueryStats, tr(language, R.string.ft_stats), showTechInfo, buttonSize = size, iconSize = icon, onClick = onTechInfo)
            OverlayControlButton(Icons.AutoMirrored.Filled.List, tr(language, R.string.channel_list), buttonSize = size, iconSize = icon, onClick = onChannels)
            // The lock button always shows the open lock, and tapping it only calls onLock. The
            // closed lock is drawn by LiveTouchLockOverlay.
            OverlayControlButton(Icons.Filled.LockOpen, tr(language, R.string.ft_lock), buttonSize = size, iconSize = icon, onClick = onLock)
        }
        // The toggle has no label. It switches between MoreVert and Close and passes open as its
        // state, so it reads as active while the bar is unfolded.
        OverlayControlButton(
            if (open) Icons.Filled.Close else Icons.Filled.MoreVert, null, open, buttonSize = size, iconSize = icon,
            onClick = onToggleOpen,
        )
    }
}

/** Settings panel of the touch bar: audio track and subtitle style. */
@Composable
fun LiveTouchSettingsPanel(player: ExoPlayer, language: AppLanguage, compact: Boolean, onClose: () -> Unit) {
    Surface(
        Modifier.widthIn(max = if (compact) 300.dp else 380.dp),
        shape = RoundedCornerShape(16.dp),
        color = OverlayPanelVeil,
    ) {
        Column(Modifier.padding(if (compact) 8.dp else 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Track count and selected index are read from the player on each composition, so the
            // label shows whatever is selected at that moment.
            val tracks = audioTrackInfo(player)
            Row(
                Modifier.clip(RoundedCornerShape(10.dp)).clickable {
                    // A tap cycles to the next audio track and then closes the panel through
                    // onClose.
                    player.selectNextAudioTrack()
                    onClose()
                }.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Audiotrack, null, Modifier.size(18.dp), tint = OverlayAccent)
                Spacer(Modifier.width(8.dp))
                // The position suffix appears only with two or more tracks. selectedIndex is
                // zero-based, so with 3 tracks and index 1 the label reads "Audio 2/3"; with a
                // single track only the word is shown.
                Text(
                    tr(language, R.string.audio) + if (tracks.count >= 2) " ${tracks.selectedIndex + 1}/${tracks.count}" else "",
                    color = OverlayTextPrimary, fontSize = if (compact) 11.sp else 13.sp,
                )
            }
            // The subtitle rows receive the same onClose, so a choice there can dismiss the panel
            // too.
            SubtitleStyleRows(language, compact, onClose)
        }
    }
}

/** Covers the video while touch is locked; a long press on the lock pill unlocks. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LiveTouchLockOverlay(language: AppLanguage, onUnlock: () -> Unit, modifier: Modifier = Modifier) {
    // This clickable has no indication and an empty handler. It soaks up taps over the whole
    // covered area so they never reach the controls underneath. The interaction source is
    // remembered, so the same instance survives recompositions.
    Box(modifier.clickable(remember { MutableInteractionSource() }, null) {}, contentAlignment = Alignment.TopEnd) {
        Row(
            Modifier.padding(14.dp).clip(RoundedCornerShape(50)).background(OverlayPanelVeil).combinedClickable(onLongClick = onUnlock, onClick = {})
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Lock, null, Modifier.size(18.dp), tint = OverlayAccent)
            Spacer(Modifier.width(6.dp))
            Text(tr(language, R.string.ft_unlock_hint), color = OverlayTextPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Channel up/down buttons on the right edge. */
@Composable
fun LiveChannelButtons(language: AppLanguage, compact: Boolean, onPrevious: () -> Unit, onNext: () -> Unit, modifier: Modifier = Modifier) {
    // Up calls onPrevious and down calls onNext. Both read the shared touch sizes directly instead
    // of through locals.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp)) {
        OverlayControlButton(
            Icons.Filled.KeyboardArrowUp, tr(language, R.string.previous_channel),
            buttonSize = fullscreenTouchButtonSize(), iconSize = fullscreenTouchIconSize(), onClick = onPrevious,
        )
        OverlayControlButton(
            Icons.Filled.KeyboardArrowDown, tr(language, R.string.next_channel),
            buttonSize = fullscreenTouchButtonSize(), iconSize = fullscreenTouchIconSize(), onClick = onNext,
        )
    }
}

/** Previous, play/pause and next in the middle of the video. */
@Composable
fun LiveCenterControls(
    language: AppLanguage,
    paused: Boolean,
    busy: Boolean,
    compact: Boolean,
    onPrevious: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val size = fullscreenTouchButtonSize()
    val icon = fullscreenTouchIconSize()
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(if (compact) 18.dp else 32.dp), verticalAlignment = Alignment.CenterVertically) {
        OverlayControlButton(Icons.Filled.SkipPrevious, tr(language, R.string.previous_channel), buttonSize = size, iconSize = icon, onClick = onPrevious)
        // Play/pause shows PlayArrow while paused and Pause otherwise, and it has no label. busy
        // goes in the state slot. The button and icon are scaled by 1.25, so a 48 dp base becomes
        // 60 dp.
        OverlayControlButton(
            if (paused) Icons.Filled.PlayArrow else Icons.Filled.Pause, null, busy,
            buttonSize = size * 1.25f, iconSize = icon * 1.25f, onClick = onPlayPause,
        )
        OverlayControlButton(Icons.Filled.SkipNext, tr(language, R.string.next_channel), buttonSize = size, iconSize = icon, onClick = onNext)
    }
}

/** Back button of the touch controls. */
@Composable
fun TouchBackButton(label: String, compact: Boolean, onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The Box takes the caller's modifier for positioning, so the button keeps its own fixed size.
    Box(modifier) {
        OverlayControlButton(
            Icons.AutoMirrored.Filled.ArrowBack, label,
            buttonSize = fullscreenTouchButtonSize(), iconSize = fullscreenTouchIconSize(), onClick = onBack,
        )
    }
}

/** Short-lived label of the new aspect mode. */
@Composable
fun LiveAspectToast(text: String, modifier: Modifier = Modifier) {
    // The modifier order matters: the clip comes before the background, so the translucent black
    // backing takes the rounded shape. The padding is applied last, so it sits inside that backing
    // around the text.
    Text(
        text,
        modifier.clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.7f)).padding(horizontal = 18.dp, vertical = 10.dp),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
