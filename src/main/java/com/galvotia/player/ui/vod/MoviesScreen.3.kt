package com.galvotia.player.ui.vod

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodDetail
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.common.FavoritesStore
import com.galvotia.player.ui.common.WatchHistory
import com.galvotia.player.ui.theme.LivaColors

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
                label = label,
                selected = mode == sortMode,
                onFocused = {},
                onClick = { onSelect.invoke(sortMode) },
                focusRequester = if (index == 0) focusRequester else null,
            )
            Spacer(Modifier.height(4.dp))
        }
    }
}
