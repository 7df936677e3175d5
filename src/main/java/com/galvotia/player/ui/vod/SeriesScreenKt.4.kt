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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.automirrored.rounded.ViewList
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
import com.galvotia.player.data.xtream.XtreamEpisode
import com.galvotia.player.data.xtream.XtreamSeries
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
 * Series screen body: header toolbar, optional search field, category rail (or arrow
 * selector) beside the poster grid, plus the sort sheet and the series detail sheet.
 */
@Composable
private fun SeriesScreenContent(
    strings: VodStrings,
    context: Context,
    language: AppLanguage,
    baseUrl: String,
    username: String,
    password: String,
    favoriteIds: SnapshotStateList<Int>,
    unlockedCategoryIds: Set<String>,
    playingSeries: MutableState<XtreamSeries?>,
    visibleSeries: SnapshotStateList<XtreamSeries>,
    playedEpisodeIds: Set<String>,
    fromStartup: Boolean,
    startupSeriesId: Int?,
    onBack: () -> Unit,
    categoryArrows: Boolean,
    categories: List<ArrangedCategory>,
    pager: CatalogPager,
    isTv: Boolean,
    isCompact: Boolean,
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
    lockedCategoryIds: Set<String>,
    categoryFocus: FocusRequester,
    focusedCategoryId: MutableState<String?>,
    gridFocus: FocusRequester,
    lastOpenedSeriesId: MutableState<Int?>,
    selectedSeries: MutableState<XtreamSeries?>,
    sortMode: MutableState<SortMode>,
    restoreSortFocus: MutableState<Boolean>,
    relatedPool: MutableState<List<XtreamSeries>>,
    playingEpisode: MutableState<XtreamEpisode?>,
    episodeQueue: MutableState<List<XtreamEpisode>>,
    resumePlayback: MutableState<Boolean>,
    trailerState: MutableState<String?>,
) {
    // Insets apply to the whole box, so the sort and detail sheets drawn over the column share
    // them.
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
                // The count comes from the pager total, not from the number of posters loaded so
                // far.
                Text(
                    "${pager.total} ${strings.seriesUnit}",
                    modifier = Modifier.weight(1f),
                    color = TextSecondary,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // On a full-size TV the playlist picker and private mode buttons sit before the
                // sort button. On other layouts only the picker is shown, at the far end.
                if (isTv && !isCompact) {
                    PlaylistPickerButton(language, endPadding = 9.dp)
                }
                if (isTv && !isCompact) {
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
                    onClick = { SettingsStore.setCategoryArrows(context, !categoryArrows) },
                )
                // Settings is reachable from this header only on a full-size TV.
                if (isTv && !isCompact) {
                    Spacer(Modifier.width(9.dp))
                    HeaderIconButton(Icons.Rounded.Settings, strings.settings, onClick = onOpenSettings)
                }
                // This is the exact opposite of the TV condition, so the picker appears once on
                // every layout.
                if (!(isTv && !isCompact)) {
                    PlaylistPickerButton(language, startPadding = 9.dp)
                }
            }
            if (showSearch.value) {
                Spacer(Modifier.height(8.dp))
                val searchFocus = remember { FocusRequester() }
                val keyboard = LocalSoftwareKeyboardController.current
                // Keyed on Unit, so it runs each time the field enters composition. Each opening
                // of the search focuses the field and asks for the soft keyboard. The keyboard
                // controller may be null, and then only focus is requested.
                LaunchedEffect(Unit) {
                    searchFocus.requestFocus()
                    keyboard?.show()
                }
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
            // While loading, the spinner replaces both the category selector and the grid.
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
                    // The selector gets ids paired with display names and the pager total.
                    // Choosing a category only updates the selected id, and the last callback does
                    // nothing.
                    CatalogArrowSelector(
                        categories.map { Pair(it.id, it.displayName) },
                        selectedCategoryId.value,
                        pager.total,
                        isTv,
                        isCompact,
                        { selectedCategoryId.value = it },
                        Modifier,
                        {},
                    )
                    Spacer(Modifier.height(if (isTv) 6.dp else 10.dp))
                }
                Row(
                    Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(if (isTv) 6.dp else 12.dp),
                ) {
                    // The rail is shown only when the arrow selector is off, so exactly one
                    // category control is visible.
                    if (!categoryArrows) {
                        Column(
                            Modifier
                                .width(if (isNarrow) 176.dp else if (isCompact) 224.dp else 242.dp)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(16.dp))
                                .background(SurfaceDark)
                                .border(1.dp, BorderDark, RoundedCornerShape(16.dp))
                                .padding(
                                    horizontal = if (isTv) 4.dp else 8.dp,
                                    vertical = if (isTv) 4.dp else 6.dp,
                                ),
                        ) {
                            val hideState = rememberCategoryHideState()
                            val headerFocus = remember { FocusRequester() }
                            val menuFocus = remember { FocusRequester() }
                            // Enabled only while hide selection is active. Back then cancels the
                            // selection.
                            BackHandler(enabled = hideState.selecting) { hideState.cancelSelection() }
                            // Each change of exits puts focus back on the category target.
                            LaunchedEffect(hideState.exits) {
                                runCatching { categoryFocus.requestFocus() }
                            }
                            val hideFocus = remember { FocusRequester() }
                            val onHide: (String) -> Unit = { categoryId ->
                                hideState.hide(context, baseUrl, username, categoryId, categories)
                            }
                            CategoryHideMenu(
                                hideState,
                                language,
                                categories.map { it.id to it.displayName },
                                onHide,
                                "series",
                            )
                            CategoryListHeader(strings.categories, hideState, language, isTv, headerFocus, menuFocus, onHide)
                            // Title of the active playlist, falling back to the generic heading.
                            val accountLabel = remember(context) {
                                PlaylistAccounts.active(context)?.label?.takeUnless { it.isBlank() }
                                    ?: strings.categories
                            }
                            // Recomputed only when the categories list changes.
                            val groupKeys = remember(categories) { playlistGroupKeys(categories.map { it.id }) }
                            val expandedPlaylist = rememberExpandedPlaylist(selectedCategoryId.value, groupKeys)
                            val expanded = expandedPlaylist.value
                            // Keyed on the expanded value read above, so expanding or collapsing a
                            // playlist rebuilds the groups. A new category list or label also
                            // rebuilds them.
                            val groups = remember(expanded, categories, accountLabel) {
                                PlaylistGroups.build(
                                    categories,
                                    { category -> category.id },
                                    { accountLabel },
                                    expandedPlaylist.value,
                                )
                            }
                            // This runs each time hideTick changes. If hiding left no groups,
                            // focus moves to the category target. Otherwise the rail scrolls to
                            // the top before focusing the hide target, so that target is composed.
                            LaunchedEffect(hideState.hideTick) {
                                if (groups.isEmpty()) {
                                    // requestFocus throws when the requester is not attached to
                                    // any node, so a failed request is dropped instead of
                                    // crashing.
                                    runCatching { categoryFocus.requestFocus() }
                                } else {
                                    categoryListState.scrollToItem(0)
                                    runCatching { hideFocus.requestFocus() }
                                }
                            }
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = categoryListState,
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                            ) {
                                seriesCategoryRows(
                                    groups,
                                    strings,
                                    isTv,
                                    expandedPlaylist,
                                    hideState,
                                    headerFocus,
                                    menuFocus,
                                    unlockedCategoryIds,
                                    hideFocus,
                                    categoryFocus,
                                    lockedCategoryIds,
                                    context,
                                    selectedCategoryId,
                                    focusedCategoryId,
                                )
                            }
                        }
                    }
                    if (visibleSeries.isEmpty()) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The locked notice shows only while no search text is entered and the
                            // selected category is locked. A search that finds nothing falls
                            // through to the plain empty text.
                            if (query.value.isBlank() && lockedCategoryIds.contains(selectedCategoryId.value)) {
                                LockedCategoryNotice(language, { requestCategoryUnlock(context, selectedCategoryId) })
                            } else {
                                // The empty text stays hidden while the pager is still loading, so
                                // a page still in flight does not show as empty.
                                if (!pager.loading) {
                                    Text(strings.empty, color = TextSecondary, fontSize = 14.sp)
                                }
                            }
                        }
                    } else {
                        // The flag is recomputed only when the item count or the first series id
                        // changes. A reorder that keeps both the same reuses the previous result.
                        val mixed = remember(visibleSeries.size, visibleSeries.firstOrNull()?.seriesId) {
                            MergedVod.seriesMixed(visibleSeries.map { it.seriesId })
                        }
                        val posterColumns = SettingsStore.current.posterColumns
                        val colors = LivaColors
                        // The soft palette always uses wide 260dp adaptive cells and ignores the
                        // poster column setting. Otherwise a positive setting fixes the column
                        // count, and zero or a negative value falls back to 116dp adaptive cells.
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
                    // The chosen mode is persisted, and it is also set in state above so the list
                    // reacts right away.
                    SortMemory.set(context, SortMemory.SERIES, mode)
                    showSort.value = false
                    // Picking a mode and dismissing both set this flag, so focus can return to the
                    // sort button after the sheet closes. Only picking saves the mode.
                    restoreSortFocus.value = true
                },
                {
                    showSort.value = false
                    restoreSortFocus.value = true
                },
            )
        }
        val series = selectedSeries.value
        if (series != null) {
            // Read from the favorites list on each recomposition, so toggling updates the sheet's
            // state.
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
                        unlockedCategoryIds,
                        series,
                        context,
                        playingEpisode,
                        episodeQueue,
                        visibleSeries,
                        playedEpisodeIds,
                        playingSeries,
                        query,
                        selectedCategoryId,
                        sortMode,
                        resumePlayback,
                        episode,
                        resume,
                        episodes,
                    )
                },
                { trailer -> openSeriesTrailer(context, language, trailer, trailerState) },
                {
                    // The id is recorded before the selection is cleared and is passed to
                    // seriesPosterItems, so the grid knows which poster was last opened once the
                    // sheet is gone.
                    lastOpenedSeriesId.value = series.seriesId
                    selectedSeries.value = null
                    // Closing the sheet leaves the whole screen when the screen was opened from
                    // startup for this exact series. A series picked by hand afterwards just
                    // closes its sheet.
                    if (fromStartup && startupSeriesId == series.seriesId) onBack()
                },
            )
        }
    }
}
