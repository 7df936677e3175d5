/*
 * Runs the series section of the player. It covers the catalog with its category rail or arrow
 * selector, the poster grid, a detail sheet for one series, and playback in the built-in player,
 * an external player or the trailer player. SeriesScreen owns nearly all state as remembered
 * MutableState values and passes them down to SeriesCatalogContent and the small helpers, which
 * change that state directly. Each recomposition checks the states in a fixed order and returns
 * early: trailer, then external player, then built-in player, then loading overlay, then the
 * catalog. Below that order, the catalog shows the detail sheet on top of the grid whenever a
 * series is opened. The episode-naming functions at the end remove the series name and the SxxEyy
 * code from raw titles. Where a leftover name is only a generic label, they swap in the localized
 * episode label.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.automirrored.rounded.ViewList
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material.icons.rounded.ViewSidebar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
import com.galvotia.player.data.xtream.XtreamSeriesDetail
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.BackgroundContentUpdate
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.CategoryListHeader
import com.galvotia.player.ui.common.ExternalPlayback
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.LaunchKind
import com.galvotia.player.ui.common.LaunchOverlay
import com.galvotia.player.ui.common.LockedCategoryNotice
import com.galvotia.player.ui.common.ParentalUi
import com.galvotia.player.ui.common.PlaybackPositions
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.PlaylistPickerButton
import com.galvotia.player.ui.common.PrivateModeButton
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchMarks
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.leftToNavRail
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.common.rememberLockSets
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.live.LiveNavMode
import com.galvotia.player.ui.live.SourceBadgeText
import com.galvotia.player.ui.search.SearchCatalog
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry composable for the series catalog. The credentials select the account, and every
 * remembered value that depends on them is keyed on them. When initialSeriesId is given, that
 * series opens once the setup has loaded. When autoFocus is also set, closing that series with
 * Back leaves the whole screen instead of returning to the grid.
 */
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
    // Seeded from peekSeries, so a setup already held by VodRepo shows at once without a loading
    // pass. A null value means nothing has loaded yet, which is why seriesLoading starts true only
    // in that case.
    val setupOrNull = remember(serverUrl, username, password) { mutableStateOf(VodRepo.peekSeries(serverUrl, username, password)) }
    val seriesLoading = remember { mutableStateOf(setupOrNull.value == null) }
    val categoryId = remember { mutableStateOf("ALL") }
    val selectedIds = MergedSources.selectedIds.collectAsState()
    // Reloads the setup whenever the merged source selection, the credentials or either background
    // update tick changes. It sets the loading flag only when there was no setup before, so a
    // refresh of an existing catalog keeps the grid on screen.
    LaunchedEffect(selectedIds.value, serverUrl, username, password, BackgroundContentUpdate.finishedTick, BackgroundContentUpdate.partialTick) {
        if (setupOrNull.value == null) seriesLoading.value = true
        val loaded = VodRepo.seriesSetup(context, serverUrl, username, password)
        setupOrNull.value = loaded
        // Loading stays on after a fetch only in one case: the setup has no categories of either
        // kind, the server is a Stalker portal, and a background update is running for this
        // account. In that case the overlay waits for the update instead of showing an empty
        // catalog.
        seriesLoading.value = loaded.categories.isEmpty() && loaded.extraCategories.isEmpty() && StalkerSource.isStalker(serverUrl) && BackgroundContentUpdate.isRunningFor(serverUrl, username)
        // When downloadMissingSeries reports true, the setup is read a second time with the
        // trailing argument false, and the result replaces the one just published.
        if (VodRepo.downloadMissingSeries(context)) {
            setupOrNull.value = VodRepo.seriesSetup(context, serverUrl, username, password, false)
        }
    }
    // Keyed on the setup object itself, so the merged list of server and extra categories is
    // rebuilt only when a new setup is published. A null setup yields an empty list.
    val categories = remember(setupOrNull.value) {
        val setup = setupOrNull.value ?: return@remember emptyList()
        if (setup.extraCategories.isEmpty()) {
            setup.categories
        } else {
            setup.categories + setup.extraCategories
        }
    }
    // تسجيل الأقسام ثم مطابقة أقفالها.
    LaunchedEffect(categories) {
        // Skips the work when there is no server or no categories, so an empty first composition
        // does not register an empty category set.
        if (serverUrl.isBlank() || categories.isEmpty()) return@LaunchedEffect
        val refs = categories.map { CategoryRef(it.categoryId, it.categoryName) }
        // Registering the section and publishing names run on the Default dispatcher. The lock
        // reconcile that follows runs after withContext returns, back on the effect's own context.
        withContext(Dispatchers.Default) {
            ReconcileSeriesSection(context, serverUrl, username, refs)()
            CategoryLocks.publishNames(context, serverUrl, username, "series", refs)
        }
        CategoryLocks.reconcile(context, "series", refs.map { it.id to it.name })
    }
    val account = rememberAccountSettings(serverUrl, username)
    val settings = rememberAppSettings()

    // The three local pseudo-categories always come first, before the server categories: RECENT,
    // FAVORITES and ALL. The whole list then goes through the account's SERIES section arrange.
    // The value is keyed on strings, so a language change rebuilds the display names.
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
    // lockedIds are categories excluded from browsing and results. closedIds are locked categories
    // currently shut, for which the grid shows the unlock notice instead of content.
    val (lockedIds, closedIds) = rememberLockSets("series", lockInput)
    // أقسام الخادم الظاهرة: دون الأقسام الخاصة والمقفلة.
    val visibleServerIds = remember(arranged, lockedIds) {
        // Set difference in three steps. For example, arranged ids {RECENT, FAVORITES, ALL, 10,
        // 11} with lockedIds {11} leave {10}. This set is passed to every VodRepo selection and
        // prefetch.
        arranged.map { it.id }.toSet() - setOf("RECENT", "FAVORITES", "ALL") - lockedIds
    }

    LaunchedEffect(categoryId.value) { CategoryLocks.onCategoryChanged(context, "series", categoryId.value) }
    // When arrange removes the selected category, for example after it is hidden, the selection
    // falls back to the first arranged id. An empty arranged list leaves the selection untouched.
    LaunchedEffect(arranged) {
        if (arranged.isEmpty()) return@LaunchedEffect
        if (arranged.none { it.id == categoryId.value }) {
            categoryId.value = arranged.first().id
        }
    }
    // Restored from SortMemory under "series". The sort sheet writes the choice back under the
    // same key, and sortMode is a key of the loading and prefetch effects, so a change reloads the
    // grid.
    val sortMode = remember { mutableStateOf(SortMemory.get(context, "series")) }
    val query = remember { mutableStateOf("") }
    val searchOpen = remember { mutableStateOf(false) }
    val sortDialog = remember { mutableStateOf(false) }
    val sortFocusRequester = remember { FocusRequester() }
    val refocusSort = remember { mutableStateOf(false) }
    // After the sort sheet closes, the effect waits 80 ms so the sort button is composed again,
    // then focuses it. It clears the flag so the next close can trigger again. runCatching covers
    // requestFocus throwing when the requester is not attached yet.
    LaunchedEffect(refocusSort.value) {
        if (!refocusSort.value) return@LaunchedEffect
        delay(80)
        runCatching { sortFocusRequester.requestFocus() }
        refocusSort.value = false
    }

    val openedSeries = remember { mutableStateOf<XtreamSeries?>(null) }
    val playing = remember { mutableStateOf<PlayingEpisode?>(null) }
    val trailerUrl = remember { mutableStateOf<String?>(null) }
    // Holds series ids, loaded once per composition lifetime. Its size is a key of the
    // grid-loading effect, so adding or removing a favorite reloads the FAVORITES category.
    val favorites = remember {
        mutableStateListOf<Int>().apply { addAll(FavoritesStore.load(context, "livestream_series_favorites")) }
    }
    val historyVersion = remember { mutableIntStateOf(0) }
    // WatchHistory is read again only when historyVersion changes. Each code path that starts
    // playback increments it, and historyIds is a key of the grid-loading effect, so RECENT
    // refreshes.
    val historyIds = remember(historyVersion.intValue) { WatchHistory.ids(context, "galvotia_history_series") }
    val initialOpened = remember { mutableStateOf(false) }
    // The effect waits for a setup and opens the requested series a single time, with
    // initialOpened guarding against reopening. When the id is not found, initialOpened stays
    // false and the lookup repeats on the next setup.
    LaunchedEffect(initialSeriesId, setupOrNull.value) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        val id = initialSeriesId
        if (initialOpened.value || id == null) return@LaunchedEffect
        val series = VodRepo.seriesByIds(context, setup, listOf(id)).firstOrNull()
        if (series != null) {
            openedSeries.value = series
            initialOpened.value = true
        }
    }

    val focusedCategory = remember { mutableStateOf<Pair<String, Long>?>(null) }
    // The effect is keyed on the whole pair, so it restarts whenever a new pair is posted. The 140
    // ms delay means focus moving quickly across the rail cancels each pending selection, and only
    // the row where focus rests becomes the selected category.
    LaunchedEffect(focusedCategory.value) {
        val id = focusedCategory.value?.first ?: return@LaunchedEffect
        delay(140)
        categoryId.value = id
    }
    // Background prefetch of first pages for up to the first 80 arranged ids. It starts 1200 ms
    // after the inputs settle, and any key change restarts the wait.
    LaunchedEffect(setupOrNull.value, arranged, sortMode.value, visibleServerIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        delay(1200)
        VodRepo.prefetchFirstPages(context, setup, true, arranged.map { it.id }.take(80), visibleServerIds, sortMode.value, true)
    }
    // Prefers the focused category over the selected one, so neighbouring pages are prefetched
    // while focus moves, before the 140 ms selection delay runs out.
    val prefetchAround = focusedCategory.value?.first ?: categoryId.value
    LaunchedEffect(setupOrNull.value, prefetchAround, sortMode.value, visibleServerIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        val ids = arranged.map { it.id }
        val index = ids.indexOf(prefetchAround)
        if (index < 0) return@LaunchedEffect
        delay(40)
        // Order is the category itself, then one after, one before, two after, two before.
        // getOrNull drops out-of-range positions, so index 0 in a list of five ids gives ids 0, 1
        // and 2.
        val around = listOfNotNull(ids.getOrNull(index), ids.getOrNull(index + 1), ids.getOrNull(index - 1), ids.getOrNull(index + 2), ids.getOrNull(index - 2))
        VodRepo.prefetchFirstPages(context, setup, true, around, visibleServerIds, sortMode.value, false)
    }

    // Pages series keyed by seriesId. Its items list is the snapshot list the poster grid renders
    // and the refocus effect searches.
    val pager = remember { CatalogPager<XtreamSeries> { it.seriesId } }
    val visibleSeries = pager.items
    // Passed to the detail sheet's play path, which resets it to null. It is also a key of the
    // neighbour producer below.
    val neighborsHint = remember { mutableStateOf<Pair<XtreamSeries?, XtreamSeries?>?>(null) }
    val scope = rememberCoroutineScope()

    // المفضّلة والأحدث محليّان: يُعاد التحميل عند تغيّر عدد المفضّلة أو السجل.
    LaunchedEffect(setupOrNull.value, categoryId.value, favorites.size, sortMode.value, query.value, historyIds, visibleServerIds, closedIds, lockedIds) {
        val setup = setupOrNull.value ?: return@LaunchedEffect
        // The query is trimmed, so a query of only spaces is treated as no search at all.
        val q = query.value.trim()
        val selected = categoryId.value
        // The search-catalog branch returns early. When the catalog cannot be loaded,
        // the code falls through to the per-category branches below, which filter by name instead.
        if (q.isNotEmpty()) {
            // A 60 ms pause before searching. Each keystroke changes query.value, which is a key
            // here, so typing cancels the earlier run before it loads anything.
            delay(60)
            val catalog = runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()
            if (catalog != null) {
                // While a search catalog is available, results come from the whole catalog ranked
                // by rankSeries and do not depend on the selected category. rankSeries returns
                // positions into catalog.series, which are mapped back to refs before the series
                // are fetched.
                val accs = setup.accs.toHashSet()
                val refs = catalog.series
                val ranked = withContext(Dispatchers.Default) { catalog.rankSeries(q, accs, refs) }
                val found = VodRepo.seriesForRefs(context, ranked.map { refs[it] })
                val visible = found.filter { it.categoryId !in lockedIds }
                // This pager.start form loads the whole result at once. Its loader ignores offset
                // and limit and returns the ready list, with no count function.
                pager.start(null, Int.MAX_VALUE) { _, _ -> visible }
                return@LaunchedEffect
            }
        }
        when {
            // A closed category loads an empty list. The catalog then shows LockedCategoryNotice,
            // because it checks closedIds for an empty grid.
            selected in closedIds -> pager.start(null, Int.MAX_VALUE) { _, _ -> emptyList() }
            selected != "RECENT" && selected != "FAVORITES" -> {
                val selection = VodRepo.selection(setup, selected, visibleServerIds, sortMode.value)
                if (q.isNotEmpty()) {
                    // Fallback search when the catalog could not be loaded. It filters by name
                    // inside the current category's selection and returns one list.
                    pager.start(null, Int.MAX_VALUE) { _, _ -> VodRepo.seriesSearch(context, setup, selection, q) }
                } else {
                    // The normal paged path. It supplies a count lambda, FIRST_PAGE as the first
                    // page size and a cache key for the selection, and the loader fetches each
                    // page by offset and limit.
                    pager.start({ VodRepo.seriesCount(context, selection) }, VodRepo.FIRST_PAGE, VodRepo.seriesCacheKey(selection)) { offset, limit ->
                        VodRepo.seriesPage(context, setup, selection, offset, limit)
                    }
                }
            }
            else -> {
                // RECENT takes ids from the history snapshot, and FAVORITES takes a copy of the
                // favorites list. Both drop series in locked categories and, when a query exists,
                // keep only case-insensitive name matches.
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
    // Suggests series from the same category in default sort. With 21 fetched and the opened one
    // removed, 20 remain. If the opened series is not among the first 21, the filter removes
    // nothing and take(20) trims the list to 20.
    LaunchedEffect(openedSeries.value?.seriesId, setupOrNull.value) {
        val series = openedSeries.value
        val setup = setupOrNull.value
        if (series == null || setup == null) {
            similarSeries.value = emptyList()
            return@LaunchedEffect
        }
        val selection = VodRepo.selection(setup, series.categoryId, emptySet(), SortMode.DEFAULT)
        val page = VodRepo.seriesPage(context, setup, selection, 0, 21)
        similarSeries.value = page.filter { it.seriesId != series.seriesId }.take(20)
    }

    val posterGridState = rememberLazyGridState()
    LaunchedEffect(posterGridState, pager) {
        // Feeds the poster grid's state into collectSeriesPageInfo together with the pager, and
        // restarts only if either object changes.
        posterGridState.collectSeriesPageInfo(pager)
    }
    val posterFocus = remember { FocusRequester() }
    // Set when a detail sheet closes. The refocus effect below uses it to put focus back on that
    // poster or on the selected category.
    val focusPosterId = remember { mutableStateOf<Int?>(null) }
    val categoryListState = rememberLazyListState()
    val selectedRowFocus = remember { FocusRequester() }
    // على التلفاز: محاولة تركيز القسم المختار، وإلا الرجوع إلى زر العودة.
    LaunchedEffect(Unit) {
        if (!tv) return@LaunchedEffect
        // After 200 ms, up to 25 focus attempts run 100 ms apart, about 2.7 s in total, before the
        // effect falls back to the Back button. This is done only on TV devices.
        delay(200)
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
        // In arrow mode the poster grid holds focus. The effect scrolls only when the poster is
        // not visible, and the second wait gives the scrolled item time to be laid out before
        // focus is requested.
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
                // Up to 15 attempts, 80 ms apart. The list scrolls when none of rows index-1 to
                // index+3 is visible, to index minus two clamped at zero. For example, index 7
                // scrolls to 5, leaving the selected row third from the top.
                if (index >= 0 && categoryListState.layoutInfo.visibleItemsInfo.none { it.index in index - 1..index + 3 }) {
                    runCatching { categoryListState.scrollToItem(maxOf(index - 2, 0)) }
                }
                if (runCatching { selectedRowFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            }
        }
    }

    // Closes the innermost layer first: trailer, player, detail sheet, sort sheet, search field,
    // then the query text. Only when all of these are clear does Back leave the screen. A sheet
    // opened from startup with autoFocus leaves at once.
    BackHandler {
        when {
            trailerUrl.value != null -> trailerUrl.value = null
            playing.value != null -> playing.value = null
            openedSeries.value != null -> {
                if (autoFocus && initialSeriesId != null) {
                    onBack()
                } else {
                    focusPosterId.value = openedSeries.value?.seriesId
                    openedSeries.value = null
                }
            }
            sortDialog.value -> {
                sortDialog.value = false
                refocusSort.value = true
            }
            searchOpen.value -> searchOpen.value = false
            query.value.isNotEmpty() -> query.value = ""
            else -> onBack()
        }
    }

    // The trailer replaces the whole screen. The close lambda is remembered so TrailerPlayerScreen
    // receives the same instance across recompositions.
    val trailer = trailerUrl.value
    if (trailer != null) {
        TrailerPlayerScreen(trailer, remember { { trailerUrl.value = null } })
        return
    }

    val current = playing.value
    // Produces the previous and next series of the one playing, or stays at (null, null) when
    // nothing plays or there is no setup. It is recomputed when the playing series, the hint or
    // the setup changes.
    val neighbors = produceState(Pair<XtreamSeries?, XtreamSeries?>(null, null), current?.series?.seriesId, neighborsHint.value, setupOrNull.value) {
        val episode = current ?: return@produceState
        val setup = setupOrNull.value ?: return@produceState
        value = VodRepo.seriesNeighbors(context, setup, episode.series, lockedIds)
    }
    val neighborLoading = remember { mutableStateOf(false) }
    val externalPlaybackFailed = remember { mutableStateOf(false) }

    // When an external VOD player is configured and has not failed, the episode is handed to it
    // once per episode id. On success playing is cleared, which returns to the detail sheet. On
    // failure the flag makes the next composition fall through to the built-in player.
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
        // Zero when the episode was started from the beginning or when resume playback is disabled
        // in settings. Otherwise it is the position stored under this episode's key.
        val startPosition = if (!current.fromStart && settings.resumePlayback) PlaybackPositions.get(context, progressKey) else 0L
        val isFavorite = favorites.contains(current.series.seriesId)
        val navActions = listOf(
            PlayerNavAction(Icons.Filled.Movie, strings.goMovies, onGoMovies),
            PlayerNavAction(Icons.Filled.LiveTv, strings.goLive, onGoLive),
        )
        // The full episode list of the series becomes the in-player playlist, labelled with
        // episodeShortLabel such as "S01E02 · Pilot".
        val playlist = current.playlist.map {
            PlayerEpisode(it.episodeId, episodeShortLabel(it, current.series.name, language), it.season)
        }
        // Auto-advance is offered only when the setting is on. Passing null removes the handler
        // from the player.
        val onAutoNext: (() -> Unit)? = if (settings.autoPlayNextEpisode) {
            remember<() -> Unit>(current) { { playNextEpisode(current, playing) } }
        } else {
            null
        }
        val previous = neighbors.value.first
        // Plays the first episode returned for the previous series. openedSeries is switched too,
        // so closing the player lands on that series' sheet. historyVersion refreshes RECENT. If
        // no episode is found, the current playback continues.
        val onPreviousSeries: (() -> Unit)? = if (previous == null) null else remember<() -> Unit>(scope, context, serverUrl, username, password, language, lockedIds, previous) {
            {
                scope.launch {
                    neighborLoading.value = true
                    val next = VodRepo.firstEpisode(context, serverUrl, username, password, previous, lockedIds, language)
                    neighborLoading.value = false
                    if (next != null) {
                        historyVersion.intValue++
                        openedSeries.value = previous
                        playing.value = next
                    }
                }
            }
        }
        val following = neighbors.value.second
        // Same flow as the previous-series handler, for the next series.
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
        // Only clears playing. openedSeries is still set, so the detail sheet of the same series
        // reappears.
        val onClose = remember<() -> Unit> { { playing.value = null } }
        // Re-created when the playing episode changes, so the lookup always searches the current
        // playlist.
        val onSelectEpisode = remember<(String) -> Unit>(current) { { id -> selectEpisode(current, playing, id) } }
        // Leaves the screen entirely, clearing the player first so returning to this screen does
        // not resume playback.
        val onHome = remember<() -> Unit>(onBack) {
            {
                playing.value = null
                onBack()
            }
        }
        // Toggles the series rather than the episode. It saves a copy of the list under the same
        // key the screen loads favorites from.
        val onToggleFavorite = remember<() -> Unit>(context, current) {
            {
                val id = current.series.seriesId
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
        // Shown only while the Stalker background update is filling an empty catalog. The overlay
        // itself appears after 600 ms, so short loads do not flash it.
        LaunchOverlay(language, kind = LaunchKind.SERIES, delayMs = 600L)
        return
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Background) {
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

/** ממשיך מהפרק שמחזיר resume; אחרת — הראשון; הרשימה המלאה עוברת לנגן. */
private fun playNeighbor(
    scope: CoroutineScope, neighborLoading: androidx.compose.runtime.MutableState<Boolean>,
    context: Context, language: com.galvotia.player.i18n.AppLanguage,
    lockedVodIds: Set<String>, serverUrl: String, username: String, password: String,
    historyVersion: androidx.compose.runtime.MutableState<Int>,
    openedSeries: androidx.compose.runtime.MutableState<XtreamSeries?>,
    playing: androidx.compose.runtime.MutableState<PlayingEpisode?>,
    series: XtreamSeries,
) {
    // The flag blocks a second launch while a first-episode lookup is running. The finally block
    // clears it even when the lookup returns nothing or the coroutine is cancelled. A null result
    // leaves history, the opened series and playback unchanged.
    if (neighborLoading.value) return
    neighborLoading.value = true
    scope.launch {
        try {
            val next = VodRepo.firstEpisode(context, serverUrl, username, password, series, lockedVodIds, language)
                ?: return@launch
            historyVersion.value++
            openedSeries.value = series
            playing.value = next
        } finally {
            neighborLoading.value = false
        }
    }
}

// ---------- Diziler ----------

/** Dizi detayı: arka plan, meta şeridi, sezon sekmeleri, bölüm kartları. */
@Composable
private fun SeriesDetailSheet(
    series: XtreamSeries,
    strings: VodStrings,
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    isFavorite: Boolean,
    similar: List<XtreamSeries>,
    onToggleFavorite: () -> Unit,
    onOpenSimilar: (XtreamSeries) -> Unit,
    onPlayEpisode: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit,
    onOpenTrailer: (String) -> Unit,
    onClose: () -> Unit,
) {
    val compact = isCompactDevice()
    val context = LocalContext.current
    val firstAction = remember { FocusRequester() }
    val episodesFocus = remember { FocusRequester() }
    val seasonsFocus = remember { FocusRequester() }
    // This state, reveal and season are keyed on seriesId. Opening a similar series from the sheet
    // starts with no detail, a collapsed plot and no season chosen.
    var detail by remember(series.seriesId) {
        mutableStateOf<XtreamSeriesDetail?>(null)
    }
    var reveal by remember(series.seriesId) { mutableStateOf(false) }
    // Minus one marks that no season is chosen yet. The effect below replaces it with the lowest
    // season number once the detail has loaded.
    var season by remember(series.seriesId) { mutableStateOf(-1) }
    LaunchedEffect(series.seriesId) {
        val api = XtreamApi(serverUrl, username, password)
        detail = MergedVod.seriesDetail(context, series.seriesId, api)
    }
    // Season numbers in ascending order. For example, keys {3, 1, 2} give tabs 1, 2, 3.
    val seasons: List<Int> = detail?.episodesBySeason?.keys?.sorted().orEmpty()
    LaunchedEffect(seasons) { if (season == -1 && seasons.isNotEmpty()) season = seasons.first() }
    val rows = detail?.episodesBySeason?.get(season).orEmpty()
    // Every episode of every season in the map's own iteration order. all.firstOrNull() is the
    // episode behind the Play button, and the full list goes to the player as its playlist.
    val all = detail?.episodesBySeason?.values?.flatten().orEmpty()

    val marks = WatchMarks.version
    // Whenever the series, its episode count or the global watch-mark version changes,
    // markSeriesWatched is handed this series' episode ids on the IO dispatcher.
    LaunchedEffect(series.seriesId, all.size, marks) {
        if (all.isEmpty()) return@LaunchedEffect
        val episodeIds = all.map { it.episodeId }
        // Arka planda IO dispatcher'da çalıştır — ana thread'i bloklamaz.
        withContext(Dispatchers.IO) {
            markSeriesWatched(context, series, episodeIds)
        }
    }

    // Kayıtlı konumu olan ilk bölüm: "Devam et" düğmesi buna bağlanır.
    val resumeEpisode = remember(series.seriesId, all.size) {
        // Saved positions are read only when the series or its episode count changes, so the
        // resume target is fixed between those events.
        all.firstOrNull { PlaybackPositions.get(context, PlaybackPositions.episodeKey(it.episodeId)) > 0L }
    }
    val resumePosition = if (resumeEpisode != null) {
        PlaybackPositions.get(context, PlaybackPositions.episodeKey(resumeEpisode.episodeId))
    } else {
        0L
    }
    // İlk yüklemede odağı ilk aksiyon düğmesine ver.
    LaunchedEffect(series.seriesId, all.size, resumeEpisode?.episodeId) {
        // The 160 ms delay lets the action row compose before focus is requested. The effect runs
        // again when the resume episode changes, so focus follows the button that now owns
        // firstAction.
        delay(160)
        runCatching { firstAction.requestFocus() }
    }

    // A blank detail cover falls back to the list cover. The backdrop falls back to whichever
    // cover was chosen.
    val cover: String = detail?.cover?.takeIf { it.isNotBlank() } ?: series.cover.orEmpty()
    val backdrop: String = detail?.backdrop?.takeIf { it.isNotBlank() } ?: cover

    Box(modifier = Modifier.fillMaxSize().background(Background)) {
        // Yumuşak GPU: uzak kapak görselini decode etme.
        if (!LivaColors.soft) {
            RemoteImage(
                backdrop,
                null,
                Modifier.fillMaxSize(),
                if (SettingsStore.current.performanceProfile.highResPosters) 720 else 480,
                ContentScale.Crop,
            )
        }
        if (!LivaColors.soft) {
            // A vertical gradient from top to bottom over the backdrop. Light themes start with
            // the plain scrim colour, dark themes with the softer one, and both end on the strong
            // scrim.
            val scrimColors = if (LivaColors.light) {
                listOf(LivaColors.scrim, LivaColors.scrim, LivaColors.scrimStrong)
            } else {
                listOf(LivaColors.scrimSoft, LivaColors.scrim, LivaColors.scrimStrong)
            }
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(scrimColors)))
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = if (compact) 14.dp else 26.dp,
                    vertical = if (compact) 8.dp else 20.dp,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = if (compact) 6.dp else 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val closeFocus = remember { FocusRequester() }
                Box(Modifier.leftToNavRail(focusRequester = closeFocus)) {
                    HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, closeFocus, onClick = onClose)
                }
            }

            Row(modifier = Modifier.fillMaxWidth()) {
                val mark = WatchMarks.series(series.seriesId)
                Box {
                    RemoteImage(
                        cover,
                        series.name,
                        Modifier
                            .width(if (compact) 92.dp else 150.dp)
                            .aspectRatio(2f / 3f)
                            .clip(PosterShape)
                            .background(SurfaceLight),
                        if (!SettingsStore.current.performanceProfile.highResPosters) 320 else 480,
                        placeholder = { Box(Modifier.fillMaxSize()) },
                    )
                    WatchRibbon(mark, language, PosterShape)
                }
                Spacer(Modifier.width(if (compact) 12.dp else 18.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // Başlık
                    Text(
                        text = series.name,
                        color = LivaColors.textPrimary,
                        fontSize = if (compact) 17.sp else 22.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    SourceBadgeText(
                        MergedVod.seriesLabel(series.seriesId),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))

                    // IMDb · yıl · sezon sayısı şeridi
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The detail rating is preferred, falling back to the list rating. When
                        // realText gives null for both, no rating badge is drawn.
                        val rating = realText(detail?.rating) ?: realText(series.rating)
                        if (rating != null) {
                            Box(
                                Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color(0xFFF5C518))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                Text("IMDb", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Black)
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = LivaColors.textPrimary)
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    "$rating/10",
                                    color = LivaColors.textPrimary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Black,
                                )
                            }
                        }
                        if (detail != null) {
                            Text(
                                text = realText(detail?.releaseDate)?.take(4) ?: tr(language, R.string.no_data),
                                color = LivaColors.textPrimary, fontSize = 12.sp,
                            )
                        }
                        if (seasons.isNotEmpty()) {
                            Text(seasonCount(language, seasons.size), color = LivaColors.textPrimary, fontSize = 12.sp)
                        }
                    }
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))

                    val genre = realText(detail?.genre)
                    if (genre != null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Genres are split on commas and slashes, trimmed, and at most three
                            // are kept. For example, "Drama, Crime/Thriller, Mystery" shows Drama,
                            // Crime and Thriller.
                            val genres = genre
                                .split(",", "/")
                                .map { it.trim() }
                                .filter { realText(it) != null }
                                .take(3)
                            genres.forEach { MetaChip(it) }
                        }
                        Spacer(Modifier.height(if (compact) 7.dp else 14.dp))
                    }

                    val realPlot = realText(detail?.plot) ?: realText(series.plot)
                    // Aşağı ok bu hedefe gider: birden çok sezon varsa sekmelere, yoksa bölüm kartlarına.
                    val belowButtons = if (seasons.size > 1) seasonsFocus else episodesFocus

                    // Aksiyonlar
                    Row(
                        modifier = Modifier.onPreviewKeyEvent { event ->
                            val native = event.nativeKeyEvent
                            // Down is intercepted here only when there is no plot box to reach
                            // first and the current season has episodes. The key-down moves focus
                            // below and reports whether that worked. The matching key-up is
                            // consumed so it does not move focus a second time.
                            if (native.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && realPlot == null && rows.isNotEmpty()) {
                                if (native.action == KeyEvent.ACTION_DOWN) {
                                    runCatching { belowButtons.requestFocus() }.isSuccess
                                } else {
                                    true
                                }
                            } else {
                                false
                            }
                        },
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The resume button appears only when a saved position is above zero. It
                        // then takes firstAction, so initial focus lands on resuming.
                        val hasResume = resumeEpisode != null && resumePosition > 0L
                        if (resumeEpisode != null && resumePosition > 0L) {
                            Box(Modifier.leftToNavRail(focusRequester = firstAction)) {
                                CatalogActionButton(
                                    "${strings.resume} · ${formatTime(resumePosition)}",
                                    Icons.Filled.PlayArrow,
                                    focusRequester = firstAction,
                                ) {
                                    onPlayEpisode(resumeEpisode, true, all)
                                }
                            }
                        }
                        val firstEpisode = all.firstOrNull()
                        if (firstEpisode != null) {
                            // Play always starts from the beginning, since its resume flag is
                            // false. It holds firstAction only when no resume episode exists, and
                            // it shows a replay icon beside a resume button.
                            Box(Modifier.leftToNavRail(!hasResume, firstAction)) {
                                CatalogActionButton(
                                    strings.play,
                                    if (resumeEpisode != null) Icons.Filled.Replay else Icons.Filled.PlayArrow,
                                    focusRequester = if (resumeEpisode != null) null else firstAction,
                                ) {
                                    onPlayEpisode(firstEpisode, false, all)
                                }
                            }
                        }

                        // Fragman (varsa)
                        val trailerUrl = youtubeEmbedUrl(detail?.youtubeTrailer ?: "")
                        // Shown only when youtubeEmbedUrl gives a URL. The URL goes to
                        // onOpenTrailer, which in this file plays it only when the cloud allows
                        // trailers.
                        if (trailerUrl != null) {
                            CatalogActionButton(strings.trailer, Icons.Filled.Movie) {
                                onOpenTrailer(trailerUrl)
                            }
                        }
                        // Label-less favorite toggle. It takes firstAction when the series has no
                        // episodes, so the initial focus request still has a target.
                        CatalogActionButton(
                            "",
                            if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                            focusRequester = if (all.isEmpty()) firstAction else null,
                            onClick = onToggleFavorite,
                        )
                    }
                    Spacer(Modifier.height(if (compact) 6.dp else 14.dp))

                    val plotText = realPlot ?: ""
                    // The no-data note appears only after the detail has loaded, so it does not
                    // flash while the request is in flight.
                    if (realPlot == null && detail != null) {
                        Text(
                            text = tr(language, R.string.no_data),
                            modifier = Modifier.padding(6.dp),
                            color = LivaColors.textSecondary,
                            fontSize = if (compact) 11.sp else 13.sp,
                        )
                    }
                    if (plotText.isNotBlank()) {
                        var plotFocused by remember { mutableStateOf(false) }
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .border(
                                    if (plotFocused) 2.dp else 0.dp,
                                    if (plotFocused) NeonOrangeLight else Color.Transparent,
                                    RoundedCornerShape(8.dp),
                                )
                                .onFocusChanged { plotFocused = it.isFocused }
                                .onPreviewKeyEvent { event ->
                                    val native = event.nativeKeyEvent
                                    // Same down-key handling as the action row. From the plot box,
                                    // down goes to the season tabs or the episode cards, and the
                                    // key-up is swallowed.
                                    if (native.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rows.isNotEmpty()) {
                                        if (native.action != KeyEvent.ACTION_DOWN) {
                                            true
                                        } else {
                                            runCatching { belowButtons.requestFocus() }.isSuccess
                                        }
                                    } else {
                                        false
                                    }
                                }
                                .catalogClickable { reveal = !reveal }
                                .padding(6.dp),
                        ) {
                            // Clicking toggles reveal. Collapsed shows 2 lines on compact screens
                            // and 3 elsewhere, and expanded removes the limit.
                            Text(
                                text = plotText,
                                color = if (plotFocused) NeonOrangeLight else LivaColors.textSecondary,
                                fontSize = if (compact) 11.sp else 13.sp,
                                maxLines = if (reveal) Int.MAX_VALUE else if (compact) 2 else 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }

            // Sezon sekmeleri
            if (seasons.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.episodes, compact)
                if (seasons.size > 1) {
                    // SeasonTabs works with the index of a season in seasons; season holds its number.
                    SeasonTabs(seasons, seasons.indexOf(season), language, compact, seasonsFocus) { season = seasons[it] }
                    Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
                }
            }

            // Bölüm kartları
            if (rows.isNotEmpty()) {
                // Cards show only the selected season. Tapping a card resumes from its saved
                // position, since the resume flag is true, and passes every episode as the
                // playlist.
                EpisodeCardRow(
                    rows, series.name, backdrop,
                    language, strings.minutes, compact,
                    resumeEpisode?.episodeId, episodesFocus,
                ) { episode ->
                    onPlayEpisode(episode, true, all)
                }
            }

            // The cast string is split on commas, trimmed, and entries that realText rejects are
            // dropped. The row shows the first ten names.
            val cast = (realText(detail?.cast) ?: "")
                .split(",")
                .map { it.trim() }
                .filter { realText(it) != null }
            if (cast.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.cast, compact)
                CastRow(cast.take(10), compact)
            }

            // Benzer diziler
            if (similar.isNotEmpty()) {
                Spacer(Modifier.height(if (compact) 12.dp else 22.dp))
                DetailSectionTitle(strings.similar, compact)
                // The poster row takes accessor lambdas, and the id is turned into a string for
                // its keys.
                SimilarPosterRow(
                    similar,
                    { seriesIdOf(it).toString() },
                    { seriesCoverOf(it) },
                    { seriesNameOf(it) },
                    compact,
                    { seriesWatchMark(it) },
                    language,
                    onOpenSimilar,
                )
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

// This file holds one part of the series screen: small state accessors, the
// callbacks that forward episode and toggle events, and the series field readers.

private fun readDetail(state: MutableState<XtreamSeriesDetail?>): XtreamSeriesDetail? = state.value

private fun writeDetail(state: MutableState<XtreamSeriesDetail?>, detail: XtreamSeriesDetail?) { state.value = detail }

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun readIndex(state: MutableState<Int>): Int = state.value

private fun writeIndex(state: MutableState<Int>, index: Int) { state.value = index }

private fun clickEpisode(onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, episode: XtreamEpisode, loaded: List<XtreamEpisode>) {
    onEpisodeClick(episode, false, loaded)
}

private fun clickEpisodeFlagged(onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, episode: XtreamEpisode, loaded: List<XtreamEpisode>) {
    onEpisodeClick(episode, true, loaded)
}

private fun relayString(callback: (String) -> Unit, value: String) { callback(value) }

private fun readSyncedFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeSyncedFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }

private fun syncFlag(state: MutableState<Boolean>, ds: FocusState) {
    writeSyncedFlag(state, ds.isFocused)
}

private fun toggleFlag(state: MutableState<Boolean>) { writeFlag(state, !readFlag(state)) }

private fun writeSelectedIndex(state: MutableState<Int>, index: Int) { writeIndex(state, index) }

private fun clickEpisodeRaw(
    onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit,
    loaded: List<XtreamEpisode>,
    episode: XtreamEpisode,
) {
    onEpisodeClick(episode, false, loaded)
}

private fun seriesIdOf(series: XtreamSeries): Any = series.seriesId

private fun seriesNameOf(series: XtreamSeries) = series.name

private fun seriesCoverOf(series: XtreamSeries) = series.cover

@Composable
private fun seriesWatchMark(series: XtreamSeries): WatchMark = WatchMarks.series(series.seriesId)

/**
 * Forwards every argument positionally to SeriesDetailSheet, so firstText, secondText and
 * thirdText arrive as serverUrl, username and password.
 */
@Composable
private fun seriesDetailSheetWrapper(series: XtreamSeries, strings: VodStrings, language: AppLanguage, firstText: String, secondText: String, thirdText: String, flag: Boolean, similar: List<XtreamSeries>, onAction: () -> Unit, onOpenSimilar: (XtreamSeries) -> Unit, onEpisodeClick: (XtreamEpisode, Boolean, List<XtreamEpisode>) -> Unit, onOpenTrailer: (String) -> Unit, onOtherAction: () -> Unit) { SeriesDetailSheet(series, strings, language, firstText, secondText, thirdText, flag, similar, onAction, onOpenSimilar, onEpisodeClick, onOpenTrailer, onOtherAction) }

private fun noOp() {
}

// Plays the episode after the current one in its playlist, or clears the playing state at the end.
private fun playNextEpisode(
    episode: PlayingEpisode,
    playingState: MutableState<PlayingEpisode?>,
) {
    // For example, playlist [a, b, c] with b playing moves to c with fromStart true. With c
    // playing, getOrNull returns null and playback closes. An id missing from the playlist gives
    // index -1, which picks the first episode.
    val currentIndex = episode.playlist.indexOfFirst { it.episodeId == episode.episode.episodeId }
    val next = episode.playlist.getOrNull(currentIndex + 1)
    setPlayingEpisode(
        playingState,
        if (next != null) PlayingEpisode(episode.series, next, true, episode.playlist) else null,
    )
}

/**
 * Forwards positionally to playNeighbor. playing becomes the loading guard, set becomes the locked
 * ids, and subtitle, title and footer become serverUrl, username and password.
 */
private fun onSeriesClick(
    series: XtreamSeries,
    i: CoroutineScope,
    playing: MutableState<Boolean>,
    context: Context,
    language: AppLanguage,
    set: Set<String>,
    subtitle: String,
    title: String,
    footer: String,
    prevState: MutableState<Int>,
    nextState: MutableState<XtreamSeries?>,
    favState: MutableState<PlayingEpisode?>,
) {
    playNeighbor(i, playing, context, language, set, subtitle, title, footer, prevState, nextState, favState, series)
}

private fun onSeriesItemClick(
    series: XtreamSeries,
    i: CoroutineScope,
    playing: MutableState<Boolean>,
    context: Context,
    language: AppLanguage,
    set: Set<String>,
    subtitle: String,
    title: String,
    footer: String,
    prevState: MutableState<Int>,
    nextState: MutableState<XtreamSeries?>,
    favState: MutableState<PlayingEpisode?>,
) {
    playNeighbor(i, playing, context, language, set, subtitle, title, footer, prevState, nextState, favState, series)
}

private fun closePlayer(playingState: MutableState<PlayingEpisode?>) {
    setPlayingEpisode(playingState, null)
}

// Switches to the playlist episode with the given id without autoplay; unknown ids are ignored.
private fun selectEpisode(
    episode: PlayingEpisode,
    playingState: MutableState<PlayingEpisode?>,
    episodeId: String,
) {
    val selected = episode.playlist.firstOrNull { it.episodeId == episodeId } ?: return
    // The third argument is false, so the switched episode is not forced to start from zero. The
    // built-in player then resumes its saved position when resume playback is enabled.
    setPlayingEpisode(playingState, PlayingEpisode(episode.series, selected, false, episode.playlist))
}

private fun closePlayerThen(onClose: () -> Unit, playingState: MutableState<PlayingEpisode?>) {
    setPlayingEpisode(playingState, null)
    onClose.invoke()
}

private fun toggleEpisodeFavorite(episode: PlayingEpisode, favoriteItem: SnapshotStateList<Int>, context: Context) {
    // The series is toggled rather than the episode.
    toggleSeriesFavorite(context, episode.series, favoriteItem)
}

private fun setPlayingEpisode(state: MutableState<PlayingEpisode?>, episode: PlayingEpisode?) {
    state.value = episode
}

// The rows of the category rail, keeping only the first row for each key.
private fun LazyListScope.seriesCategoryRows(
    rows: List<GroupedRow<ArrangedCategory>>,
    strings: VodStrings,
    compact: Boolean,
    expandedPlaylist: MutableState<String?>,
    hideState: CategoryHideState,
    hideFocus: FocusRequester,
    hideCancelFocus: FocusRequester,
    lockedVodIds: Set<String>,
    afterHideFocus: FocusRequester,
    selectedRowFocus: FocusRequester,
    closedVodIds: Set<String>,
    context: Context,
    selectedCategoryId: MutableState<String>,
    focusedCategory: MutableState<Pair<String, Long>?>,
) {
    // LazyColumn rejects duplicate item keys, so rows are de-duplicated by key before items are
    // emitted. The full rows list still goes to GroupedRowItem.
    val unique = rows.distinctBy { it.key }
    val content = GroupedRowItem(
        unique, strings, compact, expandedPlaylist, hideState, hideFocus, hideCancelFocus, rows, lockedVodIds,
        afterHideFocus, selectedRowFocus, closedVodIds, context, selectedCategoryId, focusedCategory,
    )
    // Items are keyed by row key, with a null content type for every row.
    items(unique.size, { index: Int -> unique[index].key }, { null }) { index -> content.invoke(this, index) }
}

// The poster grid of the series, keyed by series id.
private fun LazyGridScope.seriesPosterItems(
    series: SnapshotStateList<XtreamSeries>,
    favorites: SnapshotStateList<Int>,
    mixed: Boolean,
    posterFocus: FocusRequester,
    language: AppLanguage,
    focusPosterId: MutableState<Int?>,
    openedSeries: MutableState<XtreamSeries?>,
) {
    val content = SeriesItemContent(series, favorites, mixed, posterFocus, language, focusPosterId, openedSeries)
    // Each poster is keyed by seriesId, so one id may appear in the list only once. Keys also let
    // the grid keep scroll position when pages append.
    items(series.size, { index: Int -> series[index].seriesId }) { index -> content(this, index) }
}

// A series category with a playlist group key becomes part of that group.
private fun seriesPlaylistGroup(fallbackTitle: String, categoryName: String): PlaylistGroup? {
    // Without a playlist key the category is not grouped. When grouped, the merged label is
    // preferred over the fallback title, which here is the active account label.
    val key = PlaylistGroups.keyOf(categoryName) ?: return null
    return PlaylistGroup(
        key,
        MergedVod.seriesCategoryLabel(categoryName) ?: fallbackTitle,
        MergedVod.seriesCategoryColor(categoryName),
    )
}

// A locked series category opens only through the parental PIN.
private fun requestCategoryUnlock(context: Context, categoryState: MutableState<String>) {
    // The callback reads the selected category when the PIN flow invokes it, so it opens whichever
    // category is selected at that moment.
    ParentalUi.ask { CategoryLocks.open(context, "series", categoryState.value) }
}

// Starts an episode from the detail sheet: history, then the player. resume keeps the saved
// position; otherwise it plays from the start. The neighbours are looked up again for the series.
private fun playSeriesEpisode(
    lockedIds: Set<String>,
    series: XtreamSeries,
    context: Context,
    historyVersion: MutableIntState,
    playing: MutableState<PlayingEpisode?>,
    neighborsHint: MutableState<Pair<XtreamSeries?, XtreamSeries?>?>,
    episode: XtreamEpisode,
    resume: Boolean,
    episodes: List<XtreamEpisode>,
) {
    // Series from locked categories are kept out of history.
    if (series.categoryId !in lockedIds) {
        // Only series outside locked categories are recorded. historyVersion is bumped either way,
        // so RECENT is read again.
        WatchHistory.add(context, "galvotia_history_series", series.seriesId)
    }
    historyVersion.intValue++
    neighborsHint.value = null
    // The third argument is the inverse of resume. The Play button's false means start from zero,
    // and the resume button and episode cards pass true.
    playing.value = PlayingEpisode(series, episode, !resume, episodes)
}

// The trailer plays only where the cloud allows "trailers".
private fun openSeriesTrailer(context: Context, language: AppLanguage, trailer: String, trailerState: MutableState<String?>) {
    // When the cloud check fails, trailerState stays null and nothing opens.
    if (LivaCloud.allowed(context, language, "trailers")) {
        trailerState.value = trailer
    }
}

/**
 * Series screen body: header toolbar, optional search field, category rail (or arrow
 * selector) beside the poster grid, plus the sort sheet and the series detail sheet.
 */
@Composable
private fun SeriesCatalogContent(
    strings: VodStrings,
    context: Context,
    language: AppLanguage,
    baseUrl: String,
    username: String,
    password: String,
    favoriteIds: SnapshotStateList<Int>,
    lockedCategoryIds: Set<String>,
    setup: MutableState<VodRepo.Setup?>,
    visibleSeries: SnapshotStateList<XtreamSeries>,
    visibleServerIds: Set<String>,
    fromStartup: Boolean,
    startupSeriesId: Int?,
    onBack: () -> Unit,
    categoryArrows: Boolean,
    categories: List<ArrangedCategory>,
    pager: CatalogPager<XtreamSeries>,
    isCompact: Boolean,
    isTv: Boolean,
    backFocus: FocusRequester,
    sortFocus: FocusRequester,
    onOpenSettings: () -> Unit,
    showSort: MutableState<Boolean>,
    showSearch: MutableState<Boolean>,
    query: MutableState<String>,
    loading: MutableState<Boolean>,
    selectedCategoryId: MutableState<String>,
    isNarrow: Boolean,
    gridState: LazyGridState,
    categoryListState: LazyListState,
    closedCategoryIds: Set<String>,
    categoryFocus: FocusRequester,
    focusedCategoryId: MutableState<Pair<String, Long>?>,
    gridFocus: FocusRequester,
    lastOpenedSeriesId: MutableState<Int?>,
    selectedSeries: MutableState<XtreamSeries?>,
    sortMode: MutableState<SortMode>,
    restoreSortFocus: MutableState<Boolean>,
    relatedPool: MutableState<List<XtreamSeries>>,
    historyVersion: MutableIntState,
    playing: MutableState<PlayingEpisode?>,
    neighborsHint: MutableState<Pair<XtreamSeries?, XtreamSeries?>?>,
    trailerState: MutableState<String?>,
) {
    // The header, search field and catalog sit in the column. The sort sheet and the detail sheet
    // are drawn after it in the same Box, so they cover the catalog.
    Box(Modifier.fillMaxSize().then(stableInsets())) {
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 12.dp)) {
            Row(
                Modifier.fillMaxWidth().height(46.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HeaderIconButton(Icons.AutoMirrored.Rounded.ArrowBack, null, backFocus, onClick = onBack)
                Spacer(Modifier.width(14.dp))
                Icon(
                    Icons.Rounded.VideoLibrary,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = NeonOrange,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    strings.seriesTitle,
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                // The pager's total for the current selection, followed by the unit word.
                Text(
                    "${pager.total} ${strings.seriesUnit}",
                    modifier = Modifier.weight(1f),
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // On a compact screen that is not a TV the playlist picker and private mode buttons
                // sit before the sort button. On other layouts only the picker is shown, at the far end.
                if (isCompact && !isTv) {
                    PlaylistPickerButton(language)
                    Spacer(Modifier.width(9.dp))
                }
                if (isCompact && !isTv) {
                    PrivateModeButton(language, endPadding = 9.dp)
                }
                HeaderIconButton(Icons.AutoMirrored.Rounded.Sort, strings.sort, sortFocus, onClick = { showSort.value = true })
                Spacer(Modifier.width(9.dp))
                HeaderIconButton(Icons.Rounded.Search, strings.search, onClick = { showSearch.value = true })
                Spacer(Modifier.width(9.dp))
                // Switches between the category rail and the compact arrow selector.
                HeaderIconButton(
                    if (categoryArrows) Icons.Rounded.ViewSidebar else Icons.AutoMirrored.Rounded.ViewList,
                    null,
                    onClick = { LiveNavMode.select(context, !categoryArrows) },
                )
                // Settings is reachable from this header only on a compact screen that is not a TV.
                if (isCompact && !isTv) {
                    Spacer(Modifier.width(9.dp))
                    HeaderIconButton(Icons.Rounded.Settings, strings.settings, onClick = onOpenSettings)
                }
                // This is the exact opposite of the condition above, so the picker appears once on
                // every layout.
                if (!(isCompact && !isTv)) {
                    Spacer(Modifier.width(9.dp))
                    PlaylistPickerButton(language)
                }
            }
            if (showSearch.value) {
                Spacer(Modifier.height(8.dp))
                val searchFocus = remember { FocusRequester() }
                val keyboard = LocalSoftwareKeyboardController.current
                // Focuses the search field once per opening, since the field leaves composition
                // when search closes. The keyboard controller goes to SearchFocusRequest along
                // with the requester.
                LaunchedEffect(Unit) { SearchFocusRequest(keyboard, searchFocus)() }
                val searchColors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    cursorColor = NeonOrange,
                    focusedBorderColor = NeonOrange,
                    unfocusedBorderColor = BorderDark,
                )
                OutlinedTextField(
                    value = query.value,
                    onValueChange = { query.value = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(searchFocus),
                    placeholder = { Text(strings.search) },
                    trailingIcon = {
                        IconButton(onClick = {
                            showSearch.value = false
                            query.value = ""
                        }) {
                            Icon(Icons.Rounded.Close, contentDescription = null)
                        }
                    },
                    singleLine = true,
                    colors = searchColors,
                )
            }
            Spacer(Modifier.height(7.dp))
            if (loading.value) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(38.dp),
                            color = NeonOrange,
                            strokeWidth = 3.dp,
                        )
                        Spacer(Modifier.height(10.dp))
                        Text(strings.loading, color = TextSecondary, fontSize = 13.sp)
                    }
                }
            } else {
                if (categoryArrows) {
                    // The selector sets the category directly, without the 140 ms focus delay that
                    // the rail uses. It also shows the pager total and colours entries with the
                    // merged category colour.
                    CatalogArrowSelector(
                        categories.map { Pair(it.id, it.displayName) },
                        selectedCategoryId.value,
                        pager.total,
                        isCompact,
                        isTv,
                        { selectedCategoryId.value = it },
                        Modifier,
                        { MergedVod.seriesCategoryColor(it) },
                    )
                    Spacer(Modifier.height(if (isCompact) 6.dp else 10.dp))
                }
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(if (isCompact) 6.dp else 12.dp),
                ) {
                    if (!categoryArrows) {
                        Column(
                            Modifier
                                .width(if (isNarrow) 176.dp else if (isTv) 224.dp else 242.dp)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(16.dp))
                                .background(SurfaceDark)
                                .border(1.dp, BorderDark, RoundedCornerShape(16.dp))
                                .padding(
                                    horizontal = if (isCompact) 4.dp else 8.dp,
                                    vertical = if (isCompact) 4.dp else 6.dp,
                                ),
                        ) {
                            val hideState = rememberCategoryHideState()
                            val headerFocus = remember { FocusRequester() }
                            val menuFocus = remember { FocusRequester() }
                            // Registered after the screen's own handler and enabled only while
                            // hide selection is active. The later enabled BackHandler takes the
                            // event, so Back cancels selection instead of leaving.
                            BackHandler(enabled = hideState.selecting) { hideState.cancel() }
                            LaunchedEffect(hideState.exits) { hideState.PlaybackFocusDelay(categoryFocus) }
                            val hideFocus = remember { FocusRequester() }
                            val onHide: (List<String>) -> Unit = { ids ->
                                saveHiddenCategories(hideState, categories, context, baseUrl, username, ids, CatalogSection.SERIES)
                            }
                            CategoryHideMenu(
                                hideState,
                                language,
                                categories.map { it.id to it.displayName },
                                onHide,
                                "series",
                            )
                            CategoryListHeader(strings.categories, hideState, language, isCompact, headerFocus, menuFocus, onHide)
                            // Title of the active playlist, falling back to the generic heading.
                            val accountLabel = remember(context) {
                                PlaylistAccounts.active(context)?.label?.takeUnless { it.isBlank() }
                                    ?: strings.categories
                            }
                            // Keys come from the category ids. The expanded playlist follows the
                            // selected category, so the group holding it opens.
                            val groupKeys = remember(categories) { playlistGroupKeys(categories.map { it.id }) }
                            val expandedPlaylist = rememberExpandedPlaylist(selectedCategoryId.value, groupKeys)
                            val expanded = expandedPlaylist.value
                            // Groups are rebuilt when the expanded playlist, the categories or the
                            // account label change. Only the expanded group's categories appear as
                            // separate rows.
                            val groups = remember(expanded, categories, accountLabel) {
                                PlaylistGroups.build(
                                    categories,
                                    { category -> category.id },
                                    { seriesPlaylistGroup(accountLabel, it) },
                                    expandedPlaylist.value,
                                )
                            }
                            // This runs each time hideTick changes: the row that takes the focus
                            // after a hide is scrolled into view and focused, else the category target.
                            LaunchedEffect(hideState.hideTick) {
                                hideState.CategoryHideLoop(groups, categoryListState, hideFocus, categoryFocus)
                            }
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = categoryListState,
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                seriesCategoryRows(
                                    groups,
                                    strings,
                                    isCompact,
                                    expandedPlaylist,
                                    hideState,
                                    headerFocus,
                                    menuFocus,
                                    lockedCategoryIds,
                                    hideFocus,
                                    categoryFocus,
                                    closedCategoryIds,
                                    context,
                                    selectedCategoryId,
                                    focusedCategoryId,
                                )
                            }
                        }
                    }
                    if (visibleSeries.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The unlock notice replaces the grid only when there is no query and
                            // the selected category is closed. Otherwise the empty text appears
                            // once the pager has stopped loading, so a load in progress shows a
                            // blank area.
                            if (query.value.isBlank() && closedCategoryIds.contains(selectedCategoryId.value)) {
                                LockedCategoryNotice(language, { requestCategoryUnlock(context, selectedCategoryId) })
                            } else {
                                if (!pager.loading) {
                                    Text(strings.empty, color = TextSecondary, fontSize = 14.sp)
                                }
                            }
                        }
                    } else {
                        // The merged-source check runs again only when the list size or its first
                        // id changes, not on every recomposition.
                        val mixed = remember(visibleSeries.size, visibleSeries.firstOrNull()?.seriesId) {
                            MergedVod.seriesMixed(visibleSeries.map { it.seriesId })
                        }
                        val posterColumns = SettingsStore.current.posterColumns
                        val colors = LivaColors
                        // A soft theme uses adaptive 260 dp cells. A positive column setting fixes
                        // the count, so 5 means five columns. Otherwise cells adapt at 116 dp.
                        val columns = if (colors.soft) {
                            GridCells.Adaptive(260.dp)
                        } else if (posterColumns > 0) {
                            GridCells.Fixed(posterColumns)
                        } else {
                            GridCells.Adaptive(116.dp)
                        }
                        val horizontalGap = if (colors.soft) 8.dp else 10.dp
                        val verticalGap = if (colors.soft) 4.dp else 10.dp
                        LazyVerticalGrid(
                            columns = columns,
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            verticalArrangement = Arrangement.spacedBy(verticalGap),
                            horizontalArrangement = Arrangement.spacedBy(horizontalGap),
                        ) {
                            seriesPosterItems(
                                visibleSeries,
                                favoriteIds,
                                mixed,
                                gridFocus,
                                language,
                                lastOpenedSeriesId,
                                selectedSeries,
                            )
                        }
                    }
                }
            }
        }
        if (showSort.value) {
            SortSheet(
                strings,
                sortMode.value,
                { mode ->
                    sortMode.value = mode
                    // The chosen mode is stored for next time. The sheet closes and focus is
                    // queued to return to the sort button.
                    SortMemory.set(context, "series", mode)
                    showSort.value = false
                    restoreSortFocus.value = true
                },
                {
                    showSort.value = false
                    restoreSortFocus.value = true
                },
            )
        }
        val series = selectedSeries.value
        // The detail sheet is drawn over the grid whenever a series is opened. Related series
        // exclude the one shown and repeat no id.
        if (series != null) {
            val isFavorite = favoriteIds.contains(series.seriesId)
            // Other series to suggest on the sheet: the current one left out, one card per id.
            val related = relatedPool.value
                .filter { it.seriesId != series.seriesId }
                .distinctBy { it.seriesId }
            SeriesDetailSheet(
                series,
                strings,
                language,
                baseUrl,
                username,
                password,
                isFavorite,
                related,
                { toggleSeriesFavorite(context, series, favoriteIds) },
                { selectedSeries.value = it },
                { episode: XtreamEpisode, resume: Boolean, episodes: List<XtreamEpisode> ->
                    playSeriesEpisode(
                        lockedCategoryIds,
                        series,
                        context,
                        historyVersion,
                        playing,
                        neighborsHint,
                        episode,
                        resume,
                        episodes,
                    )
                },
                { trailer -> openSeriesTrailer(context, language, trailer, trailerState) },
                {
                    // Stores the id for the refocus effect in SeriesScreen. It leaves the screen
                    // only when this sheet is the one opened at startup with autoFocus.
                    lastOpenedSeriesId.value = series.seriesId
                    selectedSeries.value = null
                    if (fromStartup && startupSeriesId == series.seriesId) onBack()
                },
            )
        }
    }
}

/**
 * Must match the literal SeriesScreen uses to load and save favorites. Otherwise toggles from the
 * sheet and from the player would write to different lists.
 */
private const val SERIES_FAVORITES_KEY = "livestream_series_favorites"

/**
 * Matches a bare season-episode code and captures the episode number without leading zeros. For
 * example, "S01E07", "s1 e5" and "S01xE05" give 7, 5 and 5.
 */
private val GENERIC_SEASON_EPISODE =
    Regex("^s\\s*\\d{1,3}\\s*[ .x_-]?\\s*e\\s*0*(\\d{1,4})$", RegexOption.IGNORE_CASE)

/**
 * A name that is only a number, up to four digits after leading zeros. For example, "005" gives 5.
 */
private val GENERIC_NUMBER_ONLY = Regex("^0*(\\d{1,4})$")

/** A single word then the number, e.g. "Episode 5", "Bölüm 05", "Ep. 7". */
private val GENERIC_WORD_FIRST = Regex("^\\p{L}+\\.?\\s*0*(\\d{1,4})$")

/** The number then a single word, e.g. "5. Bölüm", "7 odcinek". */
private val GENERIC_NUMBER_FIRST = Regex("^0*(\\d{1,4})\\.?\\s*\\p{L}+\\.?$")

/**
 * The same list instance that drives the UI is saved, so the saved order is the toggle order. A
 * new id goes to the end.
 */
private fun toggleSeriesFavorite(context: Context, series: XtreamSeries, favoriteIds: SnapshotStateList<Int>) {
    val seriesId = series.seriesId
    val contains = favoriteIds.contains(seriesId)
    if (contains) {
        favoriteIds.remove(seriesId)
    } else {
        favoriteIds.add(seriesId)
    }
    FavoritesStore.save(context, SERIES_FAVORITES_KEY, favoriteIds)
}

/**
 * Builds the stream URL for one episode. M3U and Stalker sources get their own links, and Xtream
 * accounts get the series path.
 */
fun buildEpisodeUrl(episode: XtreamEpisode, server: String, username: String, password: String): String {
    // A merged episode id points at an episode in another account. The function calls itself with
    // that real episode and that account's server and credentials, so the link targets the right
    // server.
    val merged = MergedVod.resolveEpisode(episode.episodeId)
    if (merged != null) {
        return buildEpisodeUrl(merged.real, merged.account.serverUrl, merged.account.username,
        merged.account.password)
    }
    val containerExtension = episode.containerExtension
    // Xtream path is /series/user/password/id.ext, and a blank extension defaults to mp4. M3U
    // lists and Stalker portals give their own episode links.
    return if (M3uSource.isM3u(server) || StalkerSource.isStalker(server)) M3uSource.episodeUrl(server, episode.episodeId)
    else "${normalizeServerUrl(server)}/series/${Uri.encode(username)}/" +
            "${Uri.encode(password)}/${Uri.encode(episode.episodeId)}." +
            (if (containerExtension.isBlank()) "mp4" else containerExtension)
}

/**
 * Strips the series name and episode code from a raw title. generic is the series name, and
 * fallback is the code.
 */
fun cleanEpisodeName(generic: String, fallback: String, title: String): String {
    var trimmed = title.trim()
    // When the code appears anywhere in the title, everything through its end is cut. For example,
    // "Show - S01E02 - Pilot" becomes " - Pilot", which the final trim turns into "Pilot".
    val index = trimmed.indexOf(fallback, ignoreCase = true)
    if (index >= 0) {
        trimmed = trimmed.substring(fallback.length + index)
    } else if (!generic.isBlank() && trimmed.startsWith(generic.trim(), ignoreCase = true)) {
        trimmed = trimmed.substring(generic.trim().length)
    }
    // Leftover separators are removed from the front: hyphen, en dash, em dash, middle dot, colon,
    // pipe and space.
    return trimmed.trim().trimStart('-', '\u2013', '\u2014', '\u00b7', ':', '|', ' ').trim()
}

fun episodeDisplayName(set: XtreamEpisode, context: String, language: AppLanguage): String {
    // The name with the code and the context string stripped. For example, "Show S01E03" with
    // context "Show" leaves an empty string.
    val sortedCategories = cleanEpisodeName(
        context,
        "S" + set.season.toString().padStart(2, '0') + "E" + set.episodeNumber.toString().padStart(2, '0'),
        set.title
    ).trim()
    // An empty name makes localizedEpisodeName return the localized label for the numeric episode
    // field.
    val label = localizedEpisodeName("", set.episodeNumber, language)

    // When cleaning removes everything and the raw title contains the context string, the label is
    // paired with that string. In the "Show S01E03" case this gives label, then " : ", then
    // "Show".
    if ((sortedCategories.length == 0 && !context.isBlank()) && set.title.contains(context.trim(), ignoreCase = true)) {
        return "$label : ${context.trim()}"
    } else {
        // A name that is only a generic label such as "Episode 5" shows just the localized label.
        // Any other leftover name is appended after " : ".
        return if (sortedCategories.length == 0 || genericEpisodeNumber(sortedCategories) != null) {
            label
        } else {
            "$label : $sortedCategories"
        }
    }
}

fun episodeShortLabel(set: XtreamEpisode, context: String = "", language: AppLanguage? = null): String {
    // For example, season 1, episode 2 gives "S01E02", padded to two digits. Three-digit numbers
    // are kept as they are.
    val code = "S${set.season.toString().padStart(2, '0')}E${set.episodeNumber.toString().padStart(2, '0')}"
    var name = cleanEpisodeName(context, code, set.title)
    // With a language, an empty or generic name becomes the localized episode label, so the result
    // always has a name part. Without a language, an empty name returns just the code.
    if (language != null) {
        name = localizedEpisodeName(name, set.episodeNumber, language)
    }

    return if (name.isBlank()) code else "$code · $name"
}

fun episodeTitle(video_title: XtreamSeries, set: XtreamEpisode, context: AppLanguage? = null): String {
    val code = "S${set.season.toString().padStart(2, '0')}E${
        set.episodeNumber.toString().padStart(2, '0')
    }"
    // The series name is the prefix that gets stripped, so the name does not repeat after the
    // title prefix.
    var name = cleanEpisodeName(
        video_title.name,
        code,
        set.title)
    if (context != null) {
        name = localizedEpisodeName(name, set.episodeNumber, context)
    }

    // For example, "Show · S01E02 · Pilot", or "Show · S01E02" when no name is left and no
    // language was given.
    return if (name.isBlank()) "${video_title.name} · $code" else "${video_title.name} · $code · $name"
}

// Returns the episode number when the name is only a generic label such as a bare number.
private fun genericEpisodeNumber(generic: String): Int? {
    // Patterns are tried in this order, and the first full match wins. Every pattern captures the
    // episode number in group 1, and a string matching none returns null.
    val match = listOf(GENERIC_WORD_FIRST, GENERIC_NUMBER_FIRST, GENERIC_SEASON_EPISODE, GENERIC_NUMBER_ONLY)
        .firstNotNullOfOrNull { it.matchEntire(generic) } ?: return null

    return match.groupValues[1].toIntOrNull()
}

fun localizedEpisodeName(name: String, number: Int, language: AppLanguage): String {
    val trimmed = name.trim()
    var episodeNumber = number
    if (trimmed.length != 0) {
        // A real name is returned unchanged. A generic one is replaced by the localized label
        // using the number written in the name, not the numeric field.
        val generic = genericEpisodeNumber(trimmed) ?: return trimmed
        episodeNumber = generic
    }
    // The number comes from the name when it was generic, otherwise from the number argument,
    // which is used only for an empty name.
    return tr(language, R.string.episode, episodeNumber)
}
