package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.M3uSource
import android.net.Uri
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.ViewAgenda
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
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.settings.rememberAccountSettings
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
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
import com.galvotia.player.ui.search.SearchCatalog
import com.galvotia.player.ui.theme.LivaColors
import java.text.Collator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Orders names while ignoring case and accents.
internal val nameOrder = Collator.getInstance().apply { strength = Collator.PRIMARY }

// Event handlers, list builders and state accessors used by the movies screen.

private fun openSortSheet(sortSheetOpen: MutableState<Boolean>) {
    setSortSheetOpen(sortSheetOpen, true)
}

private fun openSearch(searchOpen: MutableState<Boolean>) {
    setSearchOpen(searchOpen, true)
}

private fun toggleLiveNavMode(context: Context, current: Boolean) {
    LiveNavMode.select(context, !current)
}

private fun updateSearchQuery(searchQuery: MutableState<String>, query: String) {
    setSearchQuery(searchQuery, query)
}

// Placeholder text of the search field.
@Composable
private fun SearchPlaceholder(strings: VodStrings) {
    Text(strings.search, color = TextSecondary, fontSize = 13.sp)
}

// Close icon of the search field; the click handler is created once and kept.
@Composable
private fun SearchCloseIcon(searchOpen: MutableState<Boolean>, searchQuery: MutableState<String>) {
    // The remembered handler keeps the searchOpen and searchQuery holders captured on the first
    // pass.
    val onClose = remember { { closeSearch(searchOpen, searchQuery) } }
    Icon(Icons.Filled.Close, null, Modifier.clickable(onClick = onClose), tint = TextSecondary)
}

private fun closeSearch(searchOpen: MutableState<Boolean>, searchQuery: MutableState<String>) {
    setSearchOpen(searchOpen, false)
    // Closing also clears the query, so reopening the search starts from an empty field.
    setSearchQuery(searchQuery, "")
}

private fun onCommitSearch(state: MutableState<String>, value: String) {
    commitSearch(state, value)
}

private fun commitSearch(state: MutableState<String>, value: String) {
    state.value = value
}

private fun cancelCategoryHide(state: CategoryHideState) {
    state.cancel()
}

internal fun saveHiddenCategories(
    state: CategoryHideState,
    categories: List<ArrangedCategory>,
    context: Context,
    serverUrl: String,
    username: String,
    hidden: List<String>,
    section: CatalogSection = CatalogSection.MOVIES,
) {
    val ids = categories.map { it.id }
    // Focus is prepared from the hidden list and every arranged id before the new hidden set is
    // written to the section (movies unless given).
    state.prepareFocus(hidden, ids)
    AccountSettingsStore.updateSection(context, serverUrl, username, section) { settings ->
        withHiddenCategories(hidden, settings)
    }
}

private fun withHiddenCategories(hidden: List<String>, settings: SectionSettings): SectionSettings {
    return settings.withHidden(hidden)
}

private fun arrangedCategoryId(category: ArrangedCategory): String {
    return category.id
}

private fun moviePlaylistGroup(fallbackTitle: String, categoryName: String): PlaylistGroup? {
    // Only categories with a playlist group key become a group. The label falls back to
    // fallbackTitle when MergedVod gives no label.
    val key = PlaylistGroups.keyOf(categoryName)
    if (key != null) {
        return PlaylistGroup(
            key,
            MergedVod.movieCategoryLabel(categoryName) ?: fallbackTitle,
            MergedVod.movieCategoryColor(categoryName),
        )
    }
    return null
}

// Adds the grouped rows to the list, keeping only the first row for each key.
private fun LazyListScope.groupedRowItems(
    rows: List<GroupedRow<ArrangedCategory>>,
    strings: VodStrings,
    portrait: Boolean,
    selectionState: MutableState<String?>,
    hideState: CategoryHideState,
    onSelect: FocusRequester,
    onToggle: FocusRequester,
    hiddenIds: Set<String>,
    onOpen: FocusRequester,
    onFocus: FocusRequester,
    lockedIds: Set<String>,
    context: Context,
    focusState: MutableState<String>,
    scrollState: MutableState<Pair<String, Long>?>,
) {
    // distinctBy keeps the first row for each key, so every item passed to items() has its own
    // key. The full rows list is still handed to the item content alongside the de-duplicated one.
    val unique = rows.distinctBy { it.key }
    val rowKey: (GroupedRow<ArrangedCategory>) -> Any = ::groupedRowKey
    val rowType: (GroupedRow<ArrangedCategory>) -> Any? = { null }
    val content = GroupRowContent(
        unique, strings, portrait, selectionState, hideState, onSelect, onToggle, rows, hiddenIds,
        onOpen, onFocus, lockedIds, context, focusState, scrollState,
    )
    items(
        unique.size,
        { index: Int -> rowKey(unique[index]) },
        { index: Int -> rowType(unique[index]) },
    ) { index -> content(this, index) }
}

private fun groupedRowKey(row: GroupedRow<ArrangedCategory>): Any {
    return row.key
}

private fun askParentalUnlock(context: Context, categoryState: MutableState<String>) {
    // The locked category opens only from the callback passed to ParentalUi.ask, never directly.
    ParentalUi.ask { openLockedCategory(context, categoryState) }
}

private fun openLockedCategory(context: Context, categoryState: MutableState<String>) {
    CategoryLocks.open(context, "movie", categoryState.value)
}

private fun LazyGridScope.movieGridItems(
    streams: SnapshotStateList<XtreamVodStream>,
    favorites: SnapshotStateList<Int>,
    portrait: Boolean,
    onSelect: FocusRequester,
    language: AppLanguage,
    selectedState: MutableState<Int?>,
    detailState: MutableState<XtreamVodStream?>,
) {
    // Grid items are keyed by streamId, and no content type is given for any item.
    val streamKey: (XtreamVodStream) -> Any = ::movieStreamKey
    val streamType: (XtreamVodStream) -> Any? = { null }
    val content = PosterCellContent(streams, favorites, portrait, onSelect, language, selectedState, detailState)
    items(
        streams.size,
        { index: Int -> streamKey(streams[index]) },
        null,
        { index: Int -> streamType(streams[index]) },
    ) { index -> content(this, index) }
}

private fun movieStreamKey(stream: XtreamVodStream): Any {
    return stream.streamId
}

private fun applySortMode(
    context: Context,
    sortModeState: MutableState<SortMode>,
    sortSheetOpen: MutableState<Boolean>,
    sortApplied: MutableState<Boolean>,
    mode: SortMode,
) {
    // The mode goes into state and is saved under "movies" before the sheet closes. Dismissing
    // without choosing also marks the sort as applied.
    setSortMode(sortModeState, mode)
    SortMemory.set(context, "movies", mode)
    setSortSheetOpen(sortSheetOpen, false)
    setSortApplied(sortApplied, true)
}

private fun dismissSortSheet(sortSheetOpen: MutableState<Boolean>, sortApplied: MutableState<Boolean>) {
    setSortSheetOpen(sortSheetOpen, false)
    setSortApplied(sortApplied, true)
}

private fun toggleStreamFavorite(stream: XtreamVodStream, favorites: SnapshotStateList<Int>, context: Context) {
    toggleFavorite(favorites, context, stream.streamId)
}

private fun selectStream(selectedStream: MutableState<XtreamVodStream?>, stream: XtreamVodStream) {
    setSelectedStream(selectedStream, stream)
}

// Streams from categories in historyExcludedIds are played without being added to the history.
private fun playMovieShowingPlayer(
    historyExcludedIds: Set<String>,
    stream: XtreamVodStream,
    context: Context,
    clickCount: MutableState<Int>,
    playerVisible: MutableState<Boolean>,
    favorites: SnapshotStateList<XtreamVodStream>,
    categoryIds: Set<String>,
    originStateA: MutableState<VodRepo.Setup?>,
    originStateB: MutableState<String>,
    originStateC: MutableState<String>,
    originStateD: MutableState<SortMode>,
    origin: MutableState<Pair<List<XtreamVodStream>?, CatalogDb.Selection?>?>,
    lastOpened: MutableState<XtreamVodStream?>,
) {
    // Streams whose categoryId is in historyExcludedIds still play but are not written to
    // "galvotia_history_movies".
    if (!historyExcludedIds.contains(stream.categoryId)) {
        WatchHistory.add(context, "galvotia_history_movies", stream.streamId)
    }
    // Every play adds one to the click count. This variant differs from playMovieHidingPlayer only
    // in the visibility it sets.
    setClickCount(clickCount, getClickCount(clickCount) + 1)
    setPlayerVisible(playerVisible, true)
    // Origin is worked out from favorites, categoryIds and the four origin states at play time,
    // before lastOpened is updated.
    setOrigin(origin, originFor(favorites, categoryIds, originStateA, originStateB, originStateC, originStateD, stream))
    setLastOpened(lastOpened, stream)
}

private fun playMovieHidingPlayer(
    historyExcludedIds: Set<String>,
    stream: XtreamVodStream,
    context: Context,
    clickCount: MutableState<Int>,
    playerVisible: MutableState<Boolean>,
    favorites: SnapshotStateList<XtreamVodStream>,
    categoryIds: Set<String>,
    originStateA: MutableState<VodRepo.Setup?>,
    originStateB: MutableState<String>,
    originStateC: MutableState<String>,
    originStateD: MutableState<SortMode>,
    origin: MutableState<Pair<List<XtreamVodStream>?, CatalogDb.Selection?>?>,
    lastOpened: MutableState<XtreamVodStream?>,
) {
    if (!historyExcludedIds.contains(stream.categoryId)) {
        WatchHistory.add(context, "galvotia_history_movies", stream.streamId)
    }
    setClickCount(clickCount, getClickCount(clickCount) + 1)
    setPlayerVisible(playerVisible, false)
    setOrigin(origin, originFor(favorites, categoryIds, originStateA, originStateB, originStateC, originStateD, stream))
    setLastOpened(lastOpened, stream)
}

// Streams from categories in historyExcludedIds are played without being added to the history.
private fun playMovie(
    historyExcludedIds: Set<String>,
    stream: XtreamVodStream,
    context: Context,
    historyVersion: MutableIntState,
    playFromStart: MutableState<Boolean>,
    fromStart: Boolean,
    playingMovie: MutableState<XtreamVodStream?>,
) {
    // Streams whose categoryId is in historyExcludedIds still play but are not written to
    // "galvotia_history_movies".
    if (!historyExcludedIds.contains(stream.categoryId)) {
        WatchHistory.add(context, "galvotia_history_movies", stream.streamId)
    }
    // Every play bumps the history version, so RECENT is read again.
    historyVersion.intValue++
    playFromStart.value = fromStart
    playingMovie.value = stream
}

private fun openTrailer(context: Context, language: AppLanguage, trailerState: MutableState<String?>, trailerUrl: String) {
    // When LivaCloud does not allow "trailers", the trailer state is left unchanged.
    if (LivaCloud.allowed(context, language, "trailers")) {
        trailerState.value = trailerUrl
    }
}

// A second click on the movie whose details are already open runs onSameSelected.
private fun onMovieClick(
    confirmSame: Boolean,
    stream: XtreamVodStream,
    detailId: Int?,
    onSameSelected: () -> Unit,
    detailStreamIdState: MutableState<Int?>,
    selectedStreamState: MutableState<XtreamVodStream?>,
) {
    // Without confirmSame, every click opens details and clears the selected stream.
    if (confirmSame) {
        val streamId = stream.streamId
        // A null detailId never matches, so the first click always opens details rather than
        // running onSameSelected.
        if (detailId != null && streamId == detailId) {
            onSameSelected()
        } else {
            setDetailStreamId(detailStreamIdState, stream.streamId)
            setSelectedStream(selectedStreamState, null)
        }
    } else {
        setDetailStreamId(detailStreamIdState, stream.streamId)
        setSelectedStream(selectedStreamState, null)
    }
}

private fun getClickCount(state: MutableState<Int>): Int = state.value

private fun setClickCount(state: MutableState<Int>, count: Int) {
    state.value = count
}

private fun setPlayerVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

private fun setOrigin(
    state: MutableState<Pair<List<XtreamVodStream>?, CatalogDb.Selection?>?>,
    origin: Pair<List<XtreamVodStream>?, CatalogDb.Selection?>?,
) {
    state.value = origin
}

private fun setLastOpened(state: MutableState<XtreamVodStream?>, stream: XtreamVodStream?) {
    state.value = stream
}

private fun setDetailStreamId(state: MutableState<Int?>, id: Int?) {
    state.value = id
}

internal fun getSortMode(state: MutableState<SortMode>): SortMode {
    return state.value
}

private fun setSortMode(state: MutableState<SortMode>, mode: SortMode) {
    state.value = mode
}

private fun getSearchQuery(state: MutableState<String>): String {
    return state.value
}

private fun setSearchQuery(state: MutableState<String>, query: String) {
    state.value = query
}

private fun isSortSheetOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSortSheetOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

private fun setSortApplied(state: MutableState<Boolean>, applied: Boolean) {
    state.value = applied
}

private fun doNothing() {
}

private fun isSortApplied(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun getSearchText(state: MutableState<String>): String = state.value

internal fun setSearchText(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun getCategoryName(state: MutableState<String>): String = state.value

internal fun isSortOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setSortOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun isFilterOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setFilterOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun clearSelection(state: MutableState<XtreamVodStream?>, stream: XtreamVodStream?) {
    state.value = stream
}

internal fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun selectedStreamOf(state: MutableState<XtreamVodStream?>): XtreamVodStream? = state.value

internal fun setSelectedStream(state: MutableState<XtreamVodStream?>, stream: XtreamVodStream?) {
    state.value = stream
}

internal fun pendingStreamOf(state: MutableState<XtreamVodStream?>): XtreamVodStream? = state.value

internal fun setPendingStream(state: MutableState<XtreamVodStream?>, stream: XtreamVodStream?) {
    state.value = stream
}

internal fun isSearchOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setSearchOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun searchTextOf(state: MutableState<String?>): String? = state.value

internal fun setSearchTextValue(state: MutableState<String?>, text: String?) {
    state.value = text
}

internal fun pageIndexOf(state: MutableState<Int>): Int = state.value

internal fun setPageIndex(state: MutableState<Int>, index: Int) {
    state.value = index
}

internal fun isCategoryOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setCategoryOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun eventOf(state: MutableState<Pair<*, *>?>): Pair<*, *>? = state.value

internal fun setEvent(state: MutableState<Pair<*, *>?>, pair: Pair<*, *>?) {
    state.value = pair
}

internal fun setupOf(state: MutableState<VodRepo.Setup?>): VodRepo.Setup? = state.value

internal fun streamIdOfStream(stream: XtreamVodStream): Int = stream.streamId

internal fun eventState(state: MutableState<Pair<*, *>?>): Pair<*, *>? = state.value

internal fun setEventState(state: MutableState<Pair<*, *>?>, pair: Pair<*, *>?) {
    state.value = pair
}

internal fun setSetup(state: MutableState<VodRepo.Setup?>, setup: VodRepo.Setup?) {
    state.value = setup
}

internal fun moviesListOf(state: MutableState<List<XtreamVodStream>?>): List<XtreamVodStream>? = state.value

internal fun setMoviesList(state: MutableState<List<XtreamVodStream>?>, list: List<XtreamVodStream>?) {
    state.value = list
}

internal fun selectedIdOf(state: MutableState<Int?>): Int? = state.value

internal fun setSelectedId(state: MutableState<Int?>, id: Int?) {
    state.value = id
}

// Back press: closes the innermost open layer first, otherwise leaves the screen.
internal fun onBackAction(
    directLaunch: Boolean,
    directStreamId: Int?,
    onExit: () -> Unit,
    searchTextValueState: MutableState<String?>,
    pendingStreamState: MutableState<XtreamVodStream?>,
    selectedStreamState: MutableState<XtreamVodStream?>,
    selectedIdState: MutableState<Int?>,
    sortOpenState: MutableState<Boolean>,
    flagState: MutableState<Boolean>,
    filterOpenState: MutableState<Boolean>,
    searchTextState: MutableState<String>,
) {
    // Each press closes one layer, in this order: search text, pending stream, selected stream,
    // sort sheet, filter, and only then exits.
    if (searchTextOf(searchTextValueState) != null) {
        setSearchTextValue(searchTextValueState, null)
    } else {
        if (pendingStreamOf(pendingStreamState) != null) {
            setPendingStream(pendingStreamState, null)
        } else if (!(selectedStreamOf(selectedStreamState) != null && directLaunch && (selectedStreamOf(selectedStreamState)?.streamId == directStreamId))) {
            if (selectedStreamOf(selectedStreamState) != null) {
                // The closed stream's id is kept in selectedIdState before the stream is cleared.
                setSelectedId(selectedIdState, selectedStreamOf(selectedStreamState)?.streamId)
                setSelectedStream(selectedStreamState, null)
            } else {
                if (isSortOpen(sortOpenState)) {
                    setSortOpen(sortOpenState, false)
                    // The flag is set to true only on this path, when the sort sheet is closed by
                    // back.
                    setFlag(flagState, true)
                } else {
                    if (isFilterOpen(filterOpenState)) {
                        setFilterOpen(filterOpenState, false)
                        // Closing the filter also resets the search text to empty.
                        setSearchText(searchTextState, "")
                    } else {
                        onExit.invoke()
                    }
                }
            }
        } else {
            onExit.invoke()
        }
    }
}

internal fun clearSearchText(state: MutableState<String?>) {
    setSearchTextValue(state, null)
}

internal fun detailOfState(state: State<XtreamVodDetail?>): XtreamVodDetail? = state.value

// Chooses where neighbouring movies come from: the list on screen, the current
// category selection, or the stream's own category.
internal fun originFor(
    movies: SnapshotStateList<XtreamVodStream>,
    excludedCategoryIds: Set<String>,
    setupState: MutableState<VodRepo.Setup?>,
    searchTextState: MutableState<String>,
    categoryState: MutableState<String>,
    sortModeState: MutableState<SortMode>,
    stream: XtreamVodStream,
): Pair<List<XtreamVodStream>?, CatalogDb.Selection?>? {
    // Nothing can be resolved until a setup is loaded; callers get null.
    val setup = setupOf(setupState) ?: return null
    val found = movies.any { it.streamId == stream.streamId }
    // A stream shown under a search, RECENT or FAVORITES keeps the on-screen list as its
    // neighbours, copied at this moment. Later list changes do not affect it.
    if (found && (!getSearchText(searchTextState).isBlank() || getCategoryName(categoryState) == "RECENT" ||
            getCategoryName(categoryState) == "FAVORITES")
    ) {
        val visible = movies.toList()
        return Pair(visible, null)
    }
    if (found) {
        // A stream found in an ordinary category uses a catalog selection with the current
        // category, exclusions and sort mode.
        val selection = VodRepo.selection(setup, getCategoryName(categoryState), excludedCategoryIds, getSortMode(sortModeState))
        return Pair(null, selection)
    }
    // A stream not on screen falls back to its own category with no exclusions and default sort.
    // Each result has exactly one of list or selection set.
    val selection = VodRepo.selection(setup, stream.categoryId, emptySet(), SortMode.DEFAULT)
    return Pair(null, selection)
}

internal fun playNeighbor(
    excludedCategoryIds: Set<String>,
    context: Context,
    pageIndexState: MutableState<Int>,
    searchOpenState: MutableState<Boolean>,
    selectedStreamState: MutableState<XtreamVodStream?>,
    pendingStreamState: MutableState<XtreamVodStream?>,
    stream: XtreamVodStream,
) {
    // Streams in excluded categories are played but never written to watch history.
    if (!excludedCategoryIds.contains(stream.categoryId)) {
        WatchHistory.add(context, "galvotia_history_movies", stream.streamId)
    }
    // The page index grows by one on every neighbour played.
    setPageIndex(pageIndexState, pageIndexOf(pageIndexState) + 1)
    setSearchOpen(searchOpenState, false)
    // Selected and pending are both set to the same stream; back clears pending first and then
    // selected.
    setSelectedStream(selectedStreamState, stream)
    setPendingStream(pendingStreamState, stream)
}

internal fun toggleFavorite(favorites: SnapshotStateList<Int>, context: Context, streamId: Int) {
    // The id is toggled in place, so a second call with the same id restores the previous state.
    // The whole list is saved after every toggle.
    if (favorites.contains(streamId)) favorites.remove(streamId) else favorites.add(streamId)
    FavoritesStore.save(context, "livestream_vod_favorites", favorites)
}

@Composable
fun SortSheet(strings: VodStrings, mode: SortMode, onSelect: (SortMode) -> Unit, onDismiss: () -> Unit) {
    // Back closes only the sheet here, so onBackAction is not reached while the sheet is open.
    BackHandler {
        onDismiss.invoke()
    }
    Box(
        Modifier.fillMaxSize().background(LivaColors.scrimSoft).pointerInput(Unit) {
            detectTapGestures { onDismiss.invoke() }
        },
        contentAlignment = Alignment.CenterEnd,
    ) {
        Surface(
            modifier = Modifier.width(320.dp),
            shape = RoundedCornerShape(16.dp),
            color = LivaColors.scrim,
        ) {
            SortSheetContent(strings, mode, onSelect)
        }
    }
}

@Composable
private fun SortSheetContent(
    strings: VodStrings,
    mode: SortMode,
    onSelect: (SortMode) -> Unit,
) {
    Column(Modifier.padding(14.dp)) {
        val focusRequester = remember { FocusRequester() }
        // The effect runs once per entry into composition, giving focus to the first option
        // (DEFAULT) regardless of the current mode.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
        Text(
            text = strings.sort,
            modifier = Modifier.padding(bottom = 10.dp),
            color = NeonOrange,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
        listOf(
            Pair(SortMode.DEFAULT, strings.sortDefault),
            Pair(SortMode.ADDED, strings.sortAdded),
            Pair(SortMode.RATING, strings.sortRating),
            Pair(SortMode.NAME, "A → Z"),
        ).forEachIndexed { index, (sortMode, label) ->
            CatalogCategoryItem(
                title = label,
                selected = mode == sortMode,
                onFocus = {},
                onClick = { onSelect.invoke(sortMode) },
                focusRequester = if (index == 0) focusRequester else null,
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}

// Movie detail sheet: backdrop, back button, poster, title, rating, meta chips,
// action buttons, plot, cast and similar titles.
@Composable
private fun MovieDetailSheet(
    movie: XtreamVodStream, lang: AppLanguage, vs: VodStrings, serverUrl: String, username: String, password: String,
    isFav: Boolean, similar: List<XtreamVodStream>, onToggleFav: () -> Unit, onSimilarClick: (XtreamVodStream) -> Unit,
    onPlay: () -> Unit, onResume: () -> Unit, onWatchTrailer: (String) -> Unit, onBack: () -> Unit,
) {
    val compact = isCompactDevice()
    val ctx = androidx.compose.ui.platform.LocalContext.current
    // Kaydedilmiş izleme konumu; a position saved when the player closes bumps WatchMarks.version.
    val pos = remember(movie.streamId, WatchMarks.version) { PlaybackPositions.get(ctx, PlaybackPositions.movieKey(movie.streamId)) }
    val firstAction = remember { FocusRequester() }
    // Focus is requested 160 ms after the title changes so the action row has time to compose and
    // attach firstAction. runCatching keeps a not-yet-attached requester from crashing the sheet.
    // The effect reruns whenever a similar title is opened.
    LaunchedEffect(movie.streamId) {
        delay(160)
        runCatching { firstAction.requestFocus() }
    }
    // The detail and the expanded state are keyed by streamId. Opening a similar title therefore
    // clears both instead of briefly showing the previous movie's plot.
    var detail by remember(movie.streamId) { mutableStateOf<XtreamVodDetail?>(null) }
    var plotExpanded by remember(movie.streamId) { mutableStateOf(false) }
    LaunchedEffect(movie.streamId) {
        // detail stays null until this load finishes. Until then every field below falls back to
        // the list item or is hidden.
        detail = com.galvotia.player.ui.vod.MergedVod.movieDetail(movie.streamId, XtreamApi(serverUrl, username, password))
    }
    // A blank detail cover counts as missing. The backdrop falls back to the cover, and the cover
    // falls back to the list icon.
    val cover = detail?.cover?.takeIf { it.isNotBlank() } ?: movie.icon
    val backdrop = detail?.backdrop?.takeIf { it.isNotBlank() } ?: cover
    Box(Modifier.fillMaxSize().background(Background)) {
        // In soft mode both the backdrop image and the scrim are skipped. The highResPosters
        // setting picks 720 or 480 for this image.
        if (!LivaColors.soft) RemoteImage(backdrop, null, Modifier.fillMaxSize(), if (SettingsStore.current.performanceProfile.highResPosters) 720 else 480, ContentScale.Crop)
        // Ortak okunabilirlik scrim'i — metin hep yarı şeffaf zeminin üzerinde.
        if (!LivaColors.soft) Box(Modifier.fillMaxSize().background(
            Brush.verticalGradient(if (LivaColors.light)
                listOf(LivaColors.scrim, LivaColors.scrim, LivaColors.scrimStrong)
            else listOf(LivaColors.scrimSoft, LivaColors.scrim, LivaColors.scrimStrong))))
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = if (compact) 14.dp else 26.dp, vertical = if (compact) 8.dp else 20.dp)) {
            Row(Modifier.fillMaxWidth().padding(bottom = if (compact) 6.dp else 16.dp), verticalAlignment = CenterVertically) {
                val backFocus = remember { FocusRequester() }
                Box(Modifier.leftToNavRail(focusRequester = backFocus)) {
                    HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, backFocus, onClick = onBack)
                }
            }
            Row(Modifier.fillMaxWidth()) {
                val mark = WatchMarks.movie(movie.streamId)
                Box {
                    RemoteImage(cover, movie.name,
                        Modifier.width(if (compact) 92.dp else 150.dp).aspectRatio(2f / 3f).clip(PosterShape).background(SurfaceLight),
                        if (SettingsStore.current.performanceProfile.highResPosters) 480 else 320,
                        placeholder = { Icon(Icons.Filled.Movie, null) })
                    WatchRibbon(mark, lang, PosterShape)
                }
                Spacer(Modifier.width(if (compact) 12.dp else 18.dp))
                Column(Modifier.weight(1f)) {
                    Text(movie.name, color = LivaColors.textPrimary, fontSize = if (compact) 17.sp else 22.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    com.galvotia.player.ui.live.SourceBadgeText(com.galvotia.player.ui.vod.MergedVod.movieLabel(movie.streamId), modifier = Modifier.padding(top = 4.dp))
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = CenterVertically) {
                        (realText(detail?.rating) ?: movie.rating.ifBlank { null })?.let { rating ->
                            Box(Modifier.clip(RoundedCornerShape(4.dp)).background(Color(0xFFF5C518)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                                Text("IMDb", color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            }
                            Row(verticalAlignment = CenterVertically) {
                                Icon(Icons.Filled.Star, null, Modifier.size(14.dp), tint = LivaColors.textPrimary)
                                Spacer(Modifier.width(3.dp))
                                Text("$rating/10", color = LivaColors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                        // The year appears only after detail loads, so "no data" does not flash
                        // while loading. The first four characters are used, so "2019-05-01" shows
                        // as "2019".
                        if (detail != null) Text(realText(detail?.releaseDate)?.take(4) ?: tr(lang, R.string.no_data), color = LivaColors.textPrimary, fontSize = 12.sp)
                        // Zero or negative durations are hidden. Seconds are converted with
                        // integer division, so 5430 shows as 90 minutes.
                        detail?.durationSeconds?.takeIf { it > 0 }?.let { m -> Text("${m / 60} ${vs.minutes}", color = LivaColors.textPrimary, fontSize = 12.sp) }
                    }
                    Spacer(Modifier.height(if (compact) 5.dp else 9.dp))
                    (realText(detail?.genre))?.let { g ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Genres are split on both commas and slashes, then trimmed, and at
                            // most three are shown. For example, "Drama, Action/Thriller, Crime"
                            // becomes Drama, Action and Thriller.
                            g.split(",", "/").map { it.trim() }.filter { realText(it) != null }.take(3).forEach { MetaChip(it) }
                        }
                        Spacer(Modifier.height(if (compact) 7.dp else 14.dp))
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = CenterVertically) {
                        // firstAction is attached to exactly one button. It goes on Resume when a
                        // saved position exists and on Play otherwise, so the initial focus always
                        // lands on the first visible action. The position is read once per
                        // streamId and is not refreshed while the same title stays open.
                        if (pos > 0L) Box(Modifier.leftToNavRail(focusRequester = firstAction)) {
                            CatalogActionButton("${vs.resume} · ${com.galvotia.player.ui.vod.formatTime(pos)}", Icons.Filled.PlayArrow, focusRequester = firstAction, onClick = onResume)
                        }
                        Box(Modifier.leftToNavRail(pos <= 0L, firstAction)) {
                            // With a saved position, Play starts over, so it shows the Replay icon
                            // and gives up the focus requester to Resume.
                            CatalogActionButton(vs.play, if (pos > 0L) Icons.Filled.Replay else Icons.Filled.PlayArrow, focusRequester = if (pos > 0L) null else firstAction, onClick = onPlay)
                        }
                        // Bu film için YouTube fragmanı varsa izlenir.
                        val trailerUrl = com.galvotia.player.ui.vod.youtubeEmbedUrl(detail?.youtubeTrailer.orEmpty())
                        // The trailer button appears only when youtubeEmbedUrl returns a URL for
                        // this movie's trailer field.
                        if (trailerUrl != null) CatalogActionButton(vs.trailer, Icons.Filled.Movie, onClick = { onWatchTrailer(trailerUrl) })
                        // Favori butonu (metinsiz).
                        CatalogActionButton("", if (isFav) Icons.Filled.Star else Icons.Filled.StarBorder, onClick = onToggleFav)
                    }
                    Spacer(Modifier.height(if (compact) 6.dp else 14.dp))
                    val plot = realText(detail?.plot).orEmpty()
                    // The "no data" text waits for detail to load so an empty plot is not reported
                    // while the request is still running.
                    if (plot.isBlank() && detail != null) Text(tr(lang, R.string.no_data), color = LivaColors.textSecondary, fontSize = if(compact) 11.sp else 13.sp, modifier = Modifier.padding(6.dp))
                    if (plot.isNotBlank()) {
                        // Odaklanınca marka-rengi çerçeve; tıklanınca metin açılır/kapanır.
                        var plotFocused by remember { mutableStateOf(false) }
                        Box(Modifier.clip(RoundedCornerShape(8.dp)).border(
                                width = if (plotFocused) 2.dp else 0.dp,
                                color = if (plotFocused) NeonOrangeLight else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            ).onFocusChanged { plotFocused = it.isFocused }.catalogClickable { plotExpanded = !plotExpanded }.padding(6.dp)) {
                            // Collapsed, the plot is cut to 2 lines on compact devices and 3
                            // otherwise. Expanded, it has no line limit.
                            Text(plot, color = if (plotFocused) NeonOrangeLight else LivaColors.textSecondary, fontSize = if(compact) 11.sp else 13.sp, maxLines = if (plotExpanded) Int.MAX_VALUE else if (compact) 2 else 3, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            val castStr = realText(detail?.cast).orEmpty()
            // The cast string is split on commas and trimmed, and empty entries are dropped. At
            // most ten names are passed to the row.
            val castList = castStr.split(",").map{it.trim()}.filter{ realText(it) != null }.filter{it.isNotBlank()}
            if (castList.isNotEmpty()) { Spacer(Modifier.height(if(compact) 12.dp else 22.dp)); DetailSectionTitle(vs.cast, compact); CastRow(castList.take(10), compact) }
            // The similar section, including its title and bottom spacer, is left out entirely
            // when the list is empty.
            if (similar.isNotEmpty()) {
                Spacer(Modifier.height(if(compact) 12.dp else 22.dp))
                DetailSectionTitle(vs.similar, compact)
                SimilarPosterRow(similar, { movieKey(it).toString() }, { movieIcon(it) }, { movieName(it) }, compact, { movieMark(it) }, lang, onSimilarClick)
                Spacer(Modifier.height(26.dp))
            }
        }
    }
}

// Remembered detail of the movie shown in the sheet.
private fun movieDetail(state: MutableState<XtreamVodDetail?>): XtreamVodDetail? = state.value

/**
 * Passing null clears the remembered detail.
 */
private fun setMovieDetail(state: MutableState<XtreamVodDetail?>, detail: XtreamVodDetail?) {
    state.value = detail
}

// Remembered expanded flag of the sheet, flipped on click.
private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value

private fun setExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

private fun toggleExpanded(state: MutableState<Boolean>) {
    setExpanded(state, !isExpanded(state))
}

private fun forwardText(onText: (String) -> Unit, text: String) {
    onText(text)
}

// Remembered focus flag of the input field, updated from its focus events.
private fun isFieldFocused(state: MutableState<Boolean>): Boolean = state.value

private fun setFieldFocused(state: MutableState<Boolean>, focused: Boolean) {
    state.value = focused
}

private fun onFieldFocusChanged(state: MutableState<Boolean>, focusState: FocusState) {
    setFieldFocused(state, focusState.isFocused)
}

/**
 * The key is the stream id alone, so streams sharing an id share a key.
 */
private fun movieKey(stream: XtreamVodStream): Any = stream.streamId

private fun movieName(stream: XtreamVodStream): String = stream.name

private fun movieIcon(stream: XtreamVodStream): String = stream.icon

@Composable
private fun movieMark(stream: XtreamVodStream): WatchMark = WatchMarks.movie(stream.streamId)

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
            reconcileMoviesSection(context, serverUrl, username, refs)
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

    val focusedCategory = remember { mutableStateOf<Pair<String, Long>?>(null) }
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
            val data = runCatching { SearchCatalog.load(context, serverUrl, username, password) }.getOrNull()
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
                pager.start(null, Int.MAX_VALUE) { _, _ -> visible }
                return@LaunchedEffect
            }
        }
        if (categoryId in closedIds) {
            pager.start(null, Int.MAX_VALUE) { _, _ -> emptyList() }
        } else if (categoryId != "RECENT" && categoryId != "FAVORITES") {
            val selection = VodRepo.selection(current, categoryId, visibleServerIds, sortMode.value)
            // No search catalogue is available, so the whole category is loaded and filtered by
            // name instead.
            if (text.isNotEmpty()) {
                pager.start(null, Int.MAX_VALUE) { _, _ ->
                    VodRepo.moviePage(context, current, selection, 0, Int.MAX_VALUE)
                        .filter { it.name.contains(text, ignoreCase = true) }
                }
            } else {
                // Categories are paged 120 at a time. A cached first page under the selection's
                // key paints before the network page arrives.
                pager.start(
                    { VodRepo.movieCount(context, selection) },
                    VodRepo.FIRST_PAGE,
                    VodRepo.movieCacheKey(selection),
                ) { offset, limit -> VodRepo.moviePage(context, current, selection, offset, limit) }
            }
        } else {
            val ids = if (categoryId == "RECENT") historyIds else favorites.toList()
            val order = sortMode.value
            pager.start(null, Int.MAX_VALUE) { _, _ ->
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
        prefetchOnScroll(posterGridState, pager)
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
                if (fromExternal && initialMovieId != null && openedMovie.value?.streamId == initialMovieId) onBack() else openedMovie.value = null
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
        val resumeKey = PlaybackPositions.movieKey(playing.streamId)
        val title = playing.name
        val url = buildMovieUrl(playing, serverUrl, username, password)
        // The internal player resumes only when both playFromStart is off and the resume setting
        // is on. Otherwise it starts at 0.
        val startPosition = if (!playFromStart.value && appSettings.resumePlayback) PlaybackPositions.get(context, resumeKey) else 0L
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
        LaunchOverlay(language, kind = LaunchKind.MOVIES, delayMs = 600L)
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

fun buildMovieUrl(stream: XtreamVodStream, server: String, username: String, password: String): String {
    // A merged movie is built from its real stream with that account's server and credentials.
    val merged = MergedVod.resolveMovie(stream.streamId)
    if (merged != null) {
        return buildMovieUrl(merged.real, merged.account.serverUrl, merged.account.username, merged.account.password)
    }
    val containerExtension = stream.containerExtension
    // Xtream path is /movie/user/password/id.ext, and a blank extension defaults to mp4. M3U lists
    // and Stalker portals give their own movie links.
    return if (M3uSource.isM3u(server) || StalkerSource.isStalker(server)) M3uSource.movieUrl(server, stream.streamId)
    else "${normalizeServerUrl(server)}/movie/${Uri.encode(username)}/" +
            "${Uri.encode(password)}/${stream.streamId}." +
            (if (containerExtension.isBlank()) "mp4" else containerExtension)
}

// This part holds the small state accessors and click helpers of the movies screen file.

private fun emptyAction() = Unit

internal fun MutableState<String>.readText(): String = value
internal fun MutableState<String>.writeText(v: String) { value = v }

private fun MutableState<Boolean>.readToggle(): Boolean = value
private fun MutableState<Boolean>.setToggle(v: Boolean) { value = v }

// ---------- Click shims ----------

private fun closeDetails(selected: MutableState<XtreamVodStream?>) {
    clearSelection(selected, null)
}

// Clears the selected movie before running the given action.
private fun closeThenInvoke(action: () -> Unit, selected: MutableState<XtreamVodStream?>) {
    // The selection is cleared first, so the action never sees the previous movie as selected.
    clearSelection(selected, null)
    action.invoke()
}

private fun onPlayNeighbor(
    stream: XtreamVodStream, set: Set<String>, context: Context,
    ow: MutableState<Int>, ow2: MutableState<Boolean>, ow3: MutableState<XtreamVodStream?>, ow4: MutableState<XtreamVodStream?>
) {
    // The stream moves from first to last position to match the target's parameter order.
    playNeighbor(set, context, ow, ow2, ow3, ow4, stream)
}

private fun onPlayOtherNeighbor(
    stream: XtreamVodStream, set: Set<String>, context: Context,
    ow: MutableState<Int>, ow2: MutableState<Boolean>, ow3: MutableState<XtreamVodStream?>, ow4: MutableState<XtreamVodStream?>
) {
    playNeighbor(set, context, ow, ow2, ow3, ow4, stream)
}

private fun onToggleFavorite(stream: XtreamVodStream, mv: SnapshotStateList<Int>, context: Context) {
    // Only the stream's id is passed on, not the stream object.
    toggleFavorite(mv, context, stream.streamId)
}

/**
 * Body of the movies screen: the header row, the optional search field, the category list or
 * arrow selector, the poster grid, and the sort and detail sheets on top.
 */
@Composable
private fun MoviesCatalogContent(
    strings: VodStrings,
    context: Context,
    language: AppLanguage,
    baseUrl: String,
    username: String,
    password: String,
    favoriteIds: SnapshotStateList<Int>,
    hiddenCategoryIds: Set<String>,
    setup: MutableState<VodRepo.Setup?>,
    movies: SnapshotStateList<XtreamVodStream>,
    visibleServerIds: Set<String>,
    returnOnClose: Boolean,
    initialStreamId: Int?,
    onBack: () -> Unit,
    arrowCategoryMode: Boolean,
    categories: List<ArrangedCategory>,
    pager: CatalogPager<XtreamVodStream>,
    compact: Boolean,
    tv: Boolean,
    backFocus: FocusRequester,
    sortFocus: FocusRequester,
    onOpenSettings: () -> Unit,
    searchVisible: MutableState<Boolean>,
    sortSheetVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    loading: MutableState<Boolean>,
    selectedCategoryId: MutableState<String>,
    narrow: Boolean,
    gridState: LazyGridState,
    categoryListState: LazyListState,
    lockedCategoryIds: Set<String>,
    categoryListFocus: FocusRequester,
    lastCategoryFocus: MutableState<Pair<String, Long>?>,
    gridFocus: FocusRequester,
    focusedStreamId: MutableState<Int?>,
    selectedStream: MutableState<XtreamVodStream?>,
    sortMode: MutableState<SortMode>,
    restoreSortFocus: MutableState<Boolean>,
    relatedMovies: MutableState<List<XtreamVodStream>>,
    historyVersion: MutableIntState,
    playFromStart: MutableState<Boolean>,
    neighborList: MutableState<Pair<String, List<XtreamVodStream>>?>,
    playingMovie: MutableState<XtreamVodStream?>,
    trailerUrl: MutableState<String?>,
) {
    // Insets are applied to the outer Box rather than the Column, so the sort and detail sheets
    // drawn on top share the same safe area as the header and grid.
    Box(modifier = Modifier.fillMaxSize().then(stableInsets())) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().height(46.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HeaderIconButton(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = null,
                    focusRequester = backFocus,
                    onClick = onBack,
                )
                Spacer(Modifier.width(14.dp))
                Icon(
                    Icons.Filled.Movie,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = NeonOrange,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    strings.title,
                    color = TextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "${pager.total} ${strings.movies}",
                    modifier = Modifier.weight(1f),
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // On a compact screen that is not a TV, the playlist picker and private-mode buttons
                // sit before Sort and a Settings button is added after the view toggle. Every other
                // layout puts only the playlist picker at the end. The four checks use the same
                // condition so exactly one arrangement applies.
                if (compact && !tv) {
                    PlaylistPickerButton(language)
                    Spacer(Modifier.width(9.dp))
                }
                if (compact && !tv) {
                    PrivateModeButton(language, endPadding = 9.dp)
                }
                HeaderIconButton(
                    icon = Icons.AutoMirrored.Filled.Sort,
                    contentDescription = strings.sort,
                    focusRequester = sortFocus,
                    onClick = { sortSheetVisible.value = true },
                )
                Spacer(Modifier.width(9.dp))
                HeaderIconButton(
                    icon = Icons.Filled.Search,
                    contentDescription = strings.search,
                    onClick = { searchVisible.value = true },
                )
                Spacer(Modifier.width(9.dp))
                // The icon shows the current mode. The click only persists the flipped value, so
                // the layout changes only after the caller recomposes this body with the new
                // arrowCategoryMode.
                HeaderIconButton(
                    icon = if (arrowCategoryMode) Icons.AutoMirrored.Filled.ViewList else Icons.Filled.ViewAgenda,
                    contentDescription = null,
                    onClick = { toggleLiveNavMode(context, arrowCategoryMode) },
                )
                if (compact && !tv) {
                    Spacer(Modifier.width(9.dp))
                    HeaderIconButton(
                        icon = Icons.Filled.Settings,
                        contentDescription = strings.settings,
                        onClick = onOpenSettings,
                    )
                }
                if (!(compact && !tv)) {
                    Spacer(Modifier.width(9.dp))
                    PlaylistPickerButton(language)
                }
            }
            if (searchVisible.value) {
                Spacer(Modifier.height(8.dp))
                // This requester is remembered inside the if block, so closing the search drops it
                // and reopening creates a new one.
                val searchFocus = remember { FocusRequester() }
                val keyboard = LocalSoftwareKeyboardController.current
                // A Unit key runs this each time the search field enters composition, not on every
                // recomposition. The keyboard controller can be null, in which case only focus
                // moves.
                LaunchedEffect(Unit) { SearchFocusRequest(keyboard, searchFocus)() }
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(searchFocus),
                    placeholder = { SearchPlaceholder(strings) },
                    // Closing the search always clears the query too, so a hidden search
                    // field never leaves the list filtered.
                    trailingIcon = { SearchCloseIcon(searchVisible, searchQuery) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        cursorColor = NeonOrange,
                        focusedBorderColor = NeonOrange,
                        unfocusedBorderColor = BorderDark,
                    ),
                )
            }
            Spacer(Modifier.height(7.dp))
            // While loading, the spinner replaces the arrow selector, the category column and the
            // grid together.
            if (loading.value) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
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
                if (arrowCategoryMode) {
                    CatalogArrowSelector(
                        categories.map { it.id to it.displayName },
                        selectedCategoryId.value,
                        pager.total,
                        compact,
                        tv,
                        { selectedCategoryId.value = it },
                        Modifier,
                        { MergedVod.movieCategoryColor(it) },
                    )
                    Spacer(Modifier.height(if (compact) 6.dp else 10.dp))
                }
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(if (compact) 6.dp else 12.dp),
                ) {
                    if (!arrowCategoryMode) {
                        Column(
                            modifier = Modifier
                                .width(if (narrow) 176.dp else if (tv) 224.dp else 242.dp)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(16.dp))
                                .background(SurfaceDark)
                                .border(1.dp, BorderDark, RoundedCornerShape(16.dp))
                                .padding(
                                    horizontal = if (compact) 4.dp else 8.dp,
                                    vertical = if (compact) 4.dp else 6.dp,
                                ),
                        ) {
                            val hideState = rememberCategoryHideState()
                            val headerFocus = remember { FocusRequester() }
                            val hideButtonFocus = remember { FocusRequester() }
                            // Back is consumed only while category selection is active. It ends
                            // selection instead of leaving the screen.
                            BackHandler(enabled = hideState.selecting) { cancelCategoryHide(hideState) }
                            // The counter starts at zero, so the first composition does not pull
                            // focus. Only a real exit from hide mode returns focus to the list.
                            LaunchedEffect(hideState.exits) { hideState.PlaybackFocusDelay(categoryListFocus) }
                            val firstCategoryFocus = remember { FocusRequester() }
                            // Only ids that match a current category are passed on. Unknown ids
                            // are silently dropped by the filter.
                            val onHide: (List<String>) -> Unit = { ids ->
                                saveHiddenCategories(hideState, categories, context, baseUrl, username, ids.filter { id -> categories.any { it.id == id } })
                            }
                            CategoryHideMenu(
                                hideState,
                                language,
                                categories.map { it.id to it.displayName },
                                onHide,
                                "movie",
                            )
                            CategoryListHeader(
                                strings.categories,
                                hideState,
                                language,
                                compact,
                                headerFocus,
                                hideButtonFocus,
                                onHide,
                            )
                            // Keyed on context only, so the label is read once per context. A
                            // blank or missing account label falls back to the categories title.
                            val accountLabel = remember(context) {
                                PlaylistAccounts.active(context)?.label?.takeIf { !it.isBlank() }
                                    ?: strings.categories
                            }
                            val groupKeys = remember(categories) { playlistGroupKeys(categories.map { it.id }) }
                            val expandedPlaylist = rememberExpandedPlaylist(selectedCategoryId.value, groupKeys)
                            // Rows are rebuilt when the expanded group, the category list or the
                            // label changes. Without these keys a stale grouping would stay on
                            // screen.
                            val rows = remember(expandedPlaylist.value, categories, accountLabel) {
                                PlaylistGroups.build(
                                    categories,
                                    { it.id },
                                    { moviePlaylistGroup(accountLabel, it) },
                                    expandedPlaylist.value,
                                )
                            }
                            // After a hide, the row that takes the focus (focusAfter) is scrolled
                            // into view and focused, else the selected row.
                            LaunchedEffect(hideState.hideTick) {
                                hideState.CategoryHideLoop(rows, categoryListState, firstCategoryFocus, categoryListFocus)
                            }
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = categoryListState,
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                groupedRowItems(
                                    rows, strings, compact, expandedPlaylist, hideState, headerFocus, hideButtonFocus,
                                    hiddenCategoryIds, firstCategoryFocus, categoryListFocus, lockedCategoryIds, context,
                                    selectedCategoryId, lastCategoryFocus,
                                )
                            }
                        }
                    }
                    if (movies.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The lock notice appears only when no search text is entered and the
                            // selected category is locked. A search that finds nothing in a locked
                            // category shows the empty text instead.
                            if (searchQuery.value.isBlank() && lockedCategoryIds.contains(selectedCategoryId.value)) {
                                LockedCategoryNotice(
                                    language,
                                    { askParentalUnlock(context, selectedCategoryId) },
                                )
                            } else {
                                // The empty text is held back while the pager is still fetching,
                                // so an empty result is not shown before the first page arrives.
                                if (!pager.loading) {
                                    Text(strings.empty, color = TextSecondary, fontSize = 14.sp)
                                }
                            }
                        }
                    } else {
                        // Whether the list mixes movies from more than one source
                        val mixed = remember(movies.size, movies.firstOrNull()?.streamId) {
                            // Recomputed only when the count or the first stream id changes.
                            MergedVod.moviesMixed(movies.map { it.streamId })
                        }
                        // The soft theme always uses wide 260dp cells and ignores the column
                        // setting. Otherwise a positive setting fixes the column count, and zero
                        // or a negative value falls back to adaptive 116dp cells.
                        val posterColumns = SettingsStore.current.posterColumns
                        val columns = if (LivaColors.soft) {
                            GridCells.Adaptive(260.dp)
                        } else if (posterColumns > 0) {
                            GridCells.Fixed(posterColumns)
                        } else {
                            GridCells.Adaptive(116.dp)
                        }
                        LazyVerticalGrid(
                            columns = columns,
                            modifier = Modifier.fillMaxSize(),
                            state = gridState,
                            verticalArrangement = Arrangement.spacedBy(if (LivaColors.soft) 4.dp else 10.dp),
                            horizontalArrangement = Arrangement.spacedBy(if (LivaColors.soft) 8.dp else 10.dp),
                        ) {
                            // Only the card of focusedStreamId receives the gridFocus requester.
                            movieGridItems(movies, favoriteIds, mixed, gridFocus, language, focusedStreamId, selectedStream)
                        }
                    }
                }
            }
        }
        if (sortSheetVisible.value) {
            SortSheet(
                strings,
                sortMode.value,
                { mode ->
                    sortMode.value = mode
                    // The chosen mode is stored in state for this screen and also persisted, so it
                    // survives leaving the screen.
                    // Both picking a mode and dismissing set this flag, so focus can be put back
                    // on the Sort button once the sheet is gone.
                    applySortMode(context, sortMode, sortSheetVisible, restoreSortFocus, mode)
                },
                { dismissSortSheet(sortSheetVisible, restoreSortFocus) },
            )
        }
        // The selection is read once into a local, so every callback below acts on this stream
        // even if selectedStream changes before they run.
        val stream = selectedStream.value
        if (stream != null) {
            val favorite = favoriteIds.contains(stream.streamId)
            // The open movie is removed from its own related list, and repeated stream ids are
            // kept once.
            val related = relatedMovies.value
                .filter { it.streamId != stream.streamId }
                .distinctBy { it.streamId }
            MovieDetailSheet(
                stream,
                language,
                strings,
                baseUrl,
                username,
                password,
                favorite,
                related,
                // Favourite is toggled by membership and saved, so a double add cannot occur from
                // this button.
                { toggleStreamFavorite(stream, favoriteIds, context) },
                { other -> selectedStream.value = other },
                // Play starts from the beginning; Resume starts at the saved position.
                { playMovie(hiddenCategoryIds, stream, context, historyVersion, playFromStart, true, playingMovie) },
                { playMovie(hiddenCategoryIds, stream, context, historyVersion, playFromStart, false, playingMovie) },
                { url -> openTrailer(context, language, trailerUrl, url) },
                {
                    selectedStream.value = null
                    // Closing backs out of the screen only when it was opened directly for this
                    // stream with returnOnClose set. Once a related movie is opened, the ids
                    // differ and closing stays here, putting focus back on that card.
                    if (returnOnClose && stream.streamId == initialStreamId) {
                        onBack()
                    } else {
                        focusedStreamId.value = stream.streamId
                    }
                },
            )
        }
    }
}
