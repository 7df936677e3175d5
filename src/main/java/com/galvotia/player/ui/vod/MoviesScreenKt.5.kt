package com.galvotia.player.ui.vod

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ViewAgenda
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideMenu
import com.galvotia.player.ui.common.CategoryListHeader
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.LockedCategoryNotice
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.PlaylistPickerButton
import com.galvotia.player.ui.common.PrivateModeButton
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberCategoryHideState
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors

/**
 * Body of the movies screen: the header row, the optional search field, the category list or
 * arrow selector, the poster grid, and the sort and detail sheets on top.
 */
@Composable
private fun MoviesScreenBody(
    strings: VodStrings,
    context: Context,
    language: AppLanguage,
    baseUrl: String,
    username: String,
    password: String,
    favoriteIds: SnapshotStateList<Int>,
    hiddenCategoryIds: Set<String>,
    resumePositions: MutableState<Map<Int, Long>>,
    movies: SnapshotStateList<XtreamVodStream>,
    watchedIds: Set<Int>,
    returnOnClose: Boolean,
    initialStreamId: Int?,
    onBack: () -> Unit,
    arrowCategoryMode: Boolean,
    categories: List<ArrangedCategory>,
    pager: CatalogPager,
    compact: Boolean,
    portrait: Boolean,
    backFocus: FocusRequester,
    sortFocus: FocusRequester,
    onOpenSettings: () -> Unit,
    sortSheetVisible: MutableState<Boolean>,
    searchVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    loading: MutableState<Boolean>,
    selectedCategoryId: MutableState<String>,
    narrow: Boolean,
    gridState: LazyGridState,
    categoryListState: LazyListState,
    lockedCategoryIds: Set<String>,
    categoryListFocus: FocusRequester,
    lastCategoryFocus: MutableState<String?>,
    gridFocus: FocusRequester,
    focusedStreamId: MutableState<Int?>,
    selectedStream: MutableState<XtreamVodStream?>,
    sortMode: MutableState<SortMode>,
    restoreSortFocus: MutableState<Boolean>,
    relatedMovies: MutableState<List<XtreamVodStream>>,
    playerQueue: MutableState<List<XtreamVodStream>>,
    playerIndex: MutableState<Int>,
    playerStartMs: MutableState<Long>,
    playerOpen: MutableState<Boolean>,
    detailMessage: MutableState<String?>,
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
                // In compact landscape, the playlist picker and private-mode buttons sit before
                // Sort and a Settings button is added after the view toggle. Every other layout
                // puts only the playlist picker at the end. The four checks use the same condition
                // so exactly one arrangement applies.
                if (compact && !portrait) {
                    PlaylistPickerButton(language, endPadding = 9.dp)
                }
                if (compact && !portrait) {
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
                    onClick = { SettingsStore.setMovieArrowSelector(context, !arrowCategoryMode) },
                )
                if (compact && !portrait) {
                    Spacer(Modifier.width(9.dp))
                    HeaderIconButton(
                        icon = Icons.Filled.Settings,
                        contentDescription = strings.settings,
                        onClick = onOpenSettings,
                    )
                }
                if (!(compact && !portrait)) {
                    PlaylistPickerButton(language, startPadding = 9.dp)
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
                LaunchedEffect(Unit) {
                    searchFocus.requestFocus()
                    keyboard?.show()
                }
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(searchFocus),
                    placeholder = { Text(strings.search) },
                    trailingIcon = {
                        IconButton(onClick = {
                            searchQuery.value = ""
                            searchVisible.value = false
                        }) {
                            // Closing the search always clears the query too, so a hidden search
                            // field never leaves the list filtered.
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    },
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
                        portrait,
                        { selectedCategoryId.value = it },
                        Modifier,
                        {},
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
                                .width(if (narrow) 176.dp else if (portrait) 224.dp else 242.dp)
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
                            BackHandler(enabled = hideState.selecting) { hideState.selecting = false }
                            LaunchedEffect(hideState.exits) {
                                // The counter starts at zero, so the first composition does not
                                // pull focus. Only a real exit from hide mode returns focus to the
                                // list.
                                if (hideState.exits > 0) categoryListFocus.requestFocus()
                            }
                            val firstCategoryFocus = remember { FocusRequester() }
                            // Only ids that match a current category are passed on. Unknown ids
                            // are silently dropped by the filter.
                            val onHide: (Set<String>) -> Unit = { ids ->
                                hideState.hide(context, baseUrl, username, categories.filter { it.id in ids })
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
                                    { accountLabel },
                                    expandedPlaylist.value,
                                )
                            }
                            // A hideTick of zero is the initial state and is skipped. After a
                            // hide, the list scrolls to the top first so the first row is composed
                            // before it is asked for focus.
                            LaunchedEffect(hideState.hideTick) {
                                if (hideState.hideTick > 0 && rows.isNotEmpty()) {
                                    categoryListState.scrollToItem(0)
                                    // requestFocus throws if the first row's requester is not
                                    // attached. In that case focus falls back to the list
                                    // container.
                                    runCatching { firstCategoryFocus.requestFocus() }
                                        .onFailure { categoryListFocus.requestFocus() }
                                }
                            }
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = categoryListState,
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                items(rows) { row ->
                                    CategoryGroupRow(
                                        row = row,
                                        strings = strings,
                                        compact = compact,
                                        expandedPlaylist = expandedPlaylist,
                                        hideState = hideState,
                                        headerFocus = headerFocus,
                                        hideButtonFocus = hideButtonFocus,
                                        hiddenCategoryIds = hiddenCategoryIds,
                                        firstItemFocus = firstCategoryFocus,
                                        listFocus = categoryListFocus,
                                        lockedCategoryIds = lockedCategoryIds,
                                        context = context,
                                        selectedCategoryId = selectedCategoryId,
                                        lastCategoryFocus = lastCategoryFocus,
                                    )
                                }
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
                                    { unlockCategory(context, selectedCategoryId) },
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
                            // Every card receives the same gridFocus requester.
                            items(movies) { movie ->
                                MoviePosterCard(
                                    stream = movie,
                                    favorite = favoriteIds.contains(movie.streamId),
                                    mixedSources = mixed,
                                    focusRequester = gridFocus,
                                    language = language,
                                    focusedStreamId = focusedStreamId,
                                    onOpen = { selectedStream.value = movie },
                                )
                            }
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
                    SortMemory.set(context, SortMemory.MOVIES, mode)
                    sortSheetVisible.value = false
                    // Both picking a mode and dismissing set this flag, so focus can be put back
                    // on the Sort button once the sheet is gone.
                    restoreSortFocus.value = true
                },
                {
                    sortSheetVisible.value = false
                    restoreSortFocus.value = true
                },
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
                {
                    // Favourite is toggled by membership, so a double add cannot occur from this
                    // button.
                    if (favoriteIds.contains(stream.streamId)) {
                        favoriteIds.remove(stream.streamId)
                    } else {
                        favoriteIds.add(stream.streamId)
                    }
                },
                { other -> selectedStream.value = other },
                {
                    // The queue is a copy of the list as it is now, so later paging or filtering
                    // of movies does not change a running playback queue.
                    playerQueue.value = movies.toList()
                    // indexOfFirst gives -1 when the stream is not in the current list, for
                    // example one opened from related movies. The index is then clamped to 0.
                    playerIndex.value = movies.indexOfFirst { it.streamId == stream.streamId }.coerceAtLeast(0)
                    // Play resumes from the saved position for this stream, or from 0 when none is
                    // stored. The next callback always starts from 0.
                    playerStartMs.value = resumePositions.value[stream.streamId] ?: 0L
                    playerOpen.value = true
                },
                {
                    playerQueue.value = movies.toList()
                    playerIndex.value = movies.indexOfFirst { it.streamId == stream.streamId }.coerceAtLeast(0)
                    playerStartMs.value = 0L
                    playerOpen.value = true
                },
                { text -> detailMessage.value = text },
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
