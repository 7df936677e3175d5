package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.net.LivaCloud
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.data.settings.SectionSettings
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.ParentalUi
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.live.LiveNavMode
import unnamed.BitUtils
import unnamed.Callback
import unnamed.ClickModifiers
import unnamed.ComposableBlock
import unnamed.EmptyComposerSlot
import unnamed.GridScope
import unnamed.GridScopeImpl
import unnamed.IconComposable
import unnamed.IconSet
import unnamed.ListScope
import unnamed.ListScopeImpl
import unnamed.ModifierCompanion
import unnamed.StateHolder
import unnamed.StateList
import unnamed.TextComposable
import unnamed.TextSizes
import unnamed.UiComposer
import unnamed.UiComposerImpl

// Event handlers, list builders and state accessors used by the movies screen.

private fun openSortSheet(sortSheetOpen: StateHolder) {
    setSortSheetOpen(sortSheetOpen, true)
}

private fun openSearch(searchOpen: StateHolder) {
    setSearchOpen(searchOpen, true)
}

private fun toggleLiveNavMode(context: Context, current: Boolean) {
    LiveNavMode.select(context, !current)
}

private fun updateSearchQuery(searchQuery: StateHolder, query: String) {
    setSearchQuery(searchQuery, query)
}

// Placeholder text of the search field; skips when the composer says nothing changed.
private fun SearchPlaceholder(strings: VodStrings, composer: UiComposer, changed: Int) {
    // changedNow is false only when the low two bits of changed are exactly 2 (binary 10). For
    // example, changed = 6 gives false and changed = 3 gives true. Only bit 0 goes on as the mask.
    val changedNow = (changed and 3) != 2
    val mask = changed and 1
    val impl = composer as UiComposerImpl
    if (impl.shouldRender(mask, changedNow)) {
        TextComposable.render(
            strings.search, null, TextSecondary, TextSizes.sp(13), null, null, 0L, null, 0L, 0,
            false, 0, 0, null, null, impl, 24576, 0, 262122,
        )
    } else {
        impl.skipRest()
    }
}

// Close icon of the search field; the click handler is created once and kept in the composer slot.
@Suppress("UNCHECKED_CAST")
private fun SearchCloseIcon(searchOpen: StateHolder, searchQuery: StateHolder, composer: UiComposer, changed: Int) {
    val changedNow = (changed and 3) != 2
    val mask = changed and 1
    val impl = composer as UiComposerImpl
    if (impl.shouldRender(mask, changedNow)) {
        val icon = IconSet.closeIcon()
        val tint = TextSecondary
        var onClose = impl.rememberedSlot()
        // The slot holds EmptyComposerSlot.VALUE until the handler is first stored. Later passes
        // reuse that same lambda, so it keeps the searchOpen and searchQuery holders captured on
        // the first pass.
        if (onClose === EmptyComposerSlot.VALUE) {
            onClose = { closeSearch(searchOpen, searchQuery) }
            impl.updateRememberedSlot(onClose)
        }
        val action = onClose as () -> Unit
        IconComposable.render(
            icon, null, ClickModifiers.onClick(ModifierCompanion.INSTANCE, false, null, action, 15), tint, impl, 48, 0,
        )
    } else {
        impl.skipRest()
    }
}

private fun closeSearch(searchOpen: StateHolder, searchQuery: StateHolder) {
    setSearchOpen(searchOpen, false)
    // Closing also clears the query, so reopening the search starts from an empty field.
    setSearchQuery(searchQuery, "")
}

private fun onCommitSearch(state: StateHolder, value: String) {
    commitSearch(state, value)
}

private fun cancelCategoryHide(state: CategoryHideState) {
    state.cancel()
}

private fun saveHiddenCategories(
    state: CategoryHideState,
    categories: List<ArrangedCategory>,
    context: Context,
    accountId: String,
    profileId: String,
    hidden: List<String>,
) {
    val ids = categories.map { it.id }
    // Focus is prepared from the hidden list and every arranged id before the new hidden set is
    // written to the movies section.
    state.prepareFocus(hidden, ids)
    AccountSettingsStore.updateSection(context, accountId, profileId, CatalogSection.MOVIES) { settings ->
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
private fun groupedRowItems(
    rows: List<GroupedRow>,
    strings: VodStrings,
    portrait: Boolean,
    selectionState: StateHolder,
    hideState: CategoryHideState,
    onSelect: Callback,
    onToggle: Callback,
    hiddenIds: Set<String>,
    onOpen: Callback,
    onFocus: Callback,
    lockedIds: Set<String>,
    context: Context,
    focusState: StateHolder,
    scrollState: StateHolder,
    scope: ListScope,
) {
    // distinctBy keeps the first row for each key, so every item passed to items() has its own
    // key. The full rows list is still handed to the item content alongside the de-duplicated one.
    val unique = rows.distinctBy { it.key }
    val rowKey: (GroupedRow) -> Any = ::groupedRowKey
    val rowType: (GroupedRow) -> Any? = { null }
    val size = unique.size
    (scope as ListScopeImpl).items(
        size,
        { index: Int -> rowKey(unique[index]) },
        { index: Int -> rowType(unique[index]) },
        ComposableBlock(
            802480018,
            GroupedRowItemContent(
                unique, strings, portrait, selectionState, hideState, onSelect, onToggle, rows, hiddenIds,
                onOpen, onFocus, lockedIds, context, focusState, scrollState,
            ),
            true,
        ),
    )
}

private fun groupedRowKey(row: GroupedRow): Any {
    return row.key
}

private fun askParentalUnlock(context: Context, categoryState: StateHolder) {
    // The locked category opens only from the callback passed to ParentalUi.ask, never directly.
    ParentalUi.ask { openLockedCategory(context, categoryState) }
}

private fun openLockedCategory(context: Context, categoryState: StateHolder) {
    CategoryLocks.open(context, "movie", currentLockKey(categoryState))
}

private fun movieGridItems(
    streams: StateList<*>,
    favorites: StateList<*>,
    portrait: Boolean,
    onSelect: Callback,
    language: AppLanguage,
    selectedState: StateHolder,
    detailState: StateHolder,
    scope: GridScope,
) {
    // Grid items are keyed by streamId, and no content type is given for any item.
    val streamKey: (XtreamVodStream) -> Any = ::movieStreamKey
    val streamType: (XtreamVodStream) -> Any? = { null }
    val size = streams.size
    (scope as GridScopeImpl).items(
        size,
        { index: Int -> streamKey(streams[index] as XtreamVodStream) },
        null,
        { index: Int -> streamType(streams[index] as XtreamVodStream) },
        ComposableBlock(
            -1117249557,
            MovieGridItemContent(streams, favorites, portrait, onSelect, language, selectedState, detailState),
            true,
        ),
    )
}

private fun movieStreamKey(stream: XtreamVodStream): Any {
    return stream.streamId
}

private fun applySortMode(
    context: Context,
    sortModeState: StateHolder,
    sortSheetOpen: StateHolder,
    sortApplied: StateHolder,
    mode: SortMode,
) {
    // The mode goes into state and is saved under "movies" before the sheet closes. Dismissing
    // without choosing also marks the sort as applied.
    setSortMode(sortModeState, mode)
    SortMemory.set(context, "movies", mode)
    setSortSheetOpen(sortSheetOpen, false)
    setSortApplied(sortApplied, true)
}

private fun dismissSortSheet(sortSheetOpen: StateHolder, sortApplied: StateHolder) {
    setSortSheetOpen(sortSheetOpen, false)
    setSortApplied(sortApplied, true)
}

private fun toggleStreamFavorite(stream: XtreamVodStream, favorites: StateList<*>, context: Context) {
    toggleFavorite(favorites, context, stream.streamId)
}

private fun selectStream(selectedStream: StateHolder, stream: XtreamVodStream) {
    setSelectedStream(selectedStream, stream)
}

// Streams from categories in historyExcludedIds are played without being added to the history.
private fun playMovieShowingPlayer(
    historyExcludedIds: Set<String>,
    stream: XtreamVodStream,
    context: Context,
    clickCount: StateHolder,
    playerVisible: StateHolder,
    favorites: StateList<*>,
    categoryIds: Set<String>,
    originStateA: StateHolder,
    originStateB: StateHolder,
    originStateC: StateHolder,
    originStateD: StateHolder,
    origin: StateHolder,
    lastOpened: StateHolder,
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
    clickCount: StateHolder,
    playerVisible: StateHolder,
    favorites: StateList<*>,
    categoryIds: Set<String>,
    originStateA: StateHolder,
    originStateB: StateHolder,
    originStateC: StateHolder,
    originStateD: StateHolder,
    origin: StateHolder,
    lastOpened: StateHolder,
) {
    if (!historyExcludedIds.contains(stream.categoryId)) {
        WatchHistory.add(context, "galvotia_history_movies", stream.streamId)
    }
    setClickCount(clickCount, getClickCount(clickCount) + 1)
    setPlayerVisible(playerVisible, false)
    setOrigin(origin, originFor(favorites, categoryIds, originStateA, originStateB, originStateC, originStateD, stream))
    setLastOpened(lastOpened, stream)
}

private fun openTrailer(context: Context, language: AppLanguage, trailerState: StateHolder, trailerUrl: String) {
    // When LivaCloud does not allow "trailers", the trailer state is left unchanged.
    if (LivaCloud.allowed(context, language, "trailers")) {
        setTrailerUrl(trailerState, trailerUrl)
    }
}

// A second click on the movie whose details are already open runs onSameSelected.
private fun onMovieClick(
    confirmSame: Boolean,
    stream: XtreamVodStream,
    detailId: Int?,
    onSameSelected: () -> Unit,
    detailStreamIdState: StateHolder,
    selectedStreamState: StateHolder,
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

private fun recomposeMoviesScreen(
    language: AppLanguage,
    accountId: String,
    profileId: String,
    displayName: String,
    onClose: () -> Unit,
    onOpenLive: () -> Unit,
    onOpenSeries: () -> Unit,
    onOpenSettings: () -> Unit,
    selectedStreamId: Int?,
    tvMode: Boolean,
    changed: Int,
    defaults: Int,
    composer: UiComposer,
    scopeChanged: Int,
) {
    // This re-enters MoviesScreen with the same arguments, with bit 0 of changed forced on before
    // the flags are merged.
    MoviesScreen(
        language, accountId, profileId, displayName, onClose, onOpenLive, onOpenSeries, onOpenSettings,
        selectedStreamId, tvMode, composer, BitUtils.mergeChangedFlags(changed or 1), defaults,
    )
}

internal fun getSortMode(state: StateHolder): SortMode {
    // The holder must contain a SortMode; any other value makes this cast throw
    // ClassCastException.
    return state.value as SortMode
}

private fun setSortMode(state: StateHolder, mode: SortMode) {
    state.value = mode
}

private fun getSearchQuery(state: StateHolder): String {
    return state.value as String
}

private fun setSearchQuery(state: StateHolder, query: String) {
    state.value = query
}

private fun isSearchOpen(state: StateHolder): Boolean {
    return state.value as Boolean
}

private fun setSearchOpen(state: StateHolder, open: Boolean) {
    state.value = open
}

private fun isSortSheetOpen(state: StateHolder): Boolean {
    return state.value as Boolean
}

private fun setSortSheetOpen(state: StateHolder, open: Boolean) {
    state.value = open
}

private fun doNothing() {
}

private fun isSortApplied(state: StateHolder): Boolean {
    return state.value as Boolean
}
