package com.galvotia.player.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.PlaybackStats
import kotlin.math.round
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Bottom info panel of the fullscreen player: optional catchup bar, channel/now/next row and technical badges.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FullscreenOverlayInfo(
    showCatchupBar: Boolean,
    timelineStart: Long,
    catchupStart: Long?,
    compact: Boolean,
    large: Boolean,
    language: AppLanguage,
    previewTargetState: MutableState<Long?>,
    onPlayUrl: (String) -> Unit,
    catchupPositionState: MutableState<Long>,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    serverUrl: String,
    username: String,
    password: String,
    isTimeshift: Boolean,
    scope: CoroutineScope,
    catchupSerial: MutableIntState,
    showStats: Boolean,
    catchupDurationState: MutableState<Long>,
    canSeekState: MutableState<Boolean>,
    seekJobState: MutableState<Job?>,
    onUserInteraction: () -> Unit,
    catchupActiveState: MutableState<Boolean>,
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
                    // Any pending seek job is cancelled before the preview target is updated, so
                    // only the target chosen here stays in effect.
                    previewSeek(timelineStart, previewTargetState, target)
                    onUserInteraction()
                },
                { target: Long ->
                    startCatchup(
                        seekJobState, timelineStart, isTimeshift, onPlayUrl, player, scope, channel,
                        previewTargetState, catchupStart, serverUrl, username, password, catchupPositionState,
                        catchupActiveState, catchupSerial, target
                    )
                    // Every catchup action reports user interaction after its state change has
                    // been made.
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
            // The three columns split the width left after the spacers in the ratio 0.95 : 1.05 :
            // 0.9. That gives about 33%, 36% and 31% of that width to channel, current programme
            // and next programme.
            Row(modifier = Modifier.weight(0.95f), verticalAlignment = Alignment.CenterVertically) {
                ChannelLogo(channel, Modifier.size(if (compact) 24.dp else if (large) 46.dp else 34.dp))
                Spacer(Modifier.width(if (compact) 6.dp else if (large) 12.dp else 8.dp))
                // The weight makes the name column take what is left after the logo, so a long
                // channel name is ellipsized instead of pushing the logo out.
                Column(modifier = Modifier.weight(1f)) {
                    // A known channel number is prefixed, so channel 12 reads "12 - " followed by
                    // the name.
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
                // With no current programme, only the current clock time is shown instead of a
                // start–end range.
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
                // A 2 dp track for the programme progress. The filled part is drawn only when
                // there is a current programme, and it covers the fraction returned by
                // epgProgress.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayBorder)
                ) {
                    if (currentProgram != null) {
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
                // The time range of the next programme is shown only when one exists; otherwise
                // the title line alone shows the dash.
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
        // The badge row also appears with stats turned off when there are at least two tracks, so
        // the track badge can still be shown.
        if (showStats || trackCountState.value >= 2) {
            // The start padding lines the badges up with the text column rather than the logo. It
            // equals the row padding plus logo size plus spacer: compact 9 + 24 + 6 = 39 dp, large
            // 28 + 46 + 12 = 86 dp, otherwise 13 + 34 + 8 = 55 dp. Changing any of those sizes
            // needs this value changed too.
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
                    // The dash means the frame rate is not known from the state. The label then
                    // falls back to stats.frameRate parsed as a float and rounded, so "29.97"
                    // becomes "30 FPS". An unparsable value gives an empty label.
                    val frameRateLabel = if (frameRateState.value != "\u2014") {
                        frameRateState.value
                    } else {
                        val fps = stats.frameRate.toFloatOrNull()
                        if (fps != null) "${round(fps).toInt()} FPS" else ""
                    }
                    TechnicalBadge(frameRateLabel, compact)
                    TechnicalBadge(videoCodecBadge(stats.videoCodec), compact)
                    TechnicalBadge(stats.hdr, compact, BadgeKind.HDR)
                    TechnicalBadge(audioCodecState.value, compact, BadgeKind.AUDIO)
                    TechnicalBadge(stats.channels, compact)
                    TechnicalBadge(if (stats.atmos) "Atmos" else "", compact, BadgeKind.AUDIO)
                    // A bitrate of the dash placeholder is turned into an empty label instead of
                    // being shown.
                    TechnicalBadge(if (stats.bitrate != "\u2014") stats.bitrate else "", compact)
                    // Buffer levels under one second (1000 ms) give an empty label.
                    TechnicalBadge(if (stats.bufferedMs >= 1000L) bufferBadge(stats.bufferedMs) else "", compact)
                    // The dropped-frame badge is filled only once a resolution is known, that is,
                    // when the resolution is not the dash.
                    TechnicalBadge(
                        if (resolutionState.value != "\u2014") droppedBadge(stats.dropped, language) else "",
                        compact
                    )
                }
                // The track index is zero-based and shown one-based, so index 0 of 3 tracks reads
                // "PISTE 1/3". It gets an empty label below two tracks.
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
    selectedCategoryState: MutableState<String?>,
    drawerCategoryState: MutableState<String?>,
    drawerState: MutableState<FullscreenDrawer?>,
) {
    // The drawer category is derived from the current channel each time the drawer opens, not kept
    // from the last time it was shown.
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
    visibleState.value = !visibleState.value
    // Only hiding clears the dependent flag. Showing the overlay leaves the dependent flag as it
    // was.
    if (!visibleState.value) {
        dependentState.value = false
    }
    onUserInteraction()
}
