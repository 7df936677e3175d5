package com.galvotia.player.ui.live

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.os.SystemClock
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.AppSettings
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.InfoBarStyle
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.BrightnessIndicator
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.NoSignalOverlay
import com.galvotia.player.ui.common.OverlayControlButton
import com.galvotia.player.ui.common.PlayerClock
import com.galvotia.player.ui.common.TvLink
import com.galvotia.player.ui.common.VolumeIndicator
import com.galvotia.player.ui.common.fullscreenTouchButtonSize
import com.galvotia.player.ui.common.fullscreenTouchIconSize
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.rememberBrightnessController
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.rememberPlaybackStats
import com.galvotia.player.ui.common.rememberSignalStatus
import com.galvotia.player.ui.common.rememberVolumeController
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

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
    // The lambda stays stable across recompositions, and each call reads whatever restart closure
    // restartRef currently holds.
    val signalRecover: () -> Unit = remember(restartRef) { { restartRef.get()?.invoke() } }
    val signal = rememberSignalStatus(player, onRecover = signalRecover)
    val signalLost = signal.lost

    // Indicatore di caricamento solo dopo 3 s di buffering continuo.
    val loadingVisible by produceState(false, player) {
        var bufferingSince = 0L
        while (true) {
            val buffering = player.playbackState == Player.STATE_BUFFERING && player.playWhenReady
            val now = SystemClock.elapsedRealtime()
            // 0 is the "not buffering" marker, so the first buffering sample records its start
            // time.
            if (!buffering) bufferingSince = 0L else if (bufferingSince == 0L) bufferingSince = now
            // Because of the 250 ms poll, the spinner appears 3000 to 3250 ms after buffering
            // starts. Any non-buffering sample resets the timer, and buffering with playWhenReady
            // off is not counted.
            value = buffering && now - bufferingSince >= 3000L
            delay(250L)
        }
    }

    // The size key forces a rebuild when the same list instance changes length, which an
    // equal-instance key alone would not catch.
    val favoriteSet = remember(favoriteIds, favoriteIds.size) { favoriteIds.toHashSet() }
    val rootFocusRequester = remember { FocusRequester() }
    val drawerFocusRequester = remember { FocusRequester() }
    val drawerFocusedCategoryState = remember { mutableStateOf<String?>(null) }
    // System bars are hidden only off TV and shown again when this leaves composition.
    DisposableEffect(isTv) {
        val window = (context as? Activity)?.window
        val insets = window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        if (!isTv) insets?.hide(WindowInsetsCompat.Type.systemBars())
        onDispose { if (!isTv) insets?.show(WindowInsetsCompat.Type.systemBars()) }
    }
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        // The screen stays on while the player is shown and the flag is cleared on exit.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    val currentProgram = findCurrentProgram(epgPrograms, nowMs)
    val nextProgram = findNextProgram(epgPrograms, nowMs)
    val showEpgBar = remember { mutableStateOf(true) }
    val controlsVersion = remember { mutableStateOf(0) }
    val drawerCategoryScroll = remember { mutableStateOf<Int?>(null) }
    val touchLockedState = remember { mutableStateOf(false) }
    var touchLocked by touchLockedState
    val touchSettingsOpenState = remember { mutableStateOf(false) }
    var touchSettingsOpen by touchSettingsOpenState
    val aspectToastState = remember { mutableStateOf<String?>(null) }
    var aspectToast by aspectToastState
    val aspectToastKey = remember { mutableIntStateOf(0) }
    val settings = rememberAppSettings()
    val mode = settings.aspect
    val aspectState = rememberUpdatedState(mode)
    val touchSettings = rememberAppSettings()
    val settingsState = rememberUpdatedState(touchSettings)
    val showChannelButtons = !isTv && !touchSettings.swipeChannels
    val touchBarOpenState = remember { mutableStateOf(false) }
    var touchBarOpen by touchBarOpenState
    val portrait = rememberPlayerPortrait(!isTv && !splitInfo, touchLocked)
    // Hiding the bar in landscape also closes the touch bar and its settings panel.
    LaunchedEffect(showEpgBar.value, portrait) {
        if (!showEpgBar.value && !portrait) {
            touchSettingsOpen = false
            touchBarOpen = false
        }
    }
    LaunchedEffect(touchLocked, showEpgBar.value) {
        // Locking touch hides the bar.
        if (touchLocked && showEpgBar.value) showEpgBar.value = false
    }
    // A new key restarts the 1400 ms timer even when the toast text is unchanged.
    LaunchedEffect(aspectToastKey.intValue) {
        if (aspectToast == null) return@LaunchedEffect
        delay(1400L)
        aspectToast = null
    }
    // Auto-nascondi controlli in base al timeout impostato.
    val autoHideMs = SettingsStore.current.controlsTimeoutMs
    // Only a positive setting that differs from the AppSettings default overrides the platform
    // default. Zero, negative or default values give 3000 ms on TV and 4500 ms elsewhere.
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
    val gestureAccumulator = remember { floatArrayOf(0f) }
    LaunchedEffect(brightness.version) {
        // Version 0 is the initial state, so the indicator shows only after a real brightness
        // change.
        if (brightness.version == 0) return@LaunchedEffect
        brightnessVisible.value = true
        delay(1200L)
        brightnessVisible.value = false
    }
    // Re-applied on every channel change as well as on mute changes.
    LaunchedEffect(volume.muted, channel.streamId) {
        player.volume = if (volume.muted) 0f else 1f
    }
    LaunchedEffect(Unit) {
        // drop(1) skips the starting level, so the bar appears only on actual volume changes.
        snapshotFlow { volume.level }.drop(1).collect { showVolumeBar.value = true }
    }

    val drawerState = remember { mutableStateOf(FullscreenDrawer.NONE) }
    var drawer by drawerState
    val drawerHide = rememberCategoryHideState()
    val drawerHideFocus = remember { FocusRequester() }
    val drawerHideCancelFocus = remember { FocusRequester() }
    val drawerListFocus = remember { FocusRequester() }
    val onHideConfirm: (Set<String>) -> Unit = remember(drawerHide, categoryEntries, onHideCategories) {
        { hidden -> onHideCategories?.invoke(hidden) }
    }
    // Back first cancels category-hide selection, and only then closes the drawer.
    BackHandler(drawer != FullscreenDrawer.NONE) {
        if (drawerHide.selecting) drawerHide.cancel() else drawer = FullscreenDrawer.NONE
    }
    // Leaving the categories view cancels hide selection, and fully closing the drawer forgets its
    // scroll position.
    LaunchedEffect(drawer) {
        if (drawer != FullscreenDrawer.CATEGORIES) drawerHide.cancel()
        if (drawer == FullscreenDrawer.NONE) drawerCategoryScroll.value = null
        onDrawerOpenChange?.invoke(drawer != FullscreenDrawer.NONE)
    }
    if (onHideCategories != null) {
        CategoryHideMenu(drawerHide, language, categoryEntries.map { it.id to it.name }, onHideConfirm, "live")
    }

    val fullscreenCategoryIdState = remember { mutableStateOf(initialCategory) }
    var fullscreenCategoryId by fullscreenCategoryIdState
    val launchCategoryIdState = remember { mutableStateOf(initialCategory) }
    var launchCategoryId by launchCategoryIdState
    // Also runs once on entry with the initial category.
    LaunchedEffect(launchCategoryId) { onCategoryChanged(launchCategoryId) }

    // These per-channel labels reset to a dash on every stream change through the remember key.
    val videoInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var videoInfo by videoInfoState
    val fpsInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var fpsInfo by fpsInfoState
    val audioInfoState = remember(channel.streamId) { mutableStateOf("\u2014") }
    var audioInfo by audioInfoState
    val audioTrackCountState = remember(channel.streamId) { mutableStateOf(0) }
    var audioTrackCount by audioTrackCountState
    val audioTrackIndexState = remember(channel.streamId) { mutableIntStateOf(-1) }
    var audioTrackIndex by audioTrackIndexState

    // Tieni traccia del canale precedente: quando l'attuale cambia, il vecchio
    // diventa "visto prima".
    val watchedNow = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    val watchedBefore = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    // When the stream changes, the channel that was playing becomes the "last channel" target.
    LaunchedEffect(channel.streamId) {
        val now = watchedNow.value
        if (now != null && now.streamId != channel.streamId) watchedBefore.value = now
        watchedNow.value = channel
    }
    // Returning to the last channel does not offer the current one as "previous".
    val previousChannel = watchedBefore.value?.takeIf { it.streamId != channel.streamId }

    // Poll dei formati: 200 ms finché l'audio non è etichettato, poi ogni 2 s.
    LaunchedEffect(channel.streamId) {
        videoInfo = "\u2014"
        fpsInfo = "\u2014"
        audioInfo = "\u2014"
        // Audio overrides are cleared on every channel change, so a track picked on the previous
        // channel does not carry over to this one.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_AUDIO).build()
        var triedNextTrack = false
        var audioLabeled = false
        var ticks = 0
        while (true) {
            val videoFormat = player.videoFormat
            val audioFormat = player.audioFormat
            if (videoFormat != null) {
                val width = videoFormat.width
                if (width > 0) {
                    val height = videoFormat.height
                    if (height > 0) videoInfo = "${width}x$height"
                }
                val frameRate = videoFormat.frameRate
                if (frameRate > 0f) {
                    // Whole rates print without decimals, so 25.0 becomes "25 FPS". Other rates
                    // get two decimals in the default locale, so 29.97 becomes "29.97 FPS", or
                    // "29,97 FPS" where comma is the decimal separator.
                    fpsInfo = if (frameRate % 1f == 0f) "${frameRate.toInt()} FPS"
                    else String.format("%.2f", frameRate) + " FPS"
                }
            }
            val audio = audioTrackInfo(player)
            audioTrackCount = audio.count
            audioTrackIndex = audio.selectedIndex
            // Info solo quando c'è una traccia audio selezionata (index != -1).
            if (audioFormat != null && audio.selectedIndex >= 0) {
                audioInfo = audioCodecLabel(audioFormat.sampleMimeType, audioFormat.codecs)
                audioLabeled = true
            }
            if (!audioLabeled) {
                // After 12 polls without an audio label (about 2.4 s at 200 ms each), the next
                // audio track is tried. The result of selectNextAudioTrack is stored in
                // triedNextTrack, so a false result means the switch is tried again on every later
                // poll until it returns true or audio gets labelled.
                if (!triedNextTrack && ticks >= 12) triedNextTrack = selectNextAudioTrack(player)
                // At poll 40 (about 8 s) with still no label, the announced track label is used
                // once as a fallback. Later polls keep trying for a real label.
                if (ticks == 40) {
                    val announced = announcedAudioLabel(player)
                    if (announced != null) audioInfo = announced
                }
            }
            ticks++
            delay(if (audioLabeled) 2000L else 200L)
        }
    }

    LaunchedEffect(channel.streamId, controlsTimeout) {
        var lastVersion = -1
        // collectLatest restarts the hide timer on every new version and on every settings-panel
        // toggle. Only a new version shows the bar again, so closing the settings panel starts a
        // countdown without reopening the bar. lastVersion starts at -1, so the first emission
        // after a channel change always shows the bar.
        snapshotFlow { controlsVersion.value to touchSettingsOpen }.collectLatest { (version, settingsOpen) ->
            if (version != lastVersion) {
                lastVersion = version
                showEpgBar.value = true
            }
            // While the touch settings panel is open, the controls never auto-hide.
            if (settingsOpen) return@collectLatest
            delay(controlsTimeout)
            showEpgBar.value = false
            showVolumeBar.value = false
        }
    }

    val baseChannels = remember(channels, channels.size) {
        channels.filter {
            // Entries with streamId 0, blank names or category-header rows never reach any list.
            it.streamId != 0 && !it.name.isBlank() && !isCategoryHeaderChannelFast(it, emptySet())
        }
    }
    // I canali bloccati per controllo genitori non sono raggiungibili.
    val fullscreenChannels = remember(
        baseChannels, fullscreenCategoryId, favoriteIds.toList(), UserLive.version, LiveLocks.closed,
        LiveLocks.locked
    ) {
        // A closed category shows no channels. Otherwise a non-null UserLive filter replaces the
        // built-in rules.
        if (LiveLocks.closed.contains(fullscreenCategoryId)) {
            emptyList()
        } else {
            val filtered = UserLive.filter(fullscreenCategoryId, baseChannels) ?: when (fullscreenCategoryId) {
                "FAVORITES" -> FavoritesStore.inOrder(
                    baseChannels.filter { !LiveLocks.locked.contains(it.categoryId) }, favoriteIds
                ) { it.streamId }
                "ALL" -> baseChannels.filter {
                    // "ALL" leaves out user-only entries and locked categories. A specific
                    // category is not lock-filtered here, because closed categories are already
                    // emptied above.
                    it.categoryId != "__user_only__" && !LiveLocks.locked.contains(it.categoryId)
                }
                else -> baseChannels.filter { it.categoryId == fullscreenCategoryId }
            }
            // The same stream listed twice keeps only its first entry.
            filtered.distinctBy { it.streamId }
        }
    }
    val isMixed = remember(fullscreenChannels, MergedLive.version) { MergedLive.isMixed(fullscreenChannels) }
    val channelsByCategory = remember(baseChannels) { baseChannels.groupBy { it.categoryId } }
    val launchChannels = remember(
        baseChannels, launchCategoryId, favoriteIds.toList(), UserLive.version, LiveLocks.locked
    ) {
        channelsOf(baseChannels, favoriteIds, channelsByCategory, launchCategoryId)
    }
    val launchedIds = remember(launchChannels) { launchChannels.mapTo(HashSet()) { it.streamId } }
    val sameCategoryChannels = remember(baseChannels, channel.categoryId) {
        if (!channel.categoryId.isBlank()) channelsByCategory[channel.categoryId] ?: emptyList() else emptyList()
    }
    val launched = launchedIds.contains(channel.streamId)
    // Zapping uses the launched list when the current channel is in it, then the current channel's
    // category, then every channel. An empty source also falls back to every channel.
    val zapChannels = remember(baseChannels, launchChannels, sameCategoryChannels, launched) {
        val source = if (launched) launchChannels
        else if (!channel.categoryId.isBlank()) sameCategoryChannels
        else baseChannels
        if (source.isEmpty()) baseChannels else source
    }
    // The index is -1 when the channel is not in zapChannels.
    val currentIndex = remember(zapChannels, channel.streamId) {
        zapChannels.indexOfFirst { it.streamId == channel.streamId }
    }
    val lockContext = LocalContext.current
    LaunchedEffect(fullscreenCategoryId) {
        CategoryLocks.onCategoryChanged(lockContext, "live", fullscreenCategoryId)
    }
    // Bumping the version shows the bar and restarts the auto-hide countdown.
    val wakeControls: () -> Unit = remember { { controlsVersion.value = controlsVersion.value + 1 } }
    // Going portrait closes any drawer and resets the browsed category to the drawer's start
    // category.
    LaunchedEffect(portrait) {
        if (portrait) {
            drawer = FullscreenDrawer.NONE
            fullscreenCategoryId = drawerStartCategory(
                categoryEntries, launchedIds, channel, categories, launchCategoryIdState
            )
        }
    }
    LaunchedEffect(portrait, drawer) {
        // A drawer opened while in portrait is closed straight away.
        if (portrait && drawer != FullscreenDrawer.NONE) drawer = FullscreenDrawer.NONE
    }
    val remoteZap = TvLink.zapRequest
    LaunchedEffect(remoteZap) {
        if (remoteZap == null) return@LaunchedEffect
        // The request is consumed before it is applied, so it is handled only once.
        TvLink.zapRequest = null
        selectRelative(zapChannels, currentIndex, onChannelSelected, remoteZap.step)
        wakeControls()
    }
    val remoteCategory = TvLink.categoryRequest
    // A category request stays pending until that id appears in categoryEntries. The size key
    // retries it when entries load, and an unknown id is never consumed.
    LaunchedEffect(remoteCategory, categoryEntries.size) {
        if (remoteCategory == null) return@LaunchedEffect
        if (categoryEntries.any { it.id == remoteCategory }) {
            TvLink.categoryRequest = null
            fullscreenCategoryId = remoteCategory
            launchCategoryId = remoteCategory
            wakeControls()
        }
    }
    // Priority order is: close the drawer, then hide the bar, otherwise show the bar and bump the
    // version to restart the hide timer.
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
            // The archive window is the server's days times 86 400 000 ms, capped at 50 400 000 ms
            // (14 h). Three archive days (259 200 000 ms) give 14 h, and M3U sources always give
            // 0.
            minOf(channel.tvArchiveDays * 86400000L, 50400000L)
        } else {
            0L
        }
    }
    val archiveAvailable = archiveWindowMs > 0L && LivaCloud.flag("catchup")
    val localSpanState = remember { mutableStateOf(LocalTimeshift.spanMs()) }
    var localSpan by localSpanState
    LaunchedEffect(channel.streamId) {
        while (true) {
            localSpan = LocalTimeshift.spanMs()
            delay(1000L)
        }
    }
    // Local rewind applies only when there is no server archive, the "rewind" flag is on, a local
    // timeshift URL is active, and at least 15 s is buffered.
    val localRewind = !archiveAvailable && LivaCloud.flag("rewind") && LocalTimeshift.activeUrl != null &&
        localSpan >= 15000L
    val rewindAvailable = archiveAvailable || localRewind
    // A local span of 0 becomes 1 ms, so the rewind window is always positive.
    val rewindWindowMs = if (archiveAvailable) archiveWindowMs else localSpan.coerceAtLeast(1L)
    val catchupPositionState = remember(channel.streamId) { mutableStateOf(0L) }
    var catchupPosition by catchupPositionState
    val seekModeState = remember(channel.streamId) { mutableStateOf(false) }
    var seekMode by seekModeState
    val seekPreviewState = remember(channel.streamId) { mutableStateOf<Long?>(null) }
    var seekPreview by seekPreviewState
    val catchupNowState = remember { mutableStateOf(System.currentTimeMillis()) }
    var catchupNow by catchupNowState
    val serverZone = remember { mutableStateOf<String?>(null) }
    val catchupScope = rememberCoroutineScope()
    val seekCommitJob = remember { mutableStateOf<Job?>(null) }
    val latestChannel = rememberUpdatedState(channel)
    LaunchedEffect(catchupStart) {
        // catchupStart is captured when the effect starts and the effect restarts when it changes.
        // With null the loop exits at once, otherwise it polls the position every second until
        // cancelled.
        while (catchupStart != null) {
            catchupPosition = player.currentPosition.coerceAtLeast(0L)
            delay(1000L)
        }
    }
    LaunchedEffect(showEpgBar.value, rewindAvailable) {
        while (showEpgBar.value && rewindAvailable) {
            catchupNow = System.currentTimeMillis()
            delay(1000L)
        }
        // Once the bar hides, the loop ends and seek mode is dropped with it.
        if (!showEpgBar.value) seekMode = false
    }
    val pausedAtState = remember(channel.streamId) { mutableStateOf<Long?>(null) }
    var pausedAt by pausedAtState
    val restartPlayback: () -> Unit = remember(
        catchupStart, player, seekPreviewState, rewindWindowMs, archiveAvailable, onCatchupStartChange,
        catchupScope, channel, serverUrl, username, password, catchupPositionState, latestChannel
    ) {
        {
            // Recovery during catchup restarts at the catchup start plus the position already
            // played, so playback resumes where it stopped rather than at the program start.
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
    // Set on every composition, so the remembered signalRecover lambda always calls the latest
    // restart closure with current catchup state.
    restartRef.set(restartPlayback)
    BackHandler(seekMode || seekPreview != null) {
        seekCommitJob.value?.cancel()
        seekPreview = null
        seekMode = false
        wakeControls()
    }
    val digitInputState = remember { mutableStateOf("") }
    var digitInput by digitInputState
    val digitJobState = remember { mutableStateOf<Job?>(null) }
    var digitJob by digitJobState
    val digitScope = rememberCoroutineScope()
    val showTechInfo = rememberAppSettings().showTechInfo
    val connectionCount = rememberLiveConnectionCount(
        rememberAppSettings().showConnections, channel.streamId, serverUrl, username, password
    )
    val infoBarStyle = rememberAppSettings().infoBarStyle
    // Seeking or catchup forces the full info bar, so its timeline stays visible whatever style is
    // chosen.
    val compactInfo = infoBarStyle != InfoBarStyle.FULL && !seekMode && seekPreview == null && catchupStart == null
    val statsVisible = showTechInfo && !splitInfo &&
        (portrait || (!compactInfo && showEpgBar.value && drawer == FullscreenDrawer.NONE))
    // Stats are gathered only while they are on screen.
    val stats = rememberPlaybackStats(player, statsVisible)
    val numbers = AccountSettingsStore.current.channels.numbers
    val channelNumber = remember(channel.streamId, channels, numbers) {
        // A user-assigned number takes precedence. Otherwise, with server numbering on, the number
        // is the 1-based index in channels (third channel gives 3). When neither applies, no
        // number is shown.
        numbers[channel.streamId] ?: if (SettingsStore.current.useServerChannelNumbers) {
            channels.indexOfFirst { it.streamId == channel.streamId }.takeIf { it >= 0 }?.plus(1)
        } else {
            null
        }
    }
    // Digits build up in digitInput, and each new digit restarts a 1500 ms timer. When it fires, a
    // user-assigned number wins, otherwise the number is a 1-based position in channels. Typing 1
    // then 2 picks numbers[x] == 12 or else channels[11]. "0" finds nothing, and input too long
    // for an Int gives null, so nothing is selected.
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
                    // Choosing the channel already playing is ignored.
                    if (target != null && target.streamId != channel.streamId) onChannelSelected(target)
                }
            }
        }
    }
    LaunchedEffect(isTv) {
        if (!isTv) return@LaunchedEffect
        // The short delay lets the root requester attach before focus is requested. A failure is
        // ignored.
        delay(120L)
        runCatching { rootFocusRequester.requestFocus() }
    }
    LaunchedEffect(drawer, fullscreenCategoryId) {
        if (isTv && drawer != FullscreenDrawer.NONE) {
            delay(90L)
            // Up to 8 tries spaced 120 ms apart, after a 90 ms wait, so focus is given up about
            // 1050 ms after the drawer opens. requestFocus throws until the drawer's requester is
            // attached, hence runCatching.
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
            Box(
                (if (portrait) Modifier.fillMaxWidth().aspectRatio(1.7777778f) else Modifier.fillMaxSize())
                    .background(Color.Black)
                    .then(if (isTv) Modifier.focusRequester(rootFocusRequester).focusable() else Modifier)
                    .onPreviewKeyEvent { keyEvent ->
                        val event = keyEvent.nativeKeyEvent
                        // Opening the list with OK leaves the key-up still to come. It is
                        // swallowed here, so the list does not act on it and close again.
                        if (isTv && swallowOkUp[0] && event.action == KeyEvent.ACTION_UP &&
                            (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER ||
                                event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        ) {
                            swallowOkUp[0] = false
                            return@onPreviewKeyEvent true
                        }
                        // Only TV handles keys in this handler, and only on key-down. Touch
                        // devices and key-up events pass through.
                        if (!isTv || event.action != KeyEvent.ACTION_DOWN) return@onPreviewKeyEvent false
                        val keyCode = event.keyCode
                        // Page and channel up step +1 through zapChannels, while DPAD_UP below
                        // steps -1.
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
                        // Digits only dial a channel while no drawer is open, so the drawer can
                        // use them itself.
                        if (drawer == FullscreenDrawer.NONE && keyCode >= KeyEvent.KEYCODE_0 &&
                            keyCode <= KeyEvent.KEYCODE_9
                        ) {
                            onDigit(keyCode - KeyEvent.KEYCODE_0)
                            return@onPreviewKeyEvent true
                        }
                        // Rewind and fast-forward enter seek mode and pass the repeat count, so
                        // holding the key keeps stepping.
                        if (drawer == FullscreenDrawer.NONE && rewindAvailable) {
                            val repeatCount = event.repeatCount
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
                            // In seek mode, OK commits the preview, up and down cancel it, and
                            // left and right step. Other keys fall through to the normal handling
                            // below.
                            if (seekMode) {
                                when (keyCode) {
                                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                                        val preview = seekPreview
                                        seekMode = false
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
                                        // The pending seek commit is cancelled before the preview
                                        // is cleared, so a step already in flight cannot apply
                                        // after the cancel.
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
                                // With a drawer open, OK is left for the drawer's focused item.
                                if (drawer != FullscreenDrawer.NONE) return@onPreviewKeyEvent false
                                if (!splitInfo) {
                                    // OK enters seek mode when rewind is possible and the bar is
                                    // visible. Otherwise, when okOpensList is set, it opens the
                                    // channel list. In split mode it only wakes the controls.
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
                            KeyEvent.KEYCODE_LAST_CHANNEL -> {
                                val previous = previousChannel
                                if (previous != null) {
                                    onChannelSelected(previous)
                                    wakeControls()
                                    true
                                } else {
                                    false
                                }
                            }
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
                            // Left cycles from no drawer to channels, then categories, then
                            // closed. While hiding categories it moves focus to the confirm
                            // button, or to cancel when nothing is checked.
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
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
                                true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                when (drawer) {
                                    FullscreenDrawer.NONE -> {
                                        onRightIdle?.invoke()
                                        wakeControls()
                                    }
                                    FullscreenDrawer.CHANNELS -> {
                                        drawer = FullscreenDrawer.NONE
                                        wakeControls()
                                    }
                                    // Right on a focused category opens it. With no focused
                                    // category it goes back to the channel list.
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
                AndroidView(
                    factory = { viewContext -> TouchWrapper(viewContext, player, toggleControls) },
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
                val clockBelowBack = !isTv && onBack != null && showEpgBar.value && drawer == FullscreenDrawer.NONE
                val clockVisible = !isTv && !splitInfo && !touchLocked && showEpgBar.value &&
                    drawer == FullscreenDrawer.NONE
                PlayerClock(clockBelowBack, clockVisible, connectionCount)
                if (digitInput.length > 0) {
                    Surface(
                        Modifier.align(Alignment.TopCenter).then(stableInsets()).padding(top = 26.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = OverlaySurface
                    ) {
                        Text(digitInput, Modifier.padding(horizontal = 18.dp, vertical = 8.dp), color = Color.White)
                    }
                }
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
                val controlsShown = !isTv && !touchLocked && showEpgBar.value && drawer == FullscreenDrawer.NONE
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
                        // Picture-in-picture needs API 26, so below that no PiP action is offered.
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
                        LiveTouchTopBar(
                            language,
                            touchBarOpen,
                            {
                                touchBarOpen = !touchBarOpen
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
                                // Aspect modes cycle in declaration order and wrap from the last
                                // back to the first.
                                val next = AspectMode.entries[(mode.ordinal + 1) % AspectMode.entries.size]
                                SettingsStore.setAspect(context, next)
                                aspectToast = next.label(language)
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
                                touchLocked = true
                            },
                            compact
                        )
                        if (touchSettingsOpen && touchBarOpen) {
                            Spacer(Modifier.height(8.dp))
                            LiveTouchSettingsPanel(player, language, compact, { wakeControls() })
                        }
                    }
                }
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
                            // Pausing records wall-clock time. On resume with rewind available and
                            // no catchup running, catchup starts at that time, so live playback
                            // continues from the moment of the pause.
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
                    // An empty handler swallows Back while touch is locked.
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
                // brightness is showing.
                if ((controlsShown || volumeGestureActive.value) && !brightnessVisible.value && showVolumeBar.value &&
                    SettingsStore.current.showVolumeBar
                ) {
                    VolumeIndicator(
                        volume.level, volume.max, volume.muted,
                        Modifier.align(Alignment.TopCenter).then(stableInsets()).padding(top = 26.dp)
                    )
                }
                // Drawers are shown only in landscape.
                if (drawer != FullscreenDrawer.NONE && !portrait) {
                    Surface(
                        Modifier.align(Alignment.CenterStart).fillMaxHeight().width(300.dp)
                            .onPreviewKeyEvent { keyEvent ->
                                val event = keyEvent.nativeKeyEvent
                                // The drawer takes BACK on both down and up so nothing behind it
                                // sees the key. It acts only on up, cancelling hide selection
                                // first, otherwise closing the drawer.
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
                // The count is five fixed entries, plus one for split screen and one for PiP on
                // API 26 and up.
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
                        // Picking the current channel only updates the launch category and does
                        // not restart playback.
                        if (selected.streamId != channel.streamId) onChannelSelected(selected)
                        wakeControls()
                    },
                    { categoryId: String -> fullscreenCategoryId = categoryId },
                    Modifier.weight(1f)
                )
            }
        }
        // In portrait the lock overlay sits at the root, so it covers the video and the panel
        // below it.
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
