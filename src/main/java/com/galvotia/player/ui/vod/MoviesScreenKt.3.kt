package com.galvotia.player.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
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
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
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
import kotlinx.coroutines.withContext

/**
 * The movies screen: loads the movie catalogue, pages the selected category or search results,
 * and shows a trailer, an external or internal player, a loading overlay or the catalogue.
 */
@Composable
fun MoviesScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenSeries: () -> Unit = {},
    onOpenLive: () -> Unit = {},
    initialMovieId: Int? = null,
    fromExternal: Boolean = false,
) {
    val context = LocalContext.current
    val compactDevice = isCompactDevice()
    val phoneLayout = isPhoneLayout()
    val tvDevice = isTvDevice(context)
    val arrowNav = LiveNavMode.arrows
    val backFocus = remember { FocusRequester() }
    val strings = vodStrings(language)

    // Peek from the in-memory cache so a return visit paints instantly; the spinner shows only on a cold load.
    val setup = remember(serverUrl, username, password) {
        mutableStateOf(VodRepo.peekMovies(serverUrl, username, password))
    }
    val loading = remember { mutableStateOf(setup.value == null) }
    val selectedCategoryId = remember { mutableStateOf("ALL") }
    val selectedSourceIds = MergedSources.selectedIds.collectAsState()
    val finishedTick = BackgroundContentUpdate.finishedTick
    val partialTick = BackgroundContentUpdate.partialTick
    LaunchedEffect(selectedSourceIds.value, serverUrl, username, password, finishedTick, partialTick) {
        // The spinner is shown only when there is nothing cached to paint.
        if (setup.value == null) loading.value = true
        val loaded = VodRepo.movieSetup(context, serverUrl, username, password)
        setup.value = loaded
        // Keep the spinner while an empty Stalker catalogue is still being filled in the background.
        loading.value = loaded.categories.isEmpty() &&
            loaded.extraCategories.isEmpty() &&
            StalkerSource.isStalker(serverUrl) &&
            BackgroundContentUpdate.isRunningFor(serverUrl, username)
        // When missing movies were downloaded, the setup is rebuilt once more so they appear
        // without leaving the screen.
        if (VodRepo.downloadMissingMovies(context)) {
            setup.value = VodRepo.movieSetup(context, serverUrl, username, password, false)
        }
    }

    // Extra categories are folded into the server's category list.
    val allCategories = remember(setup.value) {
        val current = setup.value
        when {
            current == null -> emptyList()
            current.extraCategories.isEmpty() -> current.categories
            else -> current.categories + current.extraCategories
        }
    }

    // Publish the movie category names and reconcile the category locks with them.
    LaunchedEffect(allCategories) {
        if (serverUrl.isBlank() || allCategories.isEmpty()) return@LaunchedEffect
        val refs = allCategories.map { CategoryRef(it.categoryId, it.categoryName) }
        // Name publishing runs off the main thread; reconciling then runs back on the effect's
        // dispatcher.
        withContext(Dispatchers.Default) {
            CategoryLocks.publishNames(context, serverUrl, username, "movie", refs)
        }
        CategoryLocks.reconcile(context, "movie", refs.map { it.id to it.name })
    }

    val accountSettings = rememberAccountSettings(serverUrl, username)
    val appSettings = rememberAppSettings()

    // The pseudo shelves come first, then the server categories, arranged by the saved section settings.
    val arrangedCategories = remember(accountSettings, allCategories, strings) {
        val refs = buildList {
            add(CategoryRef("RECENT", strings.recent))
            add(CategoryRef("FAVORITES", strings.favorites))
            add(CategoryRef("ALL", strings.all))
            addAll(allCategories.map { CategoryRef(it.categoryId, it.categoryName) })
        }
        accountSettings.section(CatalogSection.MOVIES).arrange(refs)
    }
    val lockPairs = remember(arrangedCategories) { arrangedCategories.map { it.id to it.displayName } }
    val (lockedIds, closedIds) = rememberLockSets("movie", lockPairs)
    // Server categories that may contribute movies: the arranged ones without pseudo shelves and locked ids.
    val visibleServerIds = remember(arrangedCategories, lockedIds) {
        // With arranged ids RECENT, FAVORITES, ALL, 10, 20 and lock 20, only {10} remains.
        arrangedCategories.map { it.id }.toSet() - setOf("RECENT", "FAVORITES", "ALL") - lockedIds
    }

    LaunchedEffect(selectedCategoryId.value) {
        CategoryLocks.onCategoryChanged(context, "movie", selectedCategoryId.value)
    }

    LaunchedEffect(arrangedCategories) {
        // An empty list has no first item to fall back to.
        if (arrangedCategories.isEmpty()) return@LaunchedEffect
        // Snap back to the first category when the selected one is no longer listed.
        if (arrangedCategories.none { it.id == selectedCategoryId.value }) {
            selectedCategoryId.value = arrangedCategories.first().id
        }
    }

    val sortMode = remember { mutableStateOf(SortMemory.get(context, "movies")) }
    val query = remember { mutableStateOf("") }
    val sortMenuOpen = remember { mutableStateOf(false) }
    val searchOpen = remember { mutableStateOf(false) }
    val sortButtonFocus = remember { FocusRequester() }
    val refocusSort = remember { mutableStateOf(false) }
    LaunchedEffect(refocusSort.value) {
        if (!refocusSort.value) return@LaunchedEffect
        // Gives the closed menu or search time to leave composition before focus is requested.
        // requestFocus throws when the target is not attached, hence runCatching.
        delay(80)
        runCatching { sortButtonFocus.requestFocus() }
        // Resetting the flag lets the next true value restart the effect.
        refocusSort.value = false
    }

    val openedMovie = remember { mutableStateOf<XtreamVodStream?>(null) }
    val playingMovie = remember { mutableStateOf<XtreamVodStream?>(null) }
    val playFromStart = remember { mutableStateOf(true) }
    val trailerUrl = remember { mutableStateOf<String?>(null) }
    val favorites = remember {
        mutableStateListOf<Int>().apply { addAll(FavoritesStore.load(context, "livestream_vod_favorites")) }
    }
    val historyVersion = remember { mutableIntStateOf(0) }
    // Recomputed whenever historyVersion changes. Every history write below bumps it.
    val historyIds = remember(historyVersion.intValue) { WatchHistory.ids(context, "galvotia_history_movies") }
    val initialOpened = remember { mutableStateOf(false) }

    // Open the movie the screen was started for, once.
    LaunchedEffect(initialMovieId, setup.value) {
        val current = setup.value ?: return@LaunchedEffect
        val movieId = initialMovieId
        // The flag is set only once the movie is found, so a later setup can retry while the movie
        // is still missing.
        if (initialOpened.value || movieId == null) return@LaunchedEffect
        val movie = VodRepo.moviesByIds(context, current, listOf(movieId)).firstOrNull()
        if (movie != null) {
            openedMovie.value = movie
            initialOpened.value = true
        }
    }

    val focusedCategory = remember { mutableStateOf<Pair<String?, Int>?>(null) }
    // Select a focused category after a short pause.
    LaunchedEffect(focusedCategory.value) {
        val categoryId = focusedCategory.value?.first ?: return@LaunchedEffect
        delay(140)
        selectedCategoryId.value = categoryId
    }

    LaunchedEffect(setup.value, arrangedCategories, sortMode.value, visibleServerIds) {
        val current = setup.value ?: return@LaunchedEffect
        // Waits 1.2 s so the broad warm-up does not compete with the first visible page. At most
        // 80 categories are warmed.
        delay(1200)
        VodRepo.prefetchFirstPages(
            context, current, false, arrangedCategories.map { it.id }.take(80),
            visibleServerIds, sortMode.value, true,
        )
    }

    // Prefetch follows focus while it is on a category, else the selection.
    val prefetchAround = focusedCategory.value?.first ?: selectedCategoryId.value
    LaunchedEffect(setup.value, prefetchAround, sortMode.value, visibleServerIds) {
        val current = setup.value ?: return@LaunchedEffect
        val ids = arrangedCategories.map { it.id }
        val index = ids.indexOf(prefetchAround)
        if (index < 0) return@LaunchedEffect
        delay(40)
        // Warm the category in focus and its two neighbours on each side.
        VodRepo.prefetchFirstPages(
            context, current, false,
            listOfNotNull(
                ids.getOrNull(index), ids.getOrNull(index + 1), ids.getOrNull(index - 1),
                ids.getOrNull(index + 2), ids.getOrNull(index - 2),
            ),
            visibleServerIds, sortMode.value, false,
        )
    }

    val pager = remember { CatalogPager<XtreamVodStream> { it.streamId } }
    val movies = pager.items
    val neighborList = remember { mutableStateOf<Pair<String, List<XtreamVodStream>>?>(null) }

    LaunchedEffect(
        setup.value, selectedCategoryId.value, favorites.size, sortMode.value, query.value,
        historyIds, visibleServerIds, closedIds, lockedIds,
    ) {
        val current = setup.value ?: return@LaunchedEffect
        val text = query.value.trim()
        val categoryId = selectedCategoryId.value
        if (text.isNotEmpty()) {
            // Short pause so fast typing restarts the effect before a search runs.
            delay(60)
            // Text search runs over the whole search catalogue; without one it falls back to the category.
            val data = SearchCatalog.peek(serverUrl, username, password)
                ?: runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()
            if (data != null) {
                val accs = current.accs.toHashSet()
                val refs = data.movies
                val ranked = withContext(Dispatchers.Default) { SearchCatalog.rankMovies(data, text, accs, refs) }
                // The ranking returns indices into refs, which are mapped back to references
                // before the movies are loaded.
                val found = VodRepo.moviesForRefs(context, ranked.map { refs[it] })
                val visible = found.filter { it.categoryId !in lockedIds }
                // A page size of Int.MAX_VALUE makes the pager treat the result as one complete
                // page.
                pager.start(null, Int.MAX_VALUE) { visible }
                return@LaunchedEffect
            }
        }
        if (categoryId in closedIds) {
            pager.start(null, Int.MAX_VALUE) { emptyList() }
        } else if (categoryId != "RECENT" && categoryId != "FAVORITES") {
            val selection = VodRepo.selection(current, categoryId, visibleServerIds, sortMode.value)
            // No search catalogue is available, so the whole category is loaded and filtered by
            // name instead.
            if (text.isNotEmpty()) {
                pager.start(null, Int.MAX_VALUE) {
                    VodRepo.moviePage(context, current, selection, 0, Int.MAX_VALUE)
                        .filter { it.name.contains(text, ignoreCase = true) }
                }
            } else {
                // Categories are paged 120 at a time. A cached first page under the selection's
                // key paints before the network page arrives.
                pager.start(
                    { VodRepo.cachedMoviePage(context, selection) },
                    120,
                    VodRepo.movieCacheKey(selection),
                ) { offset -> VodRepo.moviePage(context, current, selection, offset, 120) }
            }
        } else {
            val ids = if (categoryId == "RECENT") historyIds else favorites.toList()
            val order = sortMode.value
            pager.start(null, Int.MAX_VALUE) {
                VodRepo.moviesByIds(context, current, ids)
                    .filter { it.categoryId !in lockedIds && (text.isEmpty() || it.name.contains(text, ignoreCase = true)) }
                    .let { if (order == SortMode.DEFAULT) it else VodRepo.sortMovies(it, order) }
            }
        }
    }

    val similarMovies = remember { mutableStateOf(emptyList<XtreamVodStream>()) }
    LaunchedEffect(openedMovie.value?.streamId, setup.value) {
        val movie = openedMovie.value
        val current = setup.value
        if (movie == null || current == null) {
            similarMovies.value = emptyList()
            return@LaunchedEffect
        }
        // Asks for 21 so that 20 remain after the opened movie itself is dropped. The empty set
        // and DEFAULT sort apply no lock filter and no user ordering to this shelf.
        val selection = VodRepo.selection(current, movie.categoryId, emptySet(), SortMode.DEFAULT)
        similarMovies.value = VodRepo.moviePage(context, current, selection, 0, 21)
            .filter { it.streamId != movie.streamId }
            .take(20)
    }

    val posterGridState = rememberLazyGridState()
    LaunchedEffect(posterGridState, pager) {
        // Reports the last visible poster index, 0 when nothing is laid out, so the pager can load
        // further pages.
        snapshotFlow { posterGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { pager.onVisible(it) }
    }
    val posterFocus = remember { FocusRequester() }
    val focusPosterId = remember { mutableStateOf<Int?>(null) }
    val categoryListState = rememberLazyListState()
    val selectedRowFocus = remember { FocusRequester() }

    // On TV, focus the selected category row once it is laid out, else fall back to the back button.
    LaunchedEffect(Unit) {
        if (!tvDevice) return@LaunchedEffect
        // Tries for about 2.7 s, 200 ms plus 25 × 100 ms, before falling back to the back button.
        delay(200)
        repeat(25) {
            if (runCatching { selectedRowFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            delay(100)
        }
        runCatching { backFocus.requestFocus() }
    }

    // Restore focus to the poster or category row after the details or the player close.
    LaunchedEffect(openedMovie.value == null, playingMovie.value == null) {
        if (openedMovie.value != null || playingMovie.value != null) return@LaunchedEffect
        val posterId = focusPosterId.value ?: return@LaunchedEffect
        if (arrowNav) {
            val index = movies.indexOfFirst { it.streamId == posterId }
            if (index < 0) return@LaunchedEffect
            delay(60)
            // Scrolls only when the poster is off screen. The waits let the grid lay out before
            // focus is requested.
            if (posterGridState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                runCatching { posterGridState.scrollToItem(index) }
            }
            delay(120)
            runCatching { posterFocus.requestFocus() }
            return@LaunchedEffect
        }
        val row = arrangedCategories.indexOfFirst { it.id == selectedCategoryId.value }
        repeat(15) {
            delay(80)
            // When the selected row is outside the visible window, it scrolls to two rows above
            // it, clamped at 0, so the row shows with context. This is retried 15 times, 80 ms
            // apart.
            if (row >= 0 && categoryListState.layoutInfo.visibleItemsInfo.none { it.index in row - 1..row + 3 }) {
                runCatching { categoryListState.scrollToItem((row - 2).coerceAtLeast(0)) }
            }
            if (runCatching { selectedRowFocus.requestFocus() }.isSuccess) return@LaunchedEffect
        }
    }

    // Back closes the innermost layer first: trailer, player, details, search, sort menu, query
    // text. Only then does it leave the screen.
    BackHandler {
        when {
            trailerUrl.value != null -> trailerUrl.value = null
            playingMovie.value != null -> playingMovie.value = null
            openedMovie.value != null -> {
                focusPosterId.value = openedMovie.value?.streamId
                // When the screen was opened from outside for one movie, closing its details
                // leaves the screen.
                if (fromExternal && initialMovieId != null) onBack() else openedMovie.value = null
            }
            searchOpen.value -> {
                searchOpen.value = false
                refocusSort.value = true
            }
            sortMenuOpen.value -> {
                sortMenuOpen.value = false
                refocusSort.value = true
            }
            query.value.isNotEmpty() -> query.value = ""
            else -> onBack()
        }
    }

    val trailer = trailerUrl.value
    if (trailer != null) {
        TrailerPlayerScreen(trailer) { trailerUrl.value = null }
        // The trailer replaces the whole screen while it plays.
        return
    }

    val playing = playingMovie.value
    // Details are fetched for the playing movie on phones and tablets only.
    val playingDetail = produceState<XtreamVodDetail?>(null, playing?.streamId) {
        value = null
        val movie = playing ?: return@produceState
        if (isTvDevice(context)) return@produceState
        value = runCatching {
            MergedVod.movieDetail(movie.streamId, XtreamApi(serverUrl, username, password))
        }.getOrNull()
    }
    // The previous and next movie of the playing movie's category.
    val playingNeighbors = produceState<Pair<XtreamVodStream?, XtreamVodStream?>>(
        Pair(null, null), playing?.streamId, neighborList.value, setup.value,
    ) {
        val movie = playing ?: return@produceState
        val current = setup.value ?: return@produceState
        // Reuses the cached sibling list when it belongs to the playing movie's category.
        // Otherwise it loads the whole category once, drops locked categories and caches the
        // result for later neighbour lookups.
        val siblings = neighborList.value?.takeIf { it.first == movie.categoryId }?.second
            ?: VodRepo.moviePage(
                context, current,
                VodRepo.selection(current, movie.categoryId, emptySet(), SortMode.DEFAULT), 0, Int.MAX_VALUE,
            ).filter { it.categoryId !in lockedIds }
                .also { neighborList.value = movie.categoryId to it }
        val index = siblings.indexOfFirst { it.streamId == movie.streamId }
        // At either end of the list getOrNull gives null, which turns that button off. When the
        // movie is not found, the previous pair is kept.
        if (index >= 0) value = siblings.getOrNull(index - 1) to siblings.getOrNull(index + 1)
    }
    val externalFailed = remember { mutableStateOf(false) }

    // The external player is tried only while one is configured and it has not failed for this
    // screen. After a failure the same movie falls through to the internal player below.
    if (playing != null && !appSettings.externalPlayerVod.isBlank() && !externalFailed.value) {
        val resumeKey = PlaybackPositions.movieKey(playing.streamId)
        LaunchedEffect(playing.streamId) {
            val started = ExternalPlayback.play(
                context,
                appSettings.externalPlayerVod,
                buildMovieUrl(playing, serverUrl, username, password),
                playing.name,
                if (playFromStart.value) 0L else PlaybackPositions.get(context, resumeKey),
                appSettings.userAgent,
            )
            // A successful hand-off clears the playing movie, so the catalogue returns. A failure
            // sets the flag, which makes the next composition use the internal player.
            if (started) playingMovie.value = null else externalFailed.value = true
        }
        LaunchOverlay(language, kind = LaunchKind.MOVIES)
        return
    }

    if (playing != null) {
        val positions = PlaybackPositions
        val resumeKey = positions.movieKey(playing.streamId)
        val title = playing.name
        val url = buildMovieUrl(playing, serverUrl, username, password)
        // The internal player resumes only when both playFromStart is off and the resume setting
        // is on. Otherwise it starts at 0.
        val startPosition = if (!playFromStart.value && appSettings.resumePlayback) positions.get(context, resumeKey) else 0L
        val isFavorite = favorites.contains(playing.streamId)
        val navActions = listOf(
            PlayerNavAction(Icons.Default.VideoLibrary, strings.goSeries, onOpenSeries),
            PlayerNavAction(Icons.Default.LiveTv, strings.goLive, onOpenLive),
        )
        // Year, first real genre and running time, joined by middle dots.
        val metaLine = playingDetail.value?.let { detail ->
            val year = realText(detail.releaseDate)?.take(4)
            val genre = realText(detail.genre)
                ?.split(",", "/")
                ?.map { it.trim() }
                ?.firstOrNull { realText(it) != null }
            val minutes = detail.durationSeconds.takeIf { it > 0 }?.let { "${it / 60} ${strings.minutes}" }
            listOfNotNull(year, genre, minutes).joinToString(" \u00b7 ")
        } ?: ""
        val plot = realText(playingDetail.value?.plot) ?: ""
        val previous = playingNeighbors.value.first
        val onPrevious: (() -> Unit)? = if (previous == null) {
            null
        } else {
            {
                // Locks are checked again at tap time, because they may have changed since the
                // neighbours were computed.
                if (previous.categoryId !in lockedIds) {
                    WatchHistory.add(context, "galvotia_history_movies", previous.streamId)
                    historyVersion.intValue++
                    playFromStart.value = false
                    openedMovie.value = previous
                    playingMovie.value = previous
                }
            }
        }
        val next = playingNeighbors.value.second
        val onNext: (() -> Unit)? = if (next == null) {
            null
        } else {
            {
                if (next.categoryId !in lockedIds) {
                    WatchHistory.add(context, "galvotia_history_movies", next.streamId)
                    historyVersion.intValue++
                    playFromStart.value = false
                    openedMovie.value = next
                    playingMovie.value = next
                }
            }
        }
        VodPlayerScreen(
            title,
            url,
            resumeKey,
            startPosition,
            { playingMovie.value = null },
            navActions,
            language,
            onExit = {
                playingMovie.value = null
                onBack()
            },
            isFavorite = isFavorite,
            onToggleFavorite = {
                if (!favorites.remove(playing.streamId)) favorites.add(playing.streamId)
                FavoritesStore.save(context, "livestream_vod_favorites", favorites.toList())
            },
            metaLine = metaLine,
            description = plot,
            onPrevious = onPrevious,
            onNext = onNext,
            previousLabel = tr(language, R.string.previous_movie),
            nextLabel = tr(language, R.string.next_movie),
        )
        return
    }

    if (loading.value) {
        LaunchOverlay(language, kind = LaunchKind.MOVIES, delayMillis = 600L)
        return
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Background) {
        MoviesCatalogContent(
            strings, context, language, serverUrl, username, password, favorites, lockedIds, setup,
            movies, visibleServerIds, fromExternal, initialMovieId, onBack, arrowNav, arrangedCategories,
            pager, compactDevice, tvDevice, backFocus, sortButtonFocus, onOpenSettings, searchOpen,
            sortMenuOpen, query, loading, selectedCategoryId, phoneLayout, posterGridState,
            categoryListState, closedIds, selectedRowFocus, focusedCategory, posterFocus, focusPosterId,
            openedMovie, sortMode, refocusSort, similarMovies, historyVersion, playFromStart,
            neighborList, playingMovie, trailerUrl,
        )
    }
}
