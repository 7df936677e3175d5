/*
 * Runs a two-pane live view. The left pane hosts the session's FullscreenPlayer with its player;
 * the right pane plays a second ExoPlayer, built here and fed the split channel's live URL. One
 * boolean, splitAudioRight, decides which pane is heard and outlined, and D-pad Left, touches and
 * the left player's onRightIdle callback move it. zapSplit steps the right channel through the
 * list, and each zap or touch on the heard right pane bumps an info tick that shows the pane's
 * title and current programme for five seconds. The right player is handed through a holder to
 * SplitPlayerDisposable, while the main player gets full volume back when the screen leaves.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.LivaMediaSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.TunnelingFollowsSettings
import com.galvotia.player.ui.common.buildPlayer
import kotlinx.coroutines.delay

/** Label of the split-screen action. */
fun splitLabel(language: AppLanguage): String = when (language) {
    // Languages without a case here fall back to English.
    AppLanguage.FRENCH -> "Écran partagé"
    AppLanguage.TURKISH -> "Bölünmüş ekran"
    AppLanguage.GERMAN -> "Geteilter Bildschirm"
    AppLanguage.SPANISH -> "Pantalla dividida"
    AppLanguage.POLISH -> "Podzielony ekran"
    else -> "Split screen"
}

/** Title and current programme of a pane of the split view. */
@Composable
fun SplitInfoCard(title: String, programs: List<XtreamEpgProgram>, isTv: Boolean, language: AppLanguage, modifier: Modifier = Modifier) {
    // The clock is read at composition, so the shown programme changes only when the card
    // recomposes.
    val now = System.currentTimeMillis()
    val current = findCurrentProgram(programs, now)
    Surface(modifier.fillMaxWidth().padding(10.dp), shape = RoundedCornerShape(12.dp), color = OverlayPanelVeil) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(title, color = OverlayTextPrimary, fontSize = if (isTv) 16.sp else 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Without a current programme only the title is shown.
            if (current != null) {
                Text(
                    formatEpgTime(current.startTime) + " \u2013 " + formatEpgTime(current.endTime) + "  " + current.title,
                    color = OverlayTextSecondary, fontSize = if (isTv) 13.sp else 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Zaps the split pane [step] channels along [channels] (wrapping) and shows its info again. */
fun zapSplit(
    channels: List<XtreamLiveChannel>,
    splitChannel: MutableState<XtreamLiveChannel?>,
    infoTick: MutableState<Int>,
    step: Int,
) {
    if (channels.isEmpty()) return
    // A split channel that is not in the list, or none at all, counts as index 0, so a step of 1
    // then lands on index 1, not 0.
    val current = channels.indexOfFirst { it.streamId == splitChannel.value?.streamId }.coerceAtLeast(0)
    // mod keeps the index in range for negative steps: with 5 channels, index 0 and step -1 gives
    // 4.
    splitChannel.value = channels[(current + step).mod(channels.size)]
    // Bumping the tick restarts the info timer, so the new channel's card shows again.
    infoTick.value = infoTick.value + 1
}

/** The split pane's view lets go of its player when it leaves the screen. */
fun releasePlayerView(view: PlayerView) {
    view.player = null
}

/**
 * Split screen: the session's channel on the left in the fullscreen player (split info mode), a
 * second channel on the right with its own player. Only the pane holding the sound is heard; Right
 * (with no drawer open) or a touch gives it to the right pane, Left or a touch gives it back.
 * While the right pane has the sound, the D-pad zaps it ([SplitKeyHandler]).
 */
@Composable
fun SplitScreen(
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    splitStart: XtreamLiveChannel,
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
    language: AppLanguage,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val isTv = remember(context) { isAndroidTv(context) }
    // Starts on splitStart; later changes come from zaps.
    val splitChannel = remember { mutableStateOf<XtreamLiveChannel?>(splitStart) }
    val splitAudioRight = remember { mutableStateOf(false) }
    val splitDrawerOpen = remember { mutableStateOf(false) }
    val splitInfoTick = remember { mutableStateOf(0) }
    val splitPlayerHolder = remember { mutableStateOf<ExoPlayer?>(null) }
    val splitPrograms = remember { mutableStateOf<List<XtreamEpgProgram>>(emptyList()) }
    val infoVisible = remember { mutableStateOf(true) }
    // Built once while the screen stays in composition and recorded in the holder that
    // SplitPlayerDisposable receives.
    val splitPlayer = remember {
        buildPlayer(context, LivaMediaSource.factory(context, SettingsStore.current.userAgent.trim()))
            .also { splitPlayerHolder.value = it }
    }
    TunnelingFollowsSettings(splitPlayer)
    DisposableEffect(Unit) { SplitPlayerDisposable(splitPlayerHolder, this) }
    val shown = splitChannel.value
    // Keyed on the stream id, so a zap that lands on the same channel does not reload. The guide
    // first shows the known programmes, then the loaded ones, and keeps the known list if loading
    // fails.
    LaunchedEffect(shown?.streamId) {
        val ch = shown ?: return@LaunchedEffect
        splitPlayer.setMediaItem(MediaItem.fromUri(liveUrlOf(ch, serverUrl, username, password)))
        splitPlayer.prepare()
        splitPlayer.playWhenReady = true
        splitPrograms.value = GuideData.known(ch)
        splitPrograms.value = runCatching { GuideData.load(ch, XtreamApi(serverUrl, username, password), channels) }
            .getOrDefault(splitPrograms.value)
    }
    // Exactly one pane is audible: true mutes the main player and unmutes the split one, and false
    // does the reverse.
    LaunchedEffect(splitAudioRight.value) {
        player.volume = if (splitAudioRight.value) 0f else 1f
        splitPlayer.volume = if (splitAudioRight.value) 1f else 0f
    }
    // Leaving the screen gives the main player full volume again, whichever pane last had the
    // sound.
    DisposableEffect(player) { onDispose { player.volume = 1f } }
    // Each tick shows the card and hides it 5 s later; a new tick during the wait restarts the
    // timer.
    LaunchedEffect(splitInfoTick.value) {
        infoVisible.value = true
        delay(5_000L)
        infoVisible.value = false
    }
    BackHandler(onBack = onClose)
    // Rebuilt only when the channel list changes; the states it receives stay the same objects
    // across recompositions.
    val zapKeys = remember(channels) {
        SplitKeyHandler(isTv, splitChannel, splitAudioRight, splitDrawerOpen, channels, splitInfoTick)
    }
    Row(
        Modifier.fillMaxSize().background(Color.Black).onPreviewKeyEvent { event ->
            if (splitAudioRight.value && event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.nativeKeyEvent.action == KeyEvent.ACTION_DOWN) splitAudioRight.value = false
                true
            } else {
                zapKeys(event)
            }
        }
    ) {
        Box(
            Modifier.weight(1f).fillMaxHeight()
                .border(2.dp, if (!splitAudioRight.value) OverlayAccent else Color.Transparent)
        ) {
            // splitInfo = true puts the left player in its split info mode, and its drawer state
            // is mirrored into splitDrawerOpen for the key handler.
            FullscreenPlayer(
                player, channel, channels, categories, categoryEntries, initialCategory, onCategoryChanged, favoriteIds,
                epgPrograms, nowMs, strings, playlistName, serverUrl, username, password, onChannelSelected, onToggleFavorite,
                onClose, language,
                onRightIdle = { splitAudioRight.value = true },
                onBack = onClose,
                onDrawerOpenChange = { splitDrawerOpen.value = it },
                splitInfo = true,
            )
            // While the right pane is heard, a transparent layer over the left pane takes touches,
            // and a touch only gives the sound back.
            if (splitAudioRight.value) {
                Box(Modifier.fillMaxSize().clickable { splitAudioRight.value = false })
            }
        }
        // A touch on the right pane takes the sound; once it has it, a touch shows the info card
        // again instead.
        Box(
            Modifier.weight(1f).fillMaxHeight()
                .border(2.dp, if (splitAudioRight.value) OverlayAccent else Color.Transparent)
                .clickable { if (splitAudioRight.value) splitInfoTick.value++ else splitAudioRight.value = true }
        ) {
            // The view has no controls, fits the video inside the pane and shows black until the
            // first frame.
            AndroidView(
                factory = { ctx ->
                    PlayerView(ctx).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        setShutterBackgroundColor(android.graphics.Color.BLACK)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { it.player = splitPlayer },
                onRelease = ::releasePlayerView,
            )
            // The card appears only while a split channel is set and the info timer is running.
            if (shown != null && infoVisible.value) {
                SplitInfoCard(shown.name, splitPrograms.value, isTv, language, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}
