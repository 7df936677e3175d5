package com.galvotia.player.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import com.galvotia.player.R
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BackgroundContentUpdate
import com.galvotia.player.ui.common.ExternalPlayback
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.LaunchKind
import com.galvotia.player.ui.common.LaunchOverlay
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.rememberLockSets
import com.galvotia.player.ui.live.LiveNavMode
import com.galvotia.player.ui.search.SearchCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** اسم عرض للحلقة: رقم الموسم/الحلقة + عنوانها (إن وُجد). */
private fun episodeTitle(series: XtreamSeries?, episode: XtreamEpisode, language: AppLanguage): String {
    // Season and episode are zero-padded to two digits, so season 1 episode 5 becomes "S01 E05".
    // Three-digit numbers are kept whole.
    val code = "S${episode.season.toString().padStart(2, '0')} E${episode.episodeNum.toString().padStart(2, '0')}"
    val name = episode.name
    // When the episode has a blank name, the series name is used instead, or the localized
    // "Series" when the series is null.
    return if (name.isNotBlank()) "$code • $name" else "${series?.name ?: language.t(Strings.Series)} • $code"
}

@Composable
fun SeriesScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onGoMovies: () -> Unit = {},
    onGoLive: () -> Unit = {},
    initialSeriesId: Int? = null,
    autoFocus: Boolean = false,
) {
    val context = LocalContext.current
    val compact = isCompactDevice()
    val phone = isPhoneLayout()
    val tv = isTvDevice(context)
    val arrows = LiveNavMode.arrows
    val backFocus = remember { FocusRequester() }
    val strings = vodStrings(language)
    val setupOrNull = remember(serverUrl, username, password) { mutableStateOf(VodRepo.peekSeries(serverUrl, username, password)) }
    val seriesLoading = remember { mutableStateOf(setupOrNull.value == null) }
    val categoryId = remember { mutableStateOf("ALL") }
    val selectedIds = MergedSources.selectedIds.collectAsState()
    LaunchedEffect(selectedIds.value, serverUrl, username, password, BackgroundContentUpdate.finishedTick, BackgroundContentUpdate.partialTick) {
        // The overlay is raised only when nothing has been loaded yet. A reload triggered by a
        // background update tick keeps the current catalog on screen.
        if (setupOrNull.value == null) seriesLoading.value = true
        val loaded = VodRepo.seriesSetup(context, serverUrl, username, password)
        setupOrNull.value = loaded
        // The loading overlay stays up only while all of these hold: the server is a Stalker
        // source, a background update is running for this account, and the setup has no categories
        // at all. In every other case the catalog is shown, even when it is empty.
        seriesLoading.value = loaded.categories.isEmpty() && loaded.extraCategories.isEmpty() && StalkerSource.isStalker(serverUrl) && BackgroundContentUpdate.isRunningFor(serverUrl, username)
        // The setup is read a second time only when downloadMissingSeries returns true. Otherwise
        // the setup loaded above stays as it is.
        if (VodRepo.downloadMissingSeries(context)) {
            setupOrNull.value = VodRepo.seriesSetup(context, serverUrl, username, password, false)
        }
    }
    val categories = remember(setupOrNull.value) {
        // Stays empty until a setup is available.
        val setup = setupOrNull.value ?: return@remember emptyList()
        if (setup.extraCategories.isEmpty()) {
            setup.categories
        } else {
            setup.categories + setup.extraCategories
        }
    }
    // تسجيل الأقسام ثم مطابقة أقفالها.
    LaunchedEffect(categories) {
        // Skipped when there is no server or no categories, so locks are never reconciled against
        // an empty list.
        if (serverUrl.isBlank() || categories.isEmpty()) return@LaunchedEffect
        val refs = categories.map { CategoryRef(it.categoryId, it.categoryName) }
        // Registration runs on Dispatchers.Default; reconcile follows only after it returns.
        withContext(Dispatchers.Default) { CategoryLocks.publishNames(context, serverUrl, username, "series", refs) }
        CategoryLocks.reconcile(context, "series", refs.map { it.id to it.name })
    }
    val account = rememberAccountSettings(serverUrl, username)
    val settings = rememberAppSettings()

    val arranged = remember(account, categories, strings) {
        val refs = buildList {
            add(CategoryRef("RECENT", strings.recent))
            add(CategoryRef("FAVORITES", strings.favorites))
            add(CategoryRef("ALL", strings.allSeries))
            addAll(categories.map { CategoryRef(it.categoryId, it.categoryName) })
        }
        account.section(CatalogSection.SERIES).arrange(refs)
    }

    val lockInput = remember(arranged) { arranged.map { it.id to it.displayName } }
    val (lockedIds, closedIds) = rememberLockSets("series", lockInput)
    // أقسام الخادم الظاهرة: دون الأقسام الخاصة والمقفلة.
    val visibleServerIds = remember(arranged, lockedIds) {
        // Only real server categories remain, without the three built-in entries or locked ones.
        // Example: {RECENT, FAVORITES, ALL, 7, 9} with 9 locked gives {7}.
        arranged.map { it.id }.toSet() - setOf("RECENT", "FAVORITES", "ALL") - lockedIds
    }

    LaunchedEffect(categoryId.value) { CategoryLocks.onCategoryChanged(context, "series", categoryId.value) }
    LaunchedEffect(arranged) {
        if (arranged.isEmpty()) return@LaunchedEffect
        // When the selected id is no longer arranged, for example because it was removed or on
        // first load, selection falls back to the first arranged entry.
        if (arranged.none { it.id == categoryId.value }) {
            categoryId.value = arranged.first().id
        }
    }
    val sortMode = remember { mutableStateOf(SortMemory.get(context, "series")) }
    val query = remember { mutableStateOf("") }
    val searchOpen = remember { mutableStateOf(false) }
    val sortDialog = remember { mutableStateOf(false) }
    val sortFocusRequester = remember { FocusRequester() }
    val refocusSort = remember { mutableStateOf(false) }
    LaunchedEffect(refocusSort.value) {
        if (!refocusSort.value) return@LaunchedEffect
        // Waits for the dialog to leave composition; requestFocus is wrapped because it throws
        // when the target is not attached yet.
        delay(80)
        runCatching { sortFocusRequester.requestFocus() }
        refocusSort.value = false
    }

    val openedSeries = remember { mutableStateOf<XtreamSeries?>(null) }
    val playing = remember { mutableStateOf<PlayingEpisode?>(null) }
    val trailerUrl = remember { mutableStateOf<String?>(null) }
    val favorites = remember {
        mutableStateListOf<Int>().apply { addAll(FavoritesStore.load(context, "livestream_series_favorites")) }
    }
    val historyVersion = remember { mutableIntStateOf(0) }
    val historyIds = remember(historyVersion.intValue) { WatchHistory.ids(context, "galvotia_history_series") }
    val initialOpened = remember { mutableStateOf(false) }
    LaunchedEffect(initialSeriesId, setupOrNull.value) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        val id = initialSeriesId
        // initialOpened is set only when the series is found. Until then every new setup retries
        // the lookup, and once it is set the series is never reopened.
        if (initialOpened.value || id == null) return@LaunchedEffect
        val series = VodRepo.seriesByIds(context, setup, listOf(id)).firstOrNull()
        if (series != null) {
            openedSeries.value = series
            initialOpened.value = true
        }
    }

    val focusedCategory = remember { mutableStateOf<Pair<String?, Any?>?>(null) }
    LaunchedEffect(focusedCategory.value) {
        val id = focusedCategory.value?.first ?: return@LaunchedEffect
        // Each focus change cancels this effect, so only a category that keeps focus for 140 ms
        // becomes selected. Fast scrolling through the list loads nothing in between.
        delay(140)
        categoryId.value = id
    }
    LaunchedEffect(setupOrNull.value, arranged, sortMode.value, visibleServerIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        // Any change to a key cancels the pending prefetch. It runs only once the inputs have
        // stayed unchanged for 1.2 s, and covers at most the first 80 categories.
        delay(1200)
        VodRepo.prefetchFirstPages(context, setup, true, arranged.map { it.id }.take(80), visibleServerIds, sortMode.value, true)
    }
    val prefetchAround = focusedCategory.value?.first ?: categoryId.value
    LaunchedEffect(setupOrNull.value, prefetchAround, sortMode.value, visibleServerIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        val ids = arranged.map { it.id }
        val index = ids.indexOf(prefetchAround)
        if (index < 0) return@LaunchedEffect
        delay(40)
        // Order of priority: the focused category, then the next, previous, +2 and -2 rows.
        // listOfNotNull drops indices that fall outside the list. At index 0 this gives rows 0, 1
        // and 2.
        val around = listOfNotNull(ids.getOrNull(index), ids.getOrNull(index + 1), ids.getOrNull(index - 1), ids.getOrNull(index + 2), ids.getOrNull(index - 2))
        VodRepo.prefetchFirstPages(context, setup, true, around, visibleServerIds, sortMode.value, false)
    }

    val pager = remember { CatalogPager<XtreamSeries> { it.seriesId } }
    val visibleSeries = pager.items
    val neighborsHint = remember { mutableStateOf<Pair<XtreamSeries?, XtreamSeries?>?>(null) }
    val scope = rememberCoroutineScope()

    // المفضّلة والأحدث محليّان: يُعاد التحميل عند تغيّر عدد المفضّلة أو السجل.
    LaunchedEffect(setupOrNull.value, categoryId.value, favorites.size, sortMode.value, query.value, historyIds, visibleServerIds, closedIds, lockedIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        val q = query.value.trim()
        val selected = categoryId.value
        // The search-catalog branch returns early. When the catalog cannot be peeked or loaded,
        // the code falls through to the per-category branches below, which filter by name instead.
        if (q.isNotEmpty()) {
            delay(60)
            val catalog = SearchCatalog.peek(serverUrl, username, password)
                ?: runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()
            if (catalog != null) {
                val accs = setup.accs.toHashSet()
                val refs = catalog.series
                val ranked = withContext(Dispatchers.Default) { catalog.rankSeries(q, accs, refs) }
                val found = VodRepo.seriesForRefs(context, ranked.map { refs[it] })
                val visible = found.filter { it.categoryId !in lockedIds }
                // A page size of Int.MAX_VALUE delivers the whole result as a single page, so
                // scrolling never requests more.
                pager.start(null, Int.MAX_VALUE) { _, _ -> visible }
                return@LaunchedEffect
            }
        }
        when {
            // A closed category shows an empty grid rather than its series.
            selected in closedIds -> pager.start(null, Int.MAX_VALUE) { _, _ -> emptyList() }
            selected != "RECENT" && selected != "FAVORITES" -> {
                val selection = VodRepo.selection(setup, selected, visibleServerIds, sortMode.value)
                if (q.isNotEmpty()) {
                    pager.start(null, Int.MAX_VALUE) { _, _ -> VodRepo.seriesSearch(context, setup, selection, q) }
                } else {
                    // Regular categories page in 120 items at a time. The cached list is offered
                    // first under the selection's cache key.
                    pager.start({ VodRepo.cachedSeries(context, selection) }, 120, VodRepo.seriesCacheKey(selection)) { offset, limit ->
                        VodRepo.seriesPage(context, setup, selection, offset, limit)
                    }
                }
            }
            else -> {
                val ids = if (selected == "RECENT") historyIds else favorites.toList()
                pager.start(null, Int.MAX_VALUE) { _, _ ->
                    VodRepo.seriesByIds(context, setup, ids).filter {
                        it.categoryId !in lockedIds && (q.isEmpty() || it.name.contains(q, ignoreCase = true))
                    }
                }
            }
        }
    }

    val similarSeries = remember { mutableStateOf<List<XtreamSeries>>(emptyList()) }
    LaunchedEffect(openedSeries.value?.seriesId, setupOrNull.value) {
        val series = openedSeries.value
        val setup = setupOrNull.value
        if (series == null || setup == null) {
            similarSeries.value = emptyList()
            return@LaunchedEffect
        }
        val selection = VodRepo.selection(setup, series.categoryId, emptySet(), SortMode.DEFAULT)
        // Asks for 21 items so that 20 remain after the opened series is removed from the page.
        val page = VodRepo.seriesPage(context, setup, selection, 0, 21)
        similarSeries.value = page.filter { it.seriesId != series.seriesId }.take(20)
    }

    val posterGridState = rememberLazyGridState()
    LaunchedEffect(posterGridState, pager) {
        // Reports 0 while no item is laid out.
        snapshotFlow { posterGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { pager.onScrolledTo(it) }
    }
    val posterFocus = remember { FocusRequester() }
    val focusPosterId = remember { mutableStateOf<Int?>(null) }
    val categoryListState = rememberLazyListState()
    val selectedRowFocus = remember { FocusRequester() }
    // على التلفاز: محاولة تركيز القسم المختار، وإلا الرجوع إلى زر العودة.
    LaunchedEffect(Unit) {
        if (!tv) return@LaunchedEffect
        delay(200)
        // requestFocus fails until the row is attached. That allows up to 25 retries 100 ms apart,
        // about 2.7 s after the first 200 ms, before falling back to the back button.
        repeat(25) {
            if (runCatching { selectedRowFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(100)
        }
        runCatching { backFocus.requestFocus() }
    }
    // إعادة التركيز بعد إغلاق المسلسل أو المشغّل.
    LaunchedEffect(openedSeries.value == null, playing.value == null) {
        if (openedSeries.value != null || playing.value != null) return@LaunchedEffect
        val id = focusPosterId.value ?: return@LaunchedEffect
        if (arrows) {
            val index = visibleSeries.indexOfFirst { it.seriesId == id }
            if (index < 0) return@LaunchedEffect
            delay(60)
            if (posterGridState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                runCatching { posterGridState.scrollToItem(index) }
            }
            delay(120)
            runCatching { posterFocus.requestFocus() }
        } else {
            val index = arranged.indexOfFirst { it.id == categoryId.value }
            repeat(15) {
                delay(80)
                // Scrolls only when no row from index-1 to index+3 is visible. It lands two rows
                // above the selection so the selected row has context above it. At most 15 tries,
                // 80 ms apart.
                if (index >= 0 && categoryListState.layoutInfo.visibleItemsInfo.none { it.index in index - 1..index + 3 }) {
                    runCatching { categoryListState.scrollToItem(maxOf(index - 2, 0)) }
                }
                if (runCatching { selectedRowFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            }
        }
    }

    BackHandler {
        // Back closes the innermost layer first: trailer, player, series details, sort dialog,
        // search, then the query. Only after all of these does it leave the screen.
        when {
            trailerUrl.value != null -> trailerUrl.value = null
            playing.value != null -> playing.value = null
            openedSeries.value != null -> {
                // A series opened directly through initialSeriesId with autoFocus leaves the
                // screen on back instead of returning to the grid.
                if (autoFocus && initialSeriesId != null) {
                    onBack()
                } else {
                    // Remembered so the grid can refocus this poster after the details close.
                    focusPosterId.value = openedSeries.value?.seriesId
                    openedSeries.value = null
                }
            }
            sortDialog.value -> {
                sortDialog.value = false
                // Focus is handed back to the sort button once the dialog has left composition.
                refocusSort.value = true
            }
            searchOpen.value -> searchOpen.value = false
            query.value.isNotEmpty() -> query.value = ""
            else -> onBack()
        }
    }

    val trailer = trailerUrl.value
    if (trailer != null) {
        // Remembered so the close callback keeps the same instance across recompositions.
        TrailerPlayerScreen(trailer, remember { { trailerUrl.value = null } })
        return
    }

    val current = playing.value
    val neighbors = produceState(Pair<XtreamSeries?, XtreamSeries?>(null, null), current?.series?.seriesId, neighborsHint.value, setupOrNull.value) {
        val episode = current ?: return@produceState
        val setup = setupOrNull.value ?: return@produceState
        value = VodRepo.seriesNeighbors(context, setup, episode.series, lockedIds)
    }
    val neighborLoading = remember { mutableStateOf(false) }
    val externalPlaybackFailed = remember { mutableStateOf(false) }

    if (current != null && settings.externalPlayerVod.isNotBlank() && !externalPlaybackFailed.value) {
        val resumeKey = PlaybackPositions.episodeKey(current.episode.episodeId)
        LaunchedEffect(current.episode.episodeId) {
            val opened = ExternalPlayback.play(
                context,
                settings.externalPlayerVod,
                buildEpisodeUrl(current.episode, serverUrl, username, password),
                episodeTitle(current.series, current.episode, language),
                if (current.fromStart) 0L else PlaybackPositions.get(context, resumeKey),
                settings.userAgent,
            )
            // On success the player state is cleared, so the screen returns to the catalog. On
            // failure the flag makes the next composition use the built-in player instead.
            if (opened) playing.value = null else externalPlaybackFailed.value = true
        }
        LaunchOverlay(language, kind = LaunchKind.SERIES)
        return
    }

    if (current != null) {
        val progressKey = PlaybackPositions.episodeKey(current.episode.episodeId)
        val title = episodeTitle(current.series, current.episode, language)
        val url = buildEpisodeUrl(current.episode, serverUrl, username, password)
        val contentKey = "series:${current.series.seriesId}"
        // Playback starts at 0 when the episode is requested from the start or when resume is
        // turned off.
        val startPosition = if (!current.fromStart && settings.resumePlayback) PlaybackPositions.get(context, progressKey) else 0L
        val isFavorite = favorites.contains(current.series.seriesId)
        val navActions = listOf(
            PlayerNavAction(Icons.Filled.Movie, strings.goMovies, onGoMovies),
            PlayerNavAction(Icons.Filled.LiveTv, strings.goLive, onGoLive),
        )
        val playlist = current.playlist.map {
            PlayerEpisode(it.episodeId, episodeShortLabel(it, current.series.name, language), it.season)
        }
        val onAutoNext: (() -> Unit)? = if (settings.autoPlayNextEpisode) {
            remember<() -> Unit>(current) {
                {
                    // If the current episode is not found, index is -1 and playback moves to the
                    // first playlist entry. After the last episode, getOrNull returns null and
                    // nothing happens.
                    val index = current.playlist.indexOfFirst { it.episodeId == current.episode.episodeId }
                    current.playlist.getOrNull(index + 1)?.let { playing.value = current.copy(episode = it) }
                }
            }
        } else {
            null
        }
        val previous = neighbors.value.first
        // With no neighbouring series the action is null. If firstEpisode returns null, playback
        // stays on the current episode.
        val onPreviousSeries: (() -> Unit)? = if (previous == null) null else remember<() -> Unit>(scope, context, serverUrl, username, password, language, lockedIds, previous) {
            {
                scope.launch {
                    neighborLoading.value = true
                    val next = VodRepo.firstEpisode(context, serverUrl, username, password, previous, lockedIds, language)
                    neighborLoading.value = false
                    if (next != null) {
                        // Bumping historyVersion re-reads the watch history, so RECENT reflects
                        // the series that was just started.
                        historyVersion.intValue++
                        openedSeries.value = previous
                        playing.value = next
                    }
                }
            }
        }
        val following = neighbors.value.second
        val onNextSeries: (() -> Unit)? = if (following == null) null else remember<() -> Unit>(scope, context, serverUrl, username, password, language, lockedIds, following) {
            {
                scope.launch {
                    neighborLoading.value = true
                    val next = VodRepo.firstEpisode(context, serverUrl, username, password, following, lockedIds, language)
                    neighborLoading.value = false
                    if (next != null) {
                        historyVersion.intValue++
                        openedSeries.value = following
                        playing.value = next
                    }
                }
            }
        }
        val previousLabel = tr(language, R.string.previous_series)
        val nextLabel = tr(language, R.string.next_series)
        val onClose = remember<() -> Unit> { { playing.value = null } }
        val onSelectEpisode = remember<(String) -> Unit>(current) {
            { id -> current.playlist.firstOrNull { it.episodeId == id }?.let { playing.value = current.copy(episode = it) } }
        }
        val onHome = remember<() -> Unit>(onBack) {
            {
                playing.value = null
                onBack()
            }
        }
        val onToggleFavorite = remember<() -> Unit>(context, current) {
            {
                val id = current.series.seriesId
                // Toggles the entry, then saves the whole list. The size change also reloads the
                // FAVORITES grid.
                if (favorites.contains(id)) favorites.remove(id) else favorites.add(id)
                FavoritesStore.save(context, "livestream_series_favorites", favorites.toList())
            }
        }
        VodPlayerScreen(
            title,
            url,
            progressKey,
            startPosition,
            onClose,
            navActions,
            language,
            onAutoNext,
            playlist,
            current.episode.episodeId,
            onSelectEpisode,
            onHome,
            isFavorite,
            onToggleFavorite,
            onPrevious = onPreviousSeries,
            onNext = onNextSeries,
            previousLabel = previousLabel,
            nextLabel = nextLabel,
            contentKey = contentKey,
        )
        return
    }

    if (seriesLoading.value) {
        LaunchOverlay(language, kind = LaunchKind.SERIES, holdAtMs = 600L)
        return
    }

    Surface(modifier = Modifier.fillMaxSize(), color = background) {
        SeriesCatalogContent(
            strings, context, language, serverUrl, username, password, favorites, lockedIds, setupOrNull,
            visibleSeries, visibleServerIds, autoFocus, initialSeriesId, onBack, arrows, arranged, pager,
            compact, tv, backFocus, sortFocusRequester, onOpenSettings, sortDialog, searchOpen, query,
            seriesLoading, categoryId, phone, posterGridState, categoryListState, closedIds, selectedRowFocus,
            focusedCategory, posterFocus, focusPosterId, openedSeries, sortMode, refocusSort, similarSeries,
            historyVersion, playing, neighborsHint, trailerUrl,
        )
    }
}
