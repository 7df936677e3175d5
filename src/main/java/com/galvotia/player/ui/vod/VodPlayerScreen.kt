/*
 * Plays a movie or episode in a Media3 ExoPlayer and draws the full-screen overlay, gestures and
 * popups on top of it in Compose. VodPlayerScreen owns the player and all shared state: it loads
 * each new url, listens for playback, track and cue changes, and keeps the counters `wake`,
 * `tracksVersion` and `tapSeekTick`, whose bumps restart the effects keyed on them. PlayerOverlay
 * and the four popups only read that state or write it back through callbacks and MutableState
 * arguments. The top-level helpers seek, toggle playback, list and apply audio and subtitle
 * tracks, and map slider positions to speeds.
 */
package com.galvotia.player.ui.vod

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.FirstPage
import androidx.compose.material.icons.filled.LastPage
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.galvotia.player.R
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.LivaMediaSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BrightnessIndicator
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.OverlayControlButton
import com.galvotia.player.ui.common.PlaybackExtras
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.PlayerClock
import com.galvotia.player.ui.common.SubtitleStyle
import com.galvotia.player.ui.common.TunnelingFollowsSettings
import com.galvotia.player.ui.common.VolumeIndicator
import com.galvotia.player.ui.common.buildPlayer
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.rememberBrightnessController
import com.galvotia.player.ui.common.rememberVolumeController
import com.galvotia.player.ui.common.rememberVodConnectionCount
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * The internal movie / episode player: a Media3 ExoPlayer over the app's media source, the overlay
 * controls (play/pause, ±10 s, seek bar, previous/next, favourite, navigation), key and touch
 * gestures, the audio/subtitle, episode, speed and "more" popups, on-device subtitle translation,
 * and the resume position saved when it closes.
 */
@Composable
fun VodPlayerScreen(
    title: String,
    url: String,
    resumeKey: String,
    startPositionMs: Long,
    onClose: () -> Unit,
    navActions: List<PlayerNavAction>,
    language: AppLanguage,
    onAutoNext: (() -> Unit)? = null,
    episodes: List<PlayerEpisode> = emptyList(),
    currentEpisodeId: String? = null,
    onSelectEpisode: (String) -> Unit = {},
    onExit: () -> Unit,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    metaLine: String = "",
    description: String = "",
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
    previousLabel: String,
    nextLabel: String,
    contentKey: String? = null,
) {
    // `settings` is read directly on each recomposition, so values such as the subtitle style and
    // the controls timeout follow setting changes while the screen is open.
    val context = LocalContext.current
    val settings = rememberAppSettings()
    // The drag handler below is remembered only per volume and brightness controller, so it reads
    // settings through this updated state rather than a value captured when it was created.
    val gestureSettings = rememberUpdatedState(settings)
    val tv = isTvDevice(context)
    // Built once per composition and kept across recompositions; the media source factory and the
    // user agent (trimmed of surrounding spaces) are fixed at creation, so changing the agent
    // later does not affect this player.
    val player = remember {
        buildPlayer(context, LivaMediaSource.factory(context, settings.userAgent.trim())) {
            // Both seek increments come from the settings step, e.g. a step of 15 s gives 15 000
            // ms; the overlay's ±10 s buttons go through seekBy with a fixed 10 000 ms instead.
            setSeekBackIncrementMs(settings.seekStepSeconds * 1000L)
            setSeekForwardIncrementMs(settings.seekStepSeconds * 1000L)
        }
    }
    // Without this updated state the dispose step would see the key from the first composition,
    // and an episode reached by auto-next would have its position saved under the first episode's
    // key.
    val latestResumeKey = rememberUpdatedState(resumeKey)
    // Saves the position under the latest key and releases the player when the screen leaves.
    DisposableEffect(player) { PlaybackSaveDisposable(context, player, latestResumeKey) }
    PlaybackExtras(player, enabled = true, type = "vod")
    TunnelingFollowsSettings(player)

    // Set by onPlayerError and cleared whenever a new url loads; it drives the centred failure
    // message and is handed to the key handler.
    val startFailed = remember { mutableStateOf(false) }
    val controlsVisible = remember { mutableStateOf(true) }
    // A counter, not a flag: each bump is a new key for the auto-hide effect, so it shows the
    // overlay and restarts its timeout.
    val wake = remember { mutableStateOf(0) }
    val panel = remember { mutableStateOf(PlayerPanel.NONE) }
    val playing = remember { mutableStateOf(false) }
    val positionMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    // Bumped by the tracks listener; the start-track effect, the subtitle language and the media
    // popup's lists are all keyed on it, so they recompute when the tracks change.
    val tracksVersion = remember { mutableStateOf(0) }
    // Only the initial aspect comes from the settings (FILL gives fill, any other mode gives fit);
    // after that only the More popup changes it, and AndroidView's update applies it.
    val resizeMode = remember {
        mutableIntStateOf(
            if (settings.aspect == AspectMode.FILL) AspectRatioFrameLayout.RESIZE_MODE_FILL
            else AspectRatioFrameLayout.RESIZE_MODE_FIT
        )
    }
    // Kept only in this screen and starts at 1× each time the screen opens; the speed popup shows
    // it and writes it to the player.
    val speed = remember { mutableFloatStateOf(1f) }
    // The player listener is registered once per player, so it invokes the latest auto-next
    // callback through this state, and a null callback at the end of media does nothing.
    val autoNext = rememberUpdatedState(onAutoNext)

    // A new url (next episode, previous/next title) is prepared on the same player, starting at
    // the position the caller worked out.
    val loadedKey = remember { mutableStateOf<String?>(null) }
    // Also runs on first composition; loadedKey is still null then, so nothing is saved before the
    // first load.
    LaunchedEffect(url) {
        // The title being left keeps its position under its own key before the next one loads.
        loadedKey.value?.takeIf { it != resumeKey }?.let { key ->
            PlaybackPositions.save(context, key, player.currentPosition, player.duration)
        }
        // Remembers the key now loaded, so the next url change knows which key to save the
        // outgoing position under.
        loadedKey.value = resumeKey
        startFailed.value = false
        // A negative start position from the caller is clamped to 0, e.g. -500 starts the media at
        // its beginning.
        player.setMediaItem(MediaItem.fromUri(url), startPositionMs.coerceAtLeast(0L))
        player.prepare()
        player.playWhenReady = true
        // Shows the overlay for the new title and restarts its hide timer.
        wake.value = wake.value + 1
    }
    // One listener for play state, readiness, the end of media and errors; it is removed in
    // onDispose so a released player no longer calls back into this composition.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playing.value = isPlaying
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // The duration is only read once the player is ready, and an unknown duration
                // (C.TIME_UNSET, a negative value) is stored as 0 so the seek bar shows an empty
                // track.
                if (playbackState == Player.STATE_READY) durationMs.longValue = player.duration.coerceAtLeast(0L)
                // The end of an episode goes on to the next one when auto-next is on.
                if (playbackState == Player.STATE_ENDED) autoNext.value?.invoke()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Any playback error, whether at start or mid-stream, shows the start failure
                // message until the next url is loaded.
                startFailed.value = true
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }
    // Remembered so the same listener instance is added here and passed to
    // PlayerListenerDisposable, whose result is the effect's dispose step.
    val tracksListener = remember { TracksVersionListener(tracksVersion) }
    DisposableEffect(player) {
        player.addListener(tracksListener)
        PlayerListenerDisposable(player, tracksListener)
    }
    // Position ticker for the seek bar.
    LaunchedEffect(player) {
        // Runs for as long as this player's effect lives and is cancelled with the composition; a
        // 500 ms period moves the seek bar at most half a second behind playback.
        while (true) {
            positionMs.longValue = player.currentPosition.coerceAtLeast(0L)
            // Only a positive duration replaces the stored one, so a stream whose duration becomes
            // known after READY still fills the bar.
            if (player.duration > 0L) durationMs.longValue = player.duration
            delay(500)
        }
    }
    // Keeps the screen on while the player is shown, restoring the window flags afterwards.
    val activity = remember(context) { context.findActivity() }
    // When the context wraps no Activity, `window` is null and every step here, including the
    // dispose step, does nothing.
    DisposableEffect(activity) {
        val window = activity?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The decor view's flags before this screen are kept, so WindowFlagsDisposable can be
        // handed them on dispose.
        val previous = window?.decorView?.systemUiVisibility ?: 0
        // The new flags are ORed onto the previous ones, so flags already set by the app stay set
        // while the player shows.
        window?.decorView?.systemUiVisibility = previous or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val flags = WindowFlagsDisposable(window, previous)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            flags.dispose()
        }
    }
    // The overlay hides itself after the controls timeout unless a panel is open or the seek bar
    // is held.
    val seekHeld = remember { mutableStateOf(false) }
    // Any bump of wake, panel change or change of seek hold restarts this effect, cancelling a
    // pending hide.
    LaunchedEffect(wake.value, panel.value, seekHeld.value) {
        controlsVisible.value = true
        // With a popup open or the seek bar held, the effect ends without scheduling a hide, so
        // the overlay stays until that state changes again.
        if (panel.value != PlayerPanel.NONE || seekHeld.value) return@LaunchedEffect
        // The timeout has a floor of 1500 ms, e.g. a setting of 800 ms still hides the overlay
        // only after 1.5 s.
        delay(settings.controlsTimeoutMs.toLong().coerceAtLeast(1500L))
        controlsVisible.value = false
    }

    // Subtitles: the per-series wish (or the settings) picks the first subtitle track once tracks
    // arrive; the translation replaces the drawn subtitles with translated cue text.
    val cueText = remember { mutableStateOf("") }
    // The listener writes the current cue text into cueText; the translation effect below is keyed
    // on that value.
    val cueListener = remember { CueTextListener(cueText) }
    DisposableEffect(player) {
        player.addListener(cueListener)
        CueListenerDisposable(player, cueListener)
    }
    // Keyed on the url, so each new title gets a fresh flag and its start tracks are applied once.
    val subtitleApplied = remember(url) { mutableStateOf(false) }
    LaunchedEffect(tracksVersion.value, url) {
        // After the first application, later track changes (including the one caused by applying
        // the start tracks) leave the user's choice alone.
        if (subtitleApplied.value) return@LaunchedEffect
        val tracks = player.currentTracks
        // Early track updates can arrive with no groups yet; waiting for a non-empty list avoids
        // disabling subtitles before any exist.
        if (tracks.groups.isEmpty()) return@LaunchedEffect
        subtitleApplied.value = true
        applyStartTracks(player, context, contentKey, settings.preferredAudioLanguage, settings.preferredSubtitleLanguage, settings.subtitlesOnByDefault)
    }
    val translateOn = remember { mutableStateOf(false) }
    val translateMessage = remember { mutableStateOf<String?>(null) }
    val translatedText = remember { mutableStateOf("") }
    // Re-read whenever tracksVersion changes, so picking a different subtitle track creates a new
    // translator for its language.
    val subtitleLanguage = remember(tracksVersion.value) { selectedTextLanguage(player) }
    // A null translator means translation is off; turning it off or changing subtitle language
    // drops the old translator and its effects below.
    val translator = remember(translateOn.value, subtitleLanguage) {
        if (!translateOn.value) null
        else SubtitleTranslator(SubtitleTranslatorKt.twoLetter(subtitleLanguage), SubtitleTranslatorKt.twoLetter(language.code))
    }
    if (translator != null) {
        // Keyed on the translator, so a replaced translator's effect is disposed and the new one
        // gets its own.
        DisposableEffect(translator) { SubtitleTranslatorDisposable(translator) }
        LaunchedEffect(translator) {
            // The first use downloads the model (~30 MB): the message shows until it is ready.
            translateMessage.value = SubtitleTranslatorKt.translateDownloading(language)
            // A cancellation (screen left, translator replaced) is rethrown so the coroutine ends
            // normally instead of being reported as a failed download.
            val ready = runCatching { translator.prepare() }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it }.isSuccess
            // Success clears the message; failure shows the failed text and turns translation off,
            // which sets the translator to null on the next composition.
            translateMessage.value = if (ready) null else SubtitleTranslatorKt.translateFailed(language)
            if (!ready) translateOn.value = false
        }
        // Keyed on the cue text as well, so a new cue cancels a translation still running for the
        // previous one.
        LaunchedEffect(translator, cueText.value) {
            val text = cueText.value
            // A blank cue clears the overlay text; a failed translation shows the untranslated cue
            // instead, e.g. an error on "Hello" leaves "Hello" on screen.
            translatedText.value = if (text.isBlank()) "" else runCatching { translator.translate(text) }.getOrDefault(text)
        }
    }
    // Clears the message 4 s after it appears, but only when no translator exists (the failure
    // case); while a translator exists the prepare effect clears the downloading message.
    LaunchedEffect(translateMessage.value) {
        if (translateMessage.value == null) return@LaunchedEffect
        delay(4000)
        if (translator == null) translateMessage.value = null
    }

    val volume = rememberVolumeController()
    val brightness = rememberBrightnessController()
    val volumeDragging = remember { mutableStateOf(false) }
    val showVolumeBar = remember { mutableStateOf(false) }
    // syncVolumeBar is started once per volume controller and is handed the flag that shows the
    // bar.
    LaunchedEffect(volume) { syncVolumeBar(volume, showVolumeBar) }
    // Each change of the volume's version while the bar is shown restarts the flash, and a drag in
    // progress skips it so the bar stays up while the finger moves.
    LaunchedEffect(showVolumeBar.value, volume.version) {
        if (showVolumeBar.value && !volumeDragging.value) flashVolumeBar(volume.version, showVolumeBar)
    }
    // Running sum of tap seeks in milliseconds, shown as "+30 s" or "-20 s"; 0 hides the label.
    val tapSeekState = remember { mutableStateOf(0L) }
    val tapSeekTick = remember { mutableStateOf(0) }
    // Each tap bumps the tick, cancelling the previous delay, so the reset happens one second
    // after the last tap of a series.
    LaunchedEffect(tapSeekTick.value) {
        // The running tap-seek count resets one second after the last tap.
        delay(1000)
        tapSeekState.value = 0L
    }
    val swipeBaseMs = remember { mutableStateOf(0L) }
    // Null while no horizontal swipe is in progress; the swipe label below is only drawn when it
    // holds a value.
    val swipeDeltaMs = remember { mutableStateOf<Long?>(null) }

    val rootFocus = remember { FocusRequester() }
    val playFocus = remember { FocusRequester() }
    // Gives the root box focus at start so key events reach the key router before any overlay
    // button exists; runCatching absorbs a request made before the target is attached.
    LaunchedEffect(Unit) { runCatching { rootFocus.requestFocus() } }
    LaunchedEffect(controlsVisible.value, panel.value) {
        // Focus lands on play/pause when the overlay appears, and back on the surface when it hides.
        delay(50)
        if (panel.value != PlayerPanel.NONE) return@LaunchedEffect
        if (controlsVisible.value) runCatching { playFocus.requestFocus() } else runCatching { rootFocus.requestFocus() }
    }

    // The root box also holds the focus target the gesture and auto-hide code returns to when the
    // overlay hides.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            // The key router sits above the surface's focus target, so it sees keys whether the
            // surface or an overlay button holds the focus.
            .onPreviewKeyEvent(VodKeyHandler(startFailed, controlsVisible, wake, player))
            .focusRequester(rootFocus)
            .focusable()
    ) {
        // The view is created once by the factory; update runs again on recomposition and re-reads
        // resize mode, subtitle style and translator state.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The built-in controller is turned off because the overlay and key handling
                    // are drawn in Compose.
                    useController = false
                    this.player = player
                }
            },
            update = { view ->
                view.resizeMode = resizeMode.intValue
                SubtitleStyle.apply(view, settings.subtitleSize, settings.subtitleBackground)
                // Translated cues are drawn by the overlay, so the player's own subtitles hide.
                view.subtitleView?.visibility = if (translator != null) View.INVISIBLE else View.VISIBLE
            },
            modifier = Modifier.fillMaxSize(),
        )
        // Gesture surface: taps, horizontal swipe seek and vertical brightness / volume drags.
        val tapHandler = remember(tv) { VodTapSeekHandler(tv, wake, tapSeekState, player, tapSeekTick, controlsVisible, panel, showVolumeBar) }
        val swipeHandler = remember { VodSwipeSeekHandler(player, swipeBaseMs, swipeDeltaMs, seekHeld, wake) }
        val dragHandler = remember(volume, brightness) { VodDragGestureHandler(gestureSettings, volume, volumeDragging, brightness) }
        // Three separate pointerInput blocks let taps, horizontal swipes and vertical drags run
        // their own detectors on the same full-size surface.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(tv, tapHandler)
                .pointerInput(Unit, swipeHandler)
                .pointerInput(Unit, dragHandler)
        )
        // Drawn only while a translator exists, matching the update step that hides the player's
        // own subtitle view.
        if (translator != null && translatedText.value.isNotBlank()) {
            Text(
                translatedText.value,
                Modifier.align(Alignment.BottomCenter).padding(horizontal = 40.dp, vertical = 36.dp),
                style = SubtitleStyle.textStyle(settings.subtitleSize, settings.subtitleBackground),
                textAlign = TextAlign.Center,
            )
        }
        // Example: a swipe of -15 000 ms from a base of 60 000 ms shows "-" with the time of 15
        // 000 ms, then the time of 45 000 ms, the position the swipe will seek to.
        val swipe = swipeDeltaMs.value
        // The swipe label takes precedence; the tap-seek total only shows when no swipe is in
        // progress.
        if (swipe != null) {
            Text(
                "${if (swipe >= 0) "+" else "-"}${formatTime(kotlin.math.abs(swipe))}  ·  ${formatTime(swipeBaseMs.value + swipe)}",
                Modifier.align(Alignment.Center).clip(RoundedCornerShape(10.dp)).background(LivaColors.scrim).padding(14.dp),
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            )
        } else if (tapSeekState.value != 0L) {
            // Whole seconds of the running total, placed on the right for forward taps and the
            // left for backward ones, e.g. -30 000 shows "-30 s" at the start side.
            Text(
                "${if (tapSeekState.value > 0) "+" else "-"}${kotlin.math.abs(tapSeekState.value) / 1000} s",
                Modifier.align(if (tapSeekState.value > 0) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(48.dp).clip(RoundedCornerShape(10.dp)).background(LivaColors.scrim).padding(14.dp),
                color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            )
        }
        if (startFailed.value) {
            Text(
                tr(language, R.string.playback_start_failed),
                Modifier.align(Alignment.Center).clip(RoundedCornerShape(10.dp)).background(LivaColors.scrim).padding(16.dp),
                color = Color.White, fontSize = 16.sp,
            )
        }
        // The indicator needs the setting and either a recent volume change (the flash) or a drag
        // in progress.
        if (settings.showVolumeBar && (showVolumeBar.value || volumeDragging.value)) {
            VolumeIndicator(volume.level, volume.max, volume.muted, Modifier.align(Alignment.CenterEnd).padding(24.dp))
        }
        translateMessage.value?.let { message ->
            Text(
                message,
                Modifier.align(Alignment.TopCenter).padding(top = 72.dp).clip(RoundedCornerShape(10.dp))
                    .background(LivaColors.scrim).padding(horizontal = 14.dp, vertical = 8.dp),
                color = Color.White, fontSize = 13.sp,
            )
        }
        // The clock with the account's connections; off the overlay's top corners while it shows.
        PlayerClock(controlsVisible.value, controlsVisible.value, rememberVodConnectionCount(url))
        // An open popup keeps the overlay drawn even after controlsVisible turns false.
        if (controlsVisible.value || panel.value != PlayerPanel.NONE) {
            PlayerOverlay(
                title = title,
                metaLine = metaLine,
                description = description,
                language = language,
                navActions = navActions,
                isFavorite = isFavorite,
                onToggleFavorite = onToggleFavorite,
                onClose = onClose,
                onExit = onExit,
                playing = playing.value,
                positionMs = positionMs.longValue,
                durationMs = durationMs.longValue,
                onPrevious = onPrevious,
                onNext = onNext,
                previousLabel = previousLabel,
                nextLabel = nextLabel,
                episodes = episodes,
                currentEpisodeId = currentEpisodeId,
                onSelectEpisode = onSelectEpisode,
                player = player,
                wake = wake,
                panel = panel,
                seekHeld = seekHeld,
                playFocus = playFocus,
            )
        }
        // Each popup is drawn over the overlay; closing sets the panel to NONE, which is a key of
        // the auto-hide effect and so restarts the hide timer.
        when (panel.value) {
            PlayerPanel.MEDIA -> PlayerMediaPopup(
                player, context, language, contentKey, tracksVersion.value, translateOn, { panel.value = PlayerPanel.NONE },
            )
            PlayerPanel.EPISODES -> PlayerEpisodePopup(
                episodes, currentEpisodeId, language,
                { id ->
                    panel.value = PlayerPanel.NONE
                    // The panel is closed before the caller switches episode, so the popup is gone
                    // when the new url loads.
                    onSelectEpisode(id)
                },
                { panel.value = PlayerPanel.NONE },
            )
            // The chosen speed is stored for the popup's display and applied to the player at
            // once.
            PlayerPanel.SPEED -> PlayerSpeedPopup(language, speed.floatValue, { value ->
                speed.floatValue = value
                player.setPlaybackSpeed(value)
            }, { panel.value = PlayerPanel.NONE })
            // Only the local resize state changes; AndroidView's update applies it to the view on
            // the next recomposition.
            PlayerPanel.MORE -> PlayerMorePopup(language, resizeMode.intValue, { mode -> resizeMode.intValue = mode }, {
                panel.value = PlayerPanel.NONE
            })
            PlayerPanel.NONE -> Unit
        }
    }
}

/**
 * Draws the controls over the video: a top row with back, title, favourite and the caller's
 * navigation actions, and a bottom block with the seek bar, time, transport and popup buttons;
 * every button goes through PlayerIconButton and shares one flashTick.
 */
@Composable
private fun PlayerOverlay(
    title: String,
    metaLine: String,
    description: String,
    language: AppLanguage,
    navActions: List<PlayerNavAction>,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onClose: () -> Unit,
    onExit: () -> Unit,
    playing: Boolean,
    positionMs: Long,
    durationMs: Long,
    onPrevious: (() -> Unit)?,
    onNext: (() -> Unit)?,
    previousLabel: String,
    nextLabel: String,
    episodes: List<PlayerEpisode>,
    currentEpisodeId: String?,
    onSelectEpisode: (String) -> Unit,
    player: ExoPlayer,
    wake: MutableState<Int>,
    panel: MutableState<PlayerPanel>,
    seekHeld: MutableState<Boolean>,
    playFocus: FocusRequester,
) {
    // Buttons flash on click only on touch devices; on a TV this is false.
    val touch = !isTvDevice(LocalContext.current)
    val flashTick = remember { mutableStateOf(false) }
    // The button labels are looked up once per language instead of on every recomposition.
    val terms = remember(language) {
        ControlTerms(
            tr(language, R.string.play), tr(language, R.string.pause), tr(language, R.string.back_10_s),
            tr(language, R.string.forward_10_s), tr(language, R.string.previous_episode), tr(language, R.string.next_episode),
            tr(language, R.string.audio_subtitles), tr(language, R.string.more),
        )
    }
    // Within a series the neighbouring episodes of the playlist are one step away.
    val episodeIndex = episodes.indexOfFirst { it.id == currentEpisodeId }
    // If the current episode is not in the list, the index is -1: previous looks up index -2
    // (null) and next is dropped by the `>= 0` check, so neither episode button appears.
    val previousEpisode = episodes.getOrNull(episodeIndex - 1)?.takeIf { episodeIndex > 0 }
    // For the last episode getOrNull(size) returns null, so no next-episode button is drawn.
    val nextEpisode = episodes.getOrNull(episodeIndex + 1)?.takeIf { episodeIndex >= 0 }
    Box(Modifier.fillMaxSize().background(LivaColors.scrimSoft)) {
        // Top: back, title and details, favourite and the navigation actions.
        Row(
            Modifier.fillMaxWidth().align(Alignment.TopStart).padding(horizontal = 24.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back (onClose) and Home (onExit) are separate callbacks; only Home is placed after
            // the navigation actions.
            PlayerIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, touch, flashTick, onClose)
            Spacer(Modifier.width(14.dp))
            // The weighted column takes all free width, pushing the favourite and navigation
            // buttons to the right edge; long titles are cut with an ellipsis.
            Column(Modifier.weight(1f)) {
                Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (metaLine.isNotBlank()) Text(metaLine, color = Color.White.copy(alpha = 0.75f), fontSize = 12.sp, maxLines = 1)
                if (description.isNotBlank()) {
                    Text(description, color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            PlayerIconButton(if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null, touch, flashTick, onToggleFavorite)
            // Each caller-supplied action gets its own button, preceded by a 10 dp gap.
            for (action in navActions) {
                Spacer(Modifier.width(10.dp))
                PlayerIconButton(action.icon, action.label, touch, flashTick, action.onClick)
            }
            Spacer(Modifier.width(10.dp))
            PlayerIconButton(Icons.Filled.Home, null, touch, flashTick, onExit)
        }
        // Bottom: seek bar, transport and the popup buttons.
        Column(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(horizontal = 24.dp, vertical = 18.dp)) {
            // Holding the seek bar sets seekHeld, which stops the auto-hide, and bumps wake so the
            // overlay reappears; releasing clears seekHeld and lets the timer run again.
            SeekBar(positionMs, durationMs, { seekHeld.value = it; if (it) wake.value = wake.value + 1 }) { target ->
                player.seekTo(target)
                wake.value = wake.value + 1
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("${formatTime(positionMs)} / ${formatTime(durationMs)}", color = Color.White, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                // The caller's previous/next callbacks (for titles) and the playlist's
                // neighbouring episodes are separate pairs of buttons; each appears only when it
                // exists.
                if (onPrevious != null) PlayerIconButton(Icons.Filled.SkipPrevious, previousLabel, touch, flashTick, onPrevious)
                if (previousEpisode != null) {
                    PlayerIconButton(Icons.Filled.FirstPage, terms.previousEpisode, touch, flashTick) { onSelectEpisode(previousEpisode.id) }
                }
                PlayerIconButton(Icons.Filled.FastRewind, terms.back10, touch, flashTick) { seekBy(player, wake, -10_000L) }
                PlayerIconButton(
                    if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    if (playing) terms.pause else terms.play, touch, flashTick,
                    focusRequester = playFocus,
                ) { togglePlay(player, wake) }
                PlayerIconButton(Icons.Filled.FastForward, terms.forward10, touch, flashTick) { seekBy(player, wake, 10_000L) }
                if (nextEpisode != null) {
                    PlayerIconButton(Icons.Filled.LastPage, terms.nextEpisode, touch, flashTick) { onSelectEpisode(nextEpisode.id) }
                }
                if (onNext != null) PlayerIconButton(Icons.Filled.SkipNext, nextLabel, touch, flashTick, onNext)
                Spacer(Modifier.weight(1f))
                PlayerIconButton(Icons.Filled.Subtitles, terms.audioSubtitles, touch, flashTick) { panel.value = PlayerPanel.MEDIA }
                // The episode list button is only offered when a playlist was passed.
                if (episodes.isNotEmpty()) {
                    PlayerIconButton(Icons.Filled.PlaylistPlay, tr(language, R.string.episodes), touch, flashTick) { panel.value = PlayerPanel.EPISODES }
                }
                PlayerIconButton(Icons.Filled.Speed, tr(language, R.string.speed), touch, flashTick) { panel.value = PlayerPanel.SPEED }
                PlayerIconButton(Icons.Filled.MoreHoriz, terms.more, touch, flashTick) { panel.value = PlayerPanel.MORE }
            }
        }
    }
}

// A round overlay button; OK keys click on release (PlayerIconButtonKeyHandler).
@Composable
private fun PlayerIconButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String?,
    touch: Boolean,
    flashTick: MutableState<Boolean>,
    onClick: () -> Unit,
) = PlayerIconButton(icon, label, touch, flashTick, null, onClick)

/**
 * Builds a key handler per click callback and device type, attaches it with onKeyEvent, and routes
 * both key and touch clicks through playerIconButtonClick with flashing enabled.
 */
@Composable
private fun PlayerIconButton(
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    label: String?,
    touch: Boolean,
    flashTick: MutableState<Boolean>,
    focusRequester: FocusRequester?,
    onClick: () -> Unit,
) {
    // Remembered per onClick and touch, so a new click lambda gets a handler that calls it.
    val keys = remember(onClick, touch) { PlayerIconButtonKeyHandler(true, touch, onClick, flashTick) }
    OverlayControlButton(
        icon, label,
        focusRequester = focusRequester,
        modifier = Modifier.onKeyEvent(keys),
        onClick = { playerIconButtonClick(true, touch, onClick, flashTick) },
    )
}

// The seek bar: a drag (SeekBarDragHandler) or a tap moves to that point of the duration.
@Composable
private fun SeekBar(positionMs: Long, durationMs: Long, onInteracting: (Boolean) -> Unit, onSeek: (Long) -> Unit) {
    // While a drag is in progress, the bar shows dragRatio rather than the player's position, so
    // the 500 ms ticker does not jump the fill back under the finger.
    val dragging = remember { mutableStateOf(false) }
    val dragRatio = remember { mutableFloatStateOf(0f) }
    DisposableEffect(Unit) { SeekBarInteractionDisposable(onInteracting) }
    // Reports every change of the drag state, including its initial false, to the caller's
    // onInteracting.
    LaunchedEffect(dragging.value) { onInteracting(dragging.value) }
    val ratio = if (getSeekDragging(dragging)) getDragRatio(dragRatio)
    else if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
    var focused by remember { mutableStateOf(false) }
    Box(
        Modifier
            .fillMaxWidth()
            .height(22.dp)
            .onFocusChanged { focused = it.isFocused }
            .pointerInput(durationMs, remember(durationMs, onSeek) { SeekBarDragHandler(dragging, dragRatio, durationMs, onSeek) })
            .pointerInput(durationMs) {
                // A tap at x = 300 px on a 1 200 px bar seeks to 0.25 × duration; with a zero
                // duration or width the tap is ignored, and positions outside the bar clamp to its
                // ends.
                detectTapGestures { offset ->
                    if (durationMs > 0L && size.width > 0) onSeek(((offset.x / size.width).coerceIn(0f, 1f) * durationMs).toLong())
                }
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.3f)))
        // The accent fill is drawn over the full-width grey track, its width given by the ratio
        // above.
        Box(Modifier.fillMaxWidth(ratio).height(4.dp).clip(RoundedCornerShape(2.dp)).background(LivaColors.accent))
    }
}

/**
 * Wraps a popup: a full-screen scrim with the close handler, and a sheet at the right edge, 360 dp
 * wide and at most 520 dp tall, holding the caller's content.
 */
@Composable
private fun PopupFrame(closeHandler: androidx.compose.ui.input.pointer.PointerInputEventHandler, content: @Composable ColumnScope.() -> Unit) {
    // A tap outside the sheet closes it; taps on the sheet are swallowed.
    Box(
        Modifier
            .fillMaxSize()
            .background(LivaColors.scrimSoft)
            .pointerInput(closeHandler, closeHandler),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // The sheet's pointer handler consumes taps on it, so only taps on the scrim reach the
        // close handler.
        Column(
            Modifier
                .padding(24.dp)
                .width(360.dp)
                .heightIn(max = 520.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(LivaColors.scrim)
                .pointerInput(Unit, PlayerSpeedIgnoreTapHandler)
                .padding(14.dp)
        ) { content() }
    }
}

// Audio and subtitle tracks, plus the translate row under the subtitles.
@Composable
private fun PlayerMediaPopup(
    player: ExoPlayer,
    context: Context,
    language: AppLanguage,
    contentKey: String?,
    tracksVersion: Int,
    translateOn: MutableState<Boolean>,
    onClose: () -> Unit,
) {
    // The system back closes this popup rather than leaving the player.
    androidx.activity.compose.BackHandler(onBack = onClose)
    val terms = remember(language) {
        TrackTerms(
            tr(language, R.string.track), tr(language, R.string.subtitles), tr(language, R.string.off),
            tr(language, R.string.audio_description), tr(language, R.string.commentary), tr(language, R.string.dubbed),
            tr(language, R.string.original), tr(language, R.string.mono), tr(language, R.string.stereo),
        )
    }
    // Both lists are rebuilt when tracksVersion changes, so a new selection marks the right row
    // after the player applies it.
    val audio = remember(tracksVersion) { trackChoices(player, C.TRACK_TYPE_AUDIO, terms) }
    val text = remember(tracksVersion) { trackChoices(player, C.TRACK_TYPE_TEXT, terms) }
    val firstFocus = remember { FocusRequester() }
    // Waits 80 ms before focusing the first audio row so the list has composed its items;
    // runCatching absorbs a request when no row is attached.
    LaunchedEffect(Unit) { delay(80); runCatching { firstFocus.requestFocus() } }
    PopupFrame(remember(onClose) { PlayerMediaPopupCloseHandler(onClose) }) {
        Text(tr(language, R.string.audio), color = NeonOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        LazyColumn(Modifier.weight(1f, fill = false)) {
            // Focus starts on the selected audio row, or the first one when none is selected.
            val audioContent = PlayerMediaItemContent(audio, 0, audio.indexOfFirst { it.selected }.coerceAtLeast(0), firstFocus) { choice ->
                selectTrackChoice(player, context, contentKey, choice)
            }
            // Keys combine the position and label, e.g. "a0:English", so rows stay distinct even
            // when two tracks share a label.
            items(audio.size, PlayerMediaItemKey({ i, c -> "a$i:${c.label}" }, audio), PlayerMediaItemContentType(audio)) { index ->
                with(audioContent) { PlayerMediaItem(index) }
            }
            item { Spacer(Modifier.height(10.dp)) }
            item { Text(terms.subtitle, color = NeonOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            // The subtitle list gets no focus requester, so focus starts in the audio list.
            val textContent = PlayerMediaItemContent(text, 1, text.indexOfFirst { it.selected }, null) { choice ->
                selectTrackChoice(player, context, contentKey, choice)
                // Choosing "off" (the choice with no group) also turns translation off, since
                // there is no subtitle left to translate.
                if (choice.group == null) translateOn.value = false
            }
            items(text.size, PlayerMediaItemKey({ i, c -> "t$i:${c.label}" }, text), PlayerMediaItemContentType(text)) { index ->
                with(textContent) { PlayerMediaItem(index) }
            }
            // Translation needs the "Translated subtitles" setting and a subtitle track to translate.
            if (ExtraSettings.subtitleTranslate && text.any { it.selected && it.group != null }) {
                item {
                    PlayerSheetRow(SubtitleTranslatorKt.translateLabel(language), translateOn.value, null) { translateOn.value = !translateOn.value }
                }
            }
        }
    }
}

@Composable
private fun PlayerEpisodePopup(
    episodes: List<PlayerEpisode>,
    currentEpisodeId: String?,
    language: AppLanguage,
    onSelect: (String) -> Unit,
    onClose: () -> Unit,
) {
    // The system back closes the list; picking an episode closes it through onSelect in the
    // caller.
    androidx.activity.compose.BackHandler(onBack = onClose)
    val currentFocus = remember { FocusRequester() }
    // Focus goes to the current episode's row after 80 ms; if no row is current, the request fails
    // and runCatching absorbs it.
    LaunchedEffect(Unit) { delay(80); runCatching { currentFocus.requestFocus() } }
    PopupFrame(remember(onClose) { PlayerEpisodePopupCloseHandler(onClose) }) {
        Text(tr(language, R.string.episodes), color = NeonOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        LazyColumn {
            items(episodes.size) { index ->
                val episode = episodes[index]
                // A season header precedes the first episode of each season.
                if (episode.season != null && (index == 0 || episodes[index - 1].season != episode.season)) {
                    // Example: episodes of seasons 1, 1, 2 get a header before the first and the
                    // third; episodes without a season never get one.
                    Text(seasonLabel(language, episode.season), color = TextSecondary, fontSize = 12.sp, modifier = Modifier.padding(vertical = 6.dp))
                }
                val current = episode.id == currentEpisodeId
                PlayerSheetRow(episode.label, current, if (current) currentFocus else null) { onSelect(episode.id) }
            }
        }
    }
}

@Composable
private fun PlayerSpeedPopup(language: AppLanguage, speed: Float, onChange: (Float) -> Unit, onClose: () -> Unit) {
    androidx.activity.compose.BackHandler(onBack = onClose)
    val widthPx = remember { mutableFloatStateOf(0f) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { delay(80); runCatching { focus.requestFocus() } }
    PopupFrame(remember(onClose) { PlayerSpeedCloseHandler(onClose) }) {
        // Locale.ROOT keeps a dot as the decimal sign in every app language, e.g. 1.25 shows
        // "1.25×".
        Text("${tr(language, R.string.speed)}  ${"%.2f".format(Locale.ROOT, speed)}×", color = NeonOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Box(
            Modifier
                .fillMaxWidth()
                .height(28.dp)
                .onSizeChanged { widthPx.floatValue = it.width.toFloat() }
                .focusRequester(focus)
                .focusable()
                .onKeyEvent { event ->
                    val native = event.nativeKeyEvent
                    if (native.action != android.view.KeyEvent.ACTION_DOWN) return@onKeyEvent false
                    when (native.keyCode) {
                        // Each D-pad press moves by 0.25×, clamped at the ends, e.g. 0.25× stays
                        // 0.25× on LEFT; only key-down events act, so a press counts once.
                        android.view.KeyEvent.KEYCODE_DPAD_LEFT -> { onChange((speed - SPEED_STEP).coerceAtLeast(MIN_SPEED)); true }
                        android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> { onChange((speed + SPEED_STEP).coerceAtMost(MAX_SPEED)); true }
                        else -> false
                    }
                }
                .pointerInput(onChange, remember(onChange) { SpeedSliderTapHandler(onChange, widthPx) })
                .pointerInput(onChange, remember(onChange) { SpeedSliderDragHandler(onChange, widthPx) }),
            contentAlignment = Alignment.CenterStart,
        ) {
            Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(Color.White.copy(alpha = 0.3f)))
            Box(
                Modifier.fillMaxWidth(((speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED)).coerceIn(0f, 1f))
                    .height(4.dp).clip(RoundedCornerShape(2.dp)).background(LivaColors.accent)
            )
        }
    }
}

@Composable
private fun PlayerMorePopup(language: AppLanguage, resizeMode: Int, onResize: (Int) -> Unit, onClose: () -> Unit) {
    androidx.activity.compose.BackHandler(onBack = onClose)
    val terms = remember(language) {
        PlayerTerms(
            tr(language, R.string.episodes), tr(language, R.string.subtitles), tr(language, R.string.audio),
            tr(language, R.string.aspect), tr(language, R.string.speed), tr(language, R.string.fit),
            tr(language, R.string.zoom), tr(language, R.string.stretch),
        )
    }
    val firstFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { delay(80); runCatching { firstFocus.requestFocus() } }
    PopupFrame(remember(onClose) { PlayerMoreCloseHandler(onClose) }) {
        Text("${terms.format}: ${terms.resize(resizeMode)}", color = NeonOrange, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Rows are listed in this order; only the first (fit) gets the initial focus.
        listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
        ).forEachIndexed { index, mode ->
            PlayerSheetRow(terms.resize(mode), mode == resizeMode, if (index == 0) firstFocus else null) { onResize(mode) }
        }
    }
}

// One selectable row of a player popup.
@Composable
internal fun PlayerSheetRow(label: String, selected: Boolean, focusRequester: FocusRequester?, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(8.dp)
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            .clip(shape)
            .background(if (focused) LivaColors.focusedFill else Color.Transparent)
            .border(if (focused) 2.dp else 0.dp, if (focused) LivaColors.accent else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .catalogClickable(onClick)
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(if (selected) LivaColors.accent else Color.Transparent))
        Spacer(Modifier.width(10.dp))
        Text(
            label, color = if (selected) NeonOrangeLight else Color.White, fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Bounds and D-pad step of the speed slider, shared by the key handling, the fill width and
 * speedSliderFromX.
 */
private const val MIN_SPEED = 0.25f
private const val MAX_SPEED = 2f
private const val SPEED_STEP = 0.25f

// Maps an x position on the speed slider to a speed between 0.25× and 2×, in steps of 0.05.
internal fun speedSliderFromX(widthPx: MutableState<Float>, x: Float): Float {
    // `widthPx` holds the slider's measured width; it stays 0 until the first layout.
    val width = widthPx.value
    // Before the slider is measured, any x maps to normal speed.
    if (width <= 0f) return 1f
    val raw = MIN_SPEED + (x / width).coerceIn(0f, 1f) * (MAX_SPEED - MIN_SPEED)
    // Rounds to the nearest 0.05: on a 400 px slider x = 130 gives 0.25 + 0.325 × 1.75 = 0.81875,
    // ×20 = 16.375, rounded 16, so 0.8×; x past the right end clamps to 2×.
    return (Math.round(raw * 20f) / 20f).coerceIn(MIN_SPEED, MAX_SPEED)
}

// Seeks relative to the current position (clamped to the media) and wakes the overlay.
internal fun seekBy(player: ExoPlayer, wake: MutableState<Int>, deltaMs: Long) {
    // `duration` is C.TIME_UNSET (negative) while unknown, so then only the lower bound of 0 is
    // applied.
    val duration = player.duration
    val target = player.currentPosition + deltaMs
    // Example: at 55 000 ms of 60 000, +10 000 seeks to 60 000, the end; at 4 000, -10 000 seeks
    // to 0.
    player.seekTo(if (duration > 0L) target.coerceIn(0L, duration) else target.coerceAtLeast(0L))
    wake.value = wake.value + 1
}

internal fun togglePlay(player: ExoPlayer, wake: MutableState<Int>) {
    // Decides from isPlaying, so a player buffering with playWhenReady set counts as paused and
    // gets play().
    if (player.isPlaying) player.pause() else player.play()
    wake.value = wake.value + 1
}

// Runs the click; a flashing button marks itself as the flash owner for touch feedback.
internal fun playerIconButtonClick(flashOnClick: Boolean, touch: Boolean, onClick: () -> Unit, flashTick: MutableState<Boolean>) {
    // Flips the shared boolean only on touch devices; on a TV it is left unchanged and the click
    // simply runs.
    if (flashOnClick && touch) flashTick.value = !flashTick.value
    onClick()
}

/**
 * Plain accessors for the seek bar's drag state and ratio, presumably used by SeekBarDragHandler;
 * the seek bar reads them through the getters.
 */
internal fun setSeekDragging(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun getSeekDragging(state: MutableState<Boolean>): Boolean = state.value

internal fun setDragRatio(state: MutableState<Float>, value: Float) {
    state.value = value
}

internal fun getDragRatio(state: MutableState<Float>): Float = state.value

/**
 * Writes a cue's text into the state the translation effect watches.
 */
internal fun setCueText(state: MutableState<String>, text: String) {
    state.value = text
}

// The audio or text tracks of the player as choices; text tracks start with "off".
internal fun trackChoices(player: Player, type: Int, terms: TrackTerms): List<TrackChoice> {
    // Only groups of the requested type are listed; each choice records its group and track index
    // so selectTrackChoice can build an override.
    val groups = player.currentTracks.groups.filter { it.type == type }
    val out = ArrayList<TrackChoice>()
    if (type == C.TRACK_TYPE_TEXT) {
        // "Off" is marked selected when no text group is selected.
        val anySelected = groups.any { it.isSelected }
        // The off choice has no group and index -1, which selectTrackChoice treats as turning
        // subtitles off.
        out.add(TrackChoice(terms.off, terms.off, null, -1, !anySelected))
    }
    var n = 0
    for (group in groups) {
        for (i in 0 until group.length) {
            // Unsupported tracks are skipped and not counted, so fallback numbers run only over
            // playable tracks across all groups.
            if (!group.isTrackSupported(i)) continue
            n++
            val format = group.getTrackFormat(i)
            // A missing, blank or "und" language counts as none.
            val lang = format.language?.takeIf { it.isNotBlank() && it != "und" }
            // The format's own label wins; else the language's display name in the device locale,
            // e.g. "de" gives "German" on an English device; else the raw code.
            val name = format.label ?: lang?.let { Locale.forLanguageTag(it).displayLanguage.takeIf { d -> d.isNotBlank() } ?: it }
            val role = format.roleFlags
            val extra = listOfNotNull(
                terms.description.takeIf { role and C.ROLE_FLAG_DESCRIBES_VIDEO != 0 },
                terms.commentary.takeIf { role and C.ROLE_FLAG_COMMENTARY != 0 },
                terms.dub.takeIf { role and C.ROLE_FLAG_DUB != 0 },
                terms.original.takeIf { role and C.ROLE_FLAG_MAIN != 0 && type == C.TRACK_TYPE_AUDIO && groups.size > 1 },
                if (type == C.TRACK_TYPE_AUDIO && format.channelCount == 1) terms.mono
                else if (type == C.TRACK_TYPE_AUDIO && format.channelCount == 2) terms.stereo else null,
            )
            // A track with no label or language is numbered, e.g. the second supported text track
            // becomes the subtitle term followed by 2.
            val base = name ?: "${if (type == C.TRACK_TYPE_TEXT) terms.subtitle else terms.track} $n"
            // Example: an English stereo track with the commentary flag is labelled "English ·
            // <commentary> · <stereo>", using the terms in the app language.
            val label = (listOf(base) + extra).joinToString(" · ")
            // The short form is the language code when known, else the label; it is what
            // selectTrackChoice remembers when the format has no language.
            out.add(TrackChoice(label, lang ?: base, group, i, group.isTrackSelected(i)))
        }
    }
    return out
}

// Applies a chosen track; for subtitles of a series the choice is remembered (SubtitleMemory).
internal fun selectTrackChoice(player: Player, context: Context, contentKey: String?, choice: TrackChoice) {
    val group = choice.group
    // Only the off choice has no group, and it is always a subtitle choice.
    val type = group?.type ?: C.TRACK_TYPE_TEXT
    val params = player.trackSelectionParameters.buildUpon()
    if (group == null) {
        // Off disables the text track type instead of clearing overrides, so the player picks no
        // subtitle at all.
        params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        if (contentKey != null) SubtitleMemory.rememberOff(context, contentKey)
    } else {
        // Re-enables the type, which may have been disabled by "off" or by applyStartTracks, then
        // forces the chosen track of this group.
        params.setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, choice.index))
        // Only subtitle choices within a series (non-null contentKey) are remembered; audio
        // choices are not stored.
        if (type == C.TRACK_TYPE_TEXT && contentKey != null) {
            SubtitleMemory.rememberOn(context, contentKey, group.getTrackFormat(choice.index).language ?: choice.short)
        }
    }
    // Nothing changes on the player until the rebuilt parameters are assigned here.
    player.trackSelectionParameters = params.build()
}

// First tracks of a title: preferred audio language, then the series' subtitle wish (or the
// settings for movies).
internal fun applyStartTracks(
    player: Player, context: Context, contentKey: String?,
    audioLanguage: String, subtitleLanguage: String, subtitlesOn: Boolean,
) {
    val params = player.trackSelectionParameters.buildUpon()
    if (audioLanguage.isNotBlank()) params.setPreferredAudioLanguage(audioLanguage)
    // Titles without a content key use the Default wish, so only the settings decide.
    val wish = if (contentKey != null) SubtitleMemory.wish(context, contentKey) else SubtitleMemory.Wish.Default
    val wanted: String? = when (wish) {
        is SubtitleMemory.Wish.On -> wish.language
        SubtitleMemory.Wish.Off -> null
        // Default follows the settings: their language when subtitles are on by default, otherwise
        // none.
        SubtitleMemory.Wish.Default -> if (subtitlesOn) subtitleLanguage else null
    }
    val text = player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT }
    val match = text.firstOrNull { g -> (0 until g.length).any { SubtitleMemory.sameLanguage(g.getTrackFormat(it).language, wanted) } }
        ?: if (wanted != null && wish !is SubtitleMemory.Wish.On) text.firstOrNull() else null
    // Points the override at the first track of the match whose language fits; with none, as in
    // the first-group fallback, track 0 is used.
    val matchIndex = match?.let { g -> (0 until g.length).firstOrNull { SubtitleMemory.sameLanguage(g.getTrackFormat(it).language, wanted) } } ?: 0
    // No match (no text groups, or no wanted or fitting language) disables subtitles.
    if (match == null) {
        params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
    } else {
        params.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .setOverrideForType(TrackSelectionOverride(match.mediaTrackGroup, matchIndex))
    }
    // Audio preference and subtitle choice are applied together in one assignment.
    player.trackSelectionParameters = params.build()
}

// Language of the subtitle track being shown, or null.
internal fun selectedTextLanguage(player: Player): String? {
    // Returns the language of the first selected text track found; a selected track without a
    // language also yields null.
    for (group in player.currentTracks.groups) {
        if (group.type != C.TRACK_TYPE_TEXT) continue
        for (i in 0 until group.length) if (group.isTrackSelected(i)) return group.getTrackFormat(i).language
    }
    return null
}

/**
 * Walks the wrapper chain through baseContext until it finds an Activity, and returns null when
 * the chain ends in a context that is neither wrapper nor Activity.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
