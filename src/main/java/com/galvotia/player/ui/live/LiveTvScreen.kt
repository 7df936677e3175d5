/*
 * LiveTvScreen builds one ExoPlayer for the whole session and attaches listeners, lifecycle
 * effects and shared hooks to it. It then shows one of four views, in priority order: the guide
 * grid, split screen, the fullscreen player, or the browser with the embedded player panel.
 * Channel data comes first from the in-memory cache or a quick partial loader, then from the disk
 * cache. When that is stale or a refresh is asked for, two parallel server jobs fetch it, and the
 * result is saved to disk and published to memory. Account overrides, merged playlists, user
 * categories, hidden ids and a stored order are then layered on to build the list and category
 * entries the views read. Effects keyed on the selected stream id update now-playing, the last
 * channel, watch history and the EPG.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.PlaybackExtras
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.R
import com.galvotia.player.data.net.ConnectionCheck
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.net.LiveConnections
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.xtream.LiveFormat
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.ExtraSettings
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.KeepScreenOnWhilePlaying
import com.galvotia.player.ui.common.PauseWhenAppLeaves
import com.galvotia.player.ui.common.SendToTvDialog
import com.galvotia.player.ui.common.TunnelingFollowsSettings
import com.galvotia.player.ui.common.TvLinkClient
import com.galvotia.player.ui.common.buildPlayer
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


/** Labels of the live screens in [language]. */
fun liveStrings(language: AppLanguage): LiveStrings = LiveStrings(
    tr(language, R.string.live_tv),
    tr(language, R.string.channels),
    tr(language, R.string.channel_list),
    tr(language, R.string.categories),
    tr(language, R.string.all),
    tr(language, R.string.search),
    tr(language, R.string.no_channels),
    tr(language, R.string.loading),
    tr(language, R.string.update_failed_playlist),
    tr(language, R.string.select_a_channel),
    tr(language, R.string.live),
    tr(language, R.string.fullscreen),
    tr(language, R.string.back),
    tr(language, R.string.refresh),
    tr(language, R.string.favorites),
    tr(language, R.string.favorites_2),
    tr(language, R.string.now_playing),
    tr(language, R.string.up_next),
    tr(language, R.string.no_tv_guide_information),
    tr(language, R.string.previous_channel),
    tr(language, R.string.next_channel),
    tr(language, R.string.channel_list),
    tr(language, R.string.playlist_category_count),
    tr(language, R.string.uc_special_count),
    tr(language, R.string.my_categories),
    tr(language, R.string.provider),
)

/** Adds or removes [streamId] from the live favourites and stores the new order. */
fun toggleFavorite(favorites: SnapshotStateList<Int>, context: Context, streamId: Int) {
    // remove returns false when the id was absent, so one call either drops it or appends it at
    // the end. The whole list is then saved in its current order. For example, [5, 9] toggled with
    // 9 gives [5], and toggled with 3 gives [5, 3].
    if (!favorites.remove(streamId)) favorites.add(streamId)
    FavoritesStore.save(context, FavoritesStore.LIVE, favorites.toList())
}

/**
 * The live TV screen: category and channel browser beside the embedded player with now/next and
 * the schedule; fullscreen with zapping and the drawers. One ExoPlayer lives as long as the screen.
 */
@Composable
fun LiveTvScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    playlistName: String,
    onBack: () -> Unit,
    initialChannelId: Int? = null,
    openFullscreen: Boolean = false,
    onOpenMultiScreen: ((XtreamLiveChannel) -> Unit)? = null,
    openGuide: Boolean = false,
) {
    val context = LocalContext.current
    // The string table is rebuilt only when the language changes.
    val strings = remember(language) { liveStrings(language) }
    val isTv = remember(context) { isAndroidTv(context) }
    val compact = isCompactDevice()
    val scope = rememberCoroutineScope()
    val accountSettings = rememberAccountSettings(serverUrl, username)

    // One player per live session, reading streams through the app's HTTP stack (and the local
    // timeshift recorder when the cloud allows rewinding).
    val liveConnections = remember { LiveConnections() }
    // remember has no keys, so the player is built once per screen instance. The trimmed user
    // agent and the "rewind" flag are read only at that moment, and later changes do not reach
    // this player.
    val player = remember {
        buildPlayer(
            context,
            LocalTimeshift.mediaSourceFactory(
                context, SettingsStore.current.userAgent.trim(), LivaCloud.flag("rewind"), liveConnections,
            ),
        )
    }
    // Keyed on the player, so this session's cleanup runs when the screen leaves composition.
    DisposableEffect(player) { LiveSessionDisposable(liveConnections, player) }
    PauseWhenAppLeaves(player)
    KeepScreenOnWhilePlaying(player)
    PlaybackExtras(player, enabled = true, type = "live")
    TunnelingFollowsSettings(player)
    // One-time setup of the navigation mode, logo cache, live format and category locks when the
    // screen first composes.
    LaunchedEffect(Unit) {
        LiveNavMode.load(context)
        initLogoCache(context)
        LiveFormat.ensure(context)
        CategoryLocks.ensure(context)
    }

    val starting = remember { mutableStateOf(true) }
    val pendingAlternate = remember { mutableStateOf<String?>(null) }
    val pendingOriginal = remember { mutableStateOf<String?>(null) }
    // Both listeners share the starting flag and the pending alternate and original stream state
    // with the rest of the screen. Removing them on dispose stops them from outliving the
    // composition.
    DisposableEffect(player) {
        val startingListener = StartingListener(starting)
        val playbackListener = ChannelPlaybackListener(player, pendingAlternate, pendingOriginal, HashSet(), HashSet(), this)
        player.addListener(startingListener)
        player.addListener(playbackListener)
        onDispose {
            player.removeListener(startingListener)
            player.removeListener(playbackListener)
        }
    }

    val categories = remember { mutableStateOf<List<XtreamLiveCategory>>(emptyList()) }
    val rawChannels = remember { mutableStateListOf<XtreamLiveChannel>() }
    val mergedCategories = remember { mutableStateOf<List<XtreamLiveCategory>>(emptyList()) }
    val mergedChannels = remember { mutableStateOf<List<XtreamLiveChannel>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val refreshing = remember { mutableStateOf(false) }
    val showContentUpdate = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val cacheChecked = remember { mutableStateOf(false) }
    val lastContentUpdate = remember { mutableLongStateOf(0L) }
    val selectedChannel = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    val favorites = remember { mutableStateListOf<Int>() }
    // The refresh button bumps this counter. It is a key of the catalogue and merge effects, so
    // they rerun, and any value above zero forces a server fetch below.
    val loadTick = remember { mutableIntStateOf(0) }

    // The connection probe lets the signal watch wait for a free slot on limited accounts.
    DisposableEffect(serverUrl, username, password) {
        // The probe reads selectedChannel when it is called, so it follows channel changes without
        // being registered again. It is registered again only when the credentials change.
        ConnectionCheck.setProbe { probeConnections(selectedChannel, serverUrl, username, password) }
        ConnectionProbeDisposable()
    }
    DisposableEffect(Unit) { NowPlayingDisposable() }
    DisposableEffect(Unit) { LiveSelectionDisposable() }

    // The list is cleared first, so a different account never keeps the previous account's
    // favourites. The load itself runs on the IO dispatcher.
    LaunchedEffect(serverUrl, username) {
        favorites.clear()
        favorites.addAll(withContext(Dispatchers.IO) { FavoritesStore.load(context, FavoritesStore.LIVE) })
        LiveOrderFix.ensure(context, serverUrl, username)
    }

    // Cache first (the start category at once, then the whole list), then the server, whose
    // channels arrive in batches.
    LaunchedEffect(serverUrl, username, password, loadTick.intValue) {
        // Clearing the error at the start of each run lets a refresh retry from a clean state.
        error.value = null
        // The fast paths run only when nothing is shown yet. A refresh with channels already on
        // screen goes straight to the disk and server steps.
        if (rawChannels.isEmpty()) {
            val memory = LiveTvMemoryCache.get(serverUrl, username, password)
            if (memory != null) {
                categories.value = memory.categories
                rawChannels.addAll(memory.channels)
                lastContentUpdate.longValue = memory.savedAt
            } else {
                val quick = withContext(Dispatchers.IO) {
                    QuickLoader(
                        context, serverUrl, username, password,
                        Triple(SettingsStore.current.lastLiveCategory, favorites.toList(), 80),
                    )()
                }
                // The IO call may finish after another path has filled the list, so the quick
                // result is used only if the list is still empty.
                if (quick != null && rawChannels.isEmpty()) {
                    categories.value = quick.categories
                    rawChannels.addAll(quick.channels)
                }
            }
        }
        loadCachedLiveTv(
            rawChannels, favorites, language, context, serverUrl, username, password, cacheChecked, categories,
            lastContentUpdate, selectedChannel, player, error, starting,
        )
        // Loading ends as soon as anything displayable exists, so the list can appear before the
        // server answers.
        if (rawChannels.isNotEmpty()) loading.value = false
        val cached = withContext(Dispatchers.IO) { LiveTvCache.load(context, serverUrl, username, password) }
        // The server is asked when there is no disk cache, when the cache is not fresh, or after a
        // manual refresh. For example, on first composition with a fresh cache and a tick of 0, no
        // fetch happens.
        val stale = cached == null || !LiveTvCache.isFresh(cached) || loadTick.intValue > 0
        if (stale) {
            refreshing.value = true
            val api = XtreamApi(serverUrl, username, password)
            val fetchedCategories = mutableStateOf<List<XtreamLiveCategory>?>(null)
            val fetchedChannels = ArrayList<XtreamLiveChannel>()
            // coroutineScope returns only after both jobs finish, so the merge below always sees
            // the final categories and channels.
            coroutineScope {
                launch { CategoriesJob(api, fetchedCategories, rawChannels, language, strings, error)() }
                launch {
                    ChannelsJob(
                        api, fetchedChannels, rawChannels, language, strings, refreshing, showContentUpdate, error, loading,
                    )()
                }
            }
            val serverCategories = fetchedCategories.value
            // Both parts must have arrived. If either job failed or returned nothing, the current
            // list stays as it is and nothing is saved or published.
            if (fetchedChannels.isNotEmpty() && serverCategories != null) {
                // The panel may list some channels only per category: those are added to the rest.
                val completed = fetchedChannels + api.completeEmptyCategories(serverCategories, fetchedChannels)
                applyLoadedData(
                    serverCategories, rawChannels, ArrayList(completed), favorites, player, serverUrl, username, password,
                    categories, loading, selectedChannel,
                )
                lastContentUpdate.longValue = System.currentTimeMillis()
                // Saving the cache and reconciling settings run on the IO dispatcher. The cache
                // receives its own ArrayList copy of the combined channels.
                withContext(Dispatchers.IO) {
                    saveLiveTvCache(context, serverUrl, username, password, serverCategories, ArrayList(completed))
                    reconcileLiveSettings(serverCategories, context, serverUrl, username, completed)
                }
                publishLiveCatalogToMemory(serverUrl, username, password, serverCategories, completed, System.currentTimeMillis())
            }
            refreshing.value = false
        }
        // Loading is cleared whether or not a fetch ran or succeeded.
        loading.value = false
    }

    // Other playlists merged into this one.
    val mergedIds by MergedSources.selectedIds.collectAsState()
    LaunchedEffect(serverUrl, username, mergedIds, loadTick.intValue) {
        // Without an active playlist the effect stops here and the merged lists keep their
        // previous values.
        val active = PlaylistAccounts.active(context) ?: return@LaunchedEffect
        // The active playlist is filtered out so it is never merged into itself.
        val others = MergedSources.selected(context).filter { it.id != active.id }
        // A failed merge load leaves both merged lists empty instead of throwing.
        val merged = runCatching { MergedLive.load(context, active, others) }.getOrNull()
        mergedCategories.value = merged?.first.orEmpty()
        mergedChannels.value = merged?.second.orEmpty()
    }

    // User (private) categories, rebuilt whenever they change.
    LaunchedEffect(context) { UserCategories.ensure(context) }
    val userCategories by UserCategories.state.collectAsState()
    LaunchedEffect(userCategories, MergedLive.version) {
        UserLive.rebuild(context, PlaylistAccounts.activeId(context) ?: "", userCategories)
    }

    // The channel list as the user arranged it: overrides applied, merged sources appended.
    val allCategories = remember(categories.value, mergedCategories.value) { categories.value + mergedCategories.value }
    val channelSettings = accountSettings.channels
    // The key is a fresh copy of rawChannels, but remember compares keys with equals and lists
    // compare by content. The overrides are therefore reapplied only when the channels, merged
    // channels or settings actually change.
    val channels = remember(rawChannels.toList(), mergedChannels.value, channelSettings) {
        applyChannelOverrides(rawChannels.toList() + mergedChannels.value, channelSettings)
    }
    LaunchedEffect(channels) {
        if (channels.isNotEmpty()) indexEpgSnapshot(channels)
    }
    val liveSection = accountSettings.live
    val categoryEntries = remember(allCategories, userCategories, liveSection, strings, UserLive.version) {
        // The fixed entries come first, then user categories, then server categories. distinctBy
        // keeps the first occurrence of each id, so a later entry never replaces an earlier one.
        // Hidden ids are removed afterwards.
        val fixed = listOf(CategoryEntry("FAVORITES", strings.favorites), CategoryEntry("ALL", strings.all))
        val users = userCategories.map { CategoryEntry(UserLive.categoryId(it), it.name) }
        val server = allCategories.map {
            CategoryEntry(it.categoryId, liveSection.renames[it.categoryId] ?: it.categoryName.normalizeCategoryName())
        }
        val shown = (fixed + users + server).distinctBy { it.id }.filter { it.id !in liveSection.hidden }
        // A stored order puts its ids first; the rest keep the server order.
        val rank = liveSection.order.withIndex().associate { it.value to it.index }
        shown.withIndex().sortedWith(compareBy({ rank[it.value.id] ?: Int.MAX_VALUE }, { it.index })).map { it.value }
    }

    // Parental locks of the live categories.
    LaunchedEffect(allCategories, CategoryLocks.locked, CategoryLocks.sessionOpen, CategoryLocks.openKey) {
        // Both id sets are recomputed whenever the categories or any lock state key changes.
        LiveLocks.locked = allCategories.filter {
            CategoryLocks.isLocked(context, "live", it.categoryId, it.categoryName)
        }.mapTo(HashSet()) { it.categoryId }
        LiveLocks.closed = allCategories.filter {
            CategoryLocks.isClosed(context, "live", it.categoryId, it.categoryName)
        }.mapTo(HashSet()) { it.categoryId }
    }

    // Starts on the last used category, or ALL when none is stored.
    val selectedCategory = remember { mutableStateOf(SettingsStore.current.lastLiveCategory.ifBlank { "ALL" }) }
    val searchQuery = remember { mutableStateOf("") }
    val fullscreen = remember { mutableStateOf(false) }
    val backFromFullscreen = remember { mutableIntStateOf(0) }
    val gridMode = remember { mutableStateOf(false) }
    val showGuide = remember(openGuide) { mutableStateOf(openGuide) }
    val catchupStartMs = remember { mutableStateOf<Long?>(null) }
    val splitWith = remember { mutableStateOf<XtreamLiveChannel?>(null) }
    val nowMs = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The time ticks every 30 seconds, so now/next displays advance. The loop stops when the
    // effect leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            nowMs.longValue = System.currentTimeMillis()
            delay(30_000L)
        }
    }

    // Plays a channel picked anywhere in the screen and remembers it.
    val onChannelClick: (XtreamLiveChannel) -> Unit = { channel ->
        val current = selectedChannel.value
        if (current?.streamId == channel.streamId) {
            // A second click on the playing channel opens fullscreen.
            fullscreen.value = true
        } else {
            // The new selection is shown at once and any catch-up position is dropped before
            // playback starts in the screen's scope.
            selectedChannel.value = channel
            catchupStartMs.value = null
            scope.launch { playChannelAfterDelay(channel, player, serverUrl, username, password, selectedChannel) }
        }
    }
    // Keyed on the stream id, so only a different channel triggers it. The stored last channel is
    // written only when it differs, which avoids redundant settings writes.
    LaunchedEffect(selectedChannel.value?.streamId) {
        val channel = selectedChannel.value ?: return@LaunchedEffect
        NowPlaying.liveKey = NowPlaying.keyOf(context, channel)
        if (SettingsStore.current.lastLiveChannelId != channel.streamId) {
            SettingsStore.update(context) { it.copy(lastLiveChannelId = channel.streamId) }
        }
        withContext(Dispatchers.IO) { recordWatchHistory(context, channel) }
    }
    // "Live TV straight to full screen": on a TV the startup channel opens in full screen.
    LaunchedEffect(selectedChannel.value != null) {
        val first = selectedChannel.value ?: return@LaunchedEffect
        if (isTv && ExtraSettings.liveFullscreenFirst && first.streamId == preferredLiveChannel(channels, favorites)?.streamId) fullscreen.value = true
    }

    // A channel asked for from another screen, once the list holds it.
    val openRequest = LiveOpenRequest.streamId ?: initialChannelId
    // Keyed on the list size, so the effect retries as channel batches arrive until the requested
    // id is present. The request is cleared only once it is found, so it is handled once.
    LaunchedEffect(openRequest, channels.size) {
        val id = openRequest ?: return@LaunchedEffect
        val channel = channels.firstOrNull { it.streamId == id } ?: return@LaunchedEffect
        LiveOpenRequest.streamId = null
        // If the requested channel is already playing, playback is not restarted.
        if (selectedChannel.value?.streamId != channel.streamId) {
            selectedChannel.value = channel
            playChannel(player, channel, serverUrl, username, password)
        }
        if (openFullscreen) fullscreen.value = true
    }
    // A pending user category is applied only once its entry exists, then cleared. Until then it
    // waits for categoryEntries to grow.
    LaunchedEffect(UserCategoryActions.pending, categoryEntries.size) {
        val id = UserCategoryActions.pending ?: return@LaunchedEffect
        if (categoryEntries.any { it.id == id }) {
            UserCategoryActions.pending = null
            selectedCategory.value = id
        }
    }

    // EPG of the playing channel.
    val epgPrograms = remember { mutableStateOf<List<XtreamEpgProgram>>(emptyList()) }
    val epgLoading = remember { mutableStateOf(false) }
    // Cached or known programmes show at once, and the loading state is set only when there is
    // nothing to show. A loaded result is applied only if the same channel is still selected, so a
    // slow reply cannot overwrite a newer channel's schedule.
    LaunchedEffect(selectedChannel.value?.streamId, GuideData.version) {
        val channel = selectedChannel.value ?: return@LaunchedEffect
        GuideData.ensure(context)
        epgPrograms.value = cachedEpgFor(channel.streamId) ?: GuideData.known(channel)
        epgLoading.value = epgPrograms.value.isEmpty()
        val loaded = runCatching {
            GuideData.load(channel, XtreamApi(serverUrl, username, password), channels, screen = true)
        }.getOrNull()
        if (loaded != null && selectedChannel.value?.streamId == channel.streamId) epgPrograms.value = loaded
        epgLoading.value = false
    }
    LaunchedEffect(serverUrl, username, password, channels.size) {
        // Reruns as the list grows. Failures are swallowed, so the screen keeps working without
        // EPG data.
        if (channels.isNotEmpty()) runCatching { loadEpg(context, serverUrl, username, password, channels) }
    }

    // Hiding channels (from the multi-select of the channel list).
    DisposableEffect(serverUrl, username) {
        // Ids already hidden are skipped, so this only ever hides, even though it uses a toggle.
        // For example, with {4} hidden, [4, 6] leaves 4 alone and toggles 6, giving {4, 6}.
        LiveChannelSelect.hideHandler = { ids ->
            AccountSettingsStore.updateChannels(context, serverUrl, username) { settings ->
                ids.fold(settings) { acc, id -> if (acc.isHidden(id)) acc else acc.withToggledHidden(id) }
            }
        }
        LiveChannelSelectDisposable()
    }
    // Adds the ids to the hidden set. Set union makes repeated ids harmless.
    val onHideCategories: (Set<String>) -> Unit = { ids ->
        AccountSettingsStore.updateSection(context, serverUrl, username, CatalogSection.LIVE) { it.copy(hidden = it.hidden + ids) }
    }
    val onToggleFavorite: (Int) -> Unit = remember(favorites, context) { ToggleFavoriteAction(favorites, context) }

    val channel = selectedChannel.value
    val split = splitWith.value
    // Views are chosen in priority order: guide, split screen (which needs both a playing and a
    // second channel), fullscreen, then the browser.
    if (showGuide.value) {
        // The TV guide over the session's channels: watch plays fullscreen, replay starts catch-up.
        GuideGridScreen(
            language, serverUrl, username, password, channels, categoryEntries,
            { picked ->
                showGuide.value = false
                // If the picked channel is already playing, onChannelClick has already opened
                // fullscreen. Otherwise it starts playback, and the next line opens fullscreen.
                onChannelClick(picked)
                fullscreen.value = true
            },
            { picked, program ->
                showGuide.value = false
                // For a replay the selection is set directly instead of through onChannelClick, so
                // normal live playback is not started before catch-up.
                selectedChannel.value = picked
                scope.launch {
                    startCatchupFromProgram(
                        picked, context, language, player, serverUrl, username, password, program, selectedChannel,
                        catchupStartMs, fullscreen,
                    )
                }
            },
            onBack,
        )
    } else if (fullscreen.value && channel != null && split != null) {
        SplitScreen(
            player, channel, split, channels, allCategories, categoryEntries, selectedCategory.value,
            { selectedCategory.value = it }, favorites.toList(), epgPrograms.value, nowMs.longValue, strings,
            playlistName, serverUrl, username, password,
            { picked ->
                selectedChannel.value = picked
                playChannel(player, picked, serverUrl, username, password)
            },
            onToggleFavorite, language,
        ) { splitWith.value = null }
    } else if (fullscreen.value && channel != null) {
        // This BackHandler exists only in this branch, so back leaves fullscreen here and leaves
        // the screen in the browser branch.
        BackHandler { fullscreen.value = false }
        // For split screen, the right pane starts on the channel after the playing one, wrapping
        // with modulo. For example, with 10 channels and the playing one at index 9, (9 + 1) % 10
        // = 0 gives the first channel. A playing channel missing from the list gives -1 + 1 = 0.
        FullscreenPlayer(
            player, channel, channels, allCategories, categoryEntries, selectedCategory.value,
            { selectedCategory.value = it }, favorites.toList(), epgPrograms.value, nowMs.longValue, strings,
            playlistName, serverUrl, username, password,
            { picked ->
                selectedChannel.value = picked
                catchupStartMs.value = null
                playChannel(player, picked, serverUrl, username, password)
            },
            onToggleFavorite,
            {
                fullscreen.value = false
                // The counter is bumped each time fullscreen closes and is passed to the browser
                // panel as backFromFullscreen.
                backFromFullscreen.intValue++
            },
            language,
            catchupStart = catchupStartMs.value,
            onCatchupStartChange = { catchupStartMs.value = it },
            okOpensList = isTv,
            onBack = {
                fullscreen.value = false
                backFromFullscreen.intValue++
            },
            onSplitScreen = {
                // The right pane starts on the channel after the playing one.
                splitWith.value = channels.getOrNull((channels.indexOfFirst { it.streamId == channel.streamId } + 1) % channels.size)
            },
            onHideCategories = onHideCategories,
        )
    } else {
        BackHandler { onBack() }
        val videoFocus = remember { FocusRequester() }
        val playingChannelRequester = remember { FocusRequester() }
        val firstChannelRequester = remember { FocusRequester() }
        Column(
            Modifier.fillMaxSize().background(LivaColors.background).then(stableInsets())
                .padding(horizontal = if (compact) 8.dp else 16.dp, vertical = if (compact) 6.dp else 12.dp)
        ) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = if (compact) 40.dp else 52.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 12.dp),
            ) {
                HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, strings.back, onClick = onBack)
                Column(Modifier.weight(1f)) {
                    Text(strings.title, color = textPrimary, fontSize = if (compact) 14.sp else 18.sp, fontWeight = FontWeight.Bold)
                    if (playlistName.isNotBlank()) {
                        Text(playlistName, color = textSecondary, fontSize = if (compact) 9.sp else 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    placeholder = { Text(strings.search, fontSize = 12.sp) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    textStyle = androidx.compose.ui.text.TextStyle(fontSize = 13.sp, color = textPrimary),
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = neonOrange, unfocusedBorderColor = borderDark),
                    modifier = Modifier.width(if (compact) 150.dp else 240.dp),
                )
                if (refreshing.value) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = neonOrange, strokeWidth = 2.dp)
                }
                // Bumping the tick reruns the catalogue and merge effects, and with it above zero
                // the catalogue effect always fetches from the server.
                HeaderIconButton(Icons.Filled.Refresh, strings.refresh) { loadTick.intValue++ }
            }
            Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
            val errorText = error.value
            // The spinner shows while the list is empty and either loading is still true or the
            // cache has not been checked, and only if there is no error. An empty list after that
            // shows the error, or the no-channels text.
            if (channels.isEmpty() && (loading.value || !cacheChecked.value) && errorText == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = neonOrange)
                        Spacer(Modifier.height(10.dp))
                        Text(strings.loading, color = textSecondary)
                    }
                }
            } else if (channels.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(errorText ?: strings.noChannels, color = textSecondary)
                }
            } else {
                Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 14.dp)) {
                    LiveBrowserPanel(
                        allCategories, categoryEntries, selectedCategory.value, { selectedCategory.value = it },
                        channels, searchQuery.value, playingChannelRequester, firstChannelRequester, channel,
                        favorites.toList(), onToggleFavorite, { gridMode.value = it }, onChannelClick, strings, language,
                        arrowMode = LiveNavMode.arrows, gridMode = gridMode.value,
                        onChannelBack = { runCatching { playingChannelRequester.requestFocus() } },
                        backFromFullscreen = backFromFullscreen.intValue,
                        onChannelSelected = { fullscreen.value = true },
                        modifier = Modifier.weight(if (compact) 0.55f else 0.58f).fillMaxHeight(),
                    )
                    PlayerPanel(
                        player, channel, epgPrograms.value, nowMs.longValue, strings, language, compact,
                        scheduleMode = !compact, expandedSchedule = epgLoading.value,
                        isReplay = catchupStartMs.value != null,
                        scheduleHandler = if (LivaCloud.flag("catchup")) { startMs: Long, minutes: Int ->
                            val target = selectedChannel.value
                            if (target != null) scope.launch {
                                replayProgram(
                                    target, player, serverUrl, username, password, startMs, minutes, selectedChannel,
                                    catchupStartMs, fullscreen,
                                )
                            }
                        } else null,
                        videoFocusRequester = videoFocus, nextFocusRequester = playingChannelRequester,
                        onOpenFullscreen = { if (selectedChannel.value != null) fullscreen.value = true },
                        modifier = Modifier.weight(if (compact) 0.45f else 0.42f).fillMaxHeight(),
                    )
                }
            }
        }
    }

    // Channel actions (long press on a channel).
    val pendingAction = LiveChannelActions.pending
    // The pending long-press id is looked up in the current list. If it is not there, no dialog is
    // shown.
    val actionChannel = pendingAction?.let { id -> channels.firstOrNull { it.streamId == id } }
    var sendToTv by remember { mutableStateOf<XtreamLiveChannel?>(null) }
    // While a channel is set here, the dialog builds a payload with that channel's live URL.
    // Dismissing or finishing the dialog clears it.
    sendToTv?.let { sent ->
        SendToTvDialog(language, {
            TvLinkClient.payload("live", sent.name, liveUrlOf(sent, serverUrl, username, password), streamId = sent.streamId)
        }, { sendToTv = null }, { sendToTv = null })
    }
    if (actionChannel != null) {
        // Every action first clears the pending id, so the dialog closes before the action runs.
        // Send to TV is offered only on devices that are not TVs.
        LiveChannelActionsDialog(
            language, actionChannel, PlaylistAccounts.activeId(context) ?: "",
            actionChannel.streamId in favorites,
            { onToggleFavorite(actionChannel.streamId) },
            { LiveChannelActions.pending = null },
            onOpenMultiScreen = onOpenMultiScreen?.let { open -> { LiveChannelActions.pending = null; open(actionChannel) } },
            onSendToTv = if (isTv) null else { { LiveChannelActions.pending = null; sendToTv = actionChannel } },
            onHideChannel = { LiveChannelActions.pending = null; LiveChannelSelect.hide(listOf(actionChannel.streamId)) },
            onSelectCategories = { LiveChannelActions.pending = null; LiveChannelSelect.start(actionChannel.streamId) },
            onSelectAll = { LiveChannelActions.pending = null; LiveChannelSelect.startAll(actionChannel.streamId) },
            onSplitScreen = if (channel != null && channel.streamId != actionChannel.streamId) { ->
                LiveChannelActions.pending = null
                // Split screen pairs the playing channel with the pressed one and opens
                // fullscreen. It is offered only when a different channel is playing.
                splitWith.value = actionChannel
                fullscreen.value = true
            } else null,
            sessionCategoryId = LiveChannelActions.pendingCategory,
            onMoveFavorite = if (actionChannel.streamId in favorites) { step: Int ->
                val moved = FavoritesStore.moved(favorites.toList(), actionChannel.streamId, step, favorites.toSet())
                // The moved order replaces the whole list and is saved right away, keeping the
                // on-screen and stored orders the same.
                favorites.clear()
                favorites.addAll(moved)
                FavoritesStore.save(context, FavoritesStore.LIVE, moved)
            } else null,
        )
    }
    // Menu of a user category (rename, delete).
    val editing = UserLive.editing
    // If the deleted user category was selected, the selection falls back to ALL. Closing the
    // dialog clears the editing id.
    if (editing != null) {
        UserCategoryDeleteDialog(language, editing, onDeleted = {
            if (selectedCategory.value == editing) selectedCategory.value = "ALL"
        }) { UserLive.editing = null }
    }
}

