package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.CategoryListHeader
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.PlaylistGroup
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.common.playlistGroupKeys
import com.galvotia.player.ui.common.rememberExpandedPlaylist
import com.galvotia.player.ui.common.stableInsets

// Side drawer of the fullscreen player: a header with a back button, then either the
// category picker or the channel list of the current category.
@Composable
private fun CategoryColumn(
    categories: List<CategoryEntry>,
    scrollIndex: MutableState<Pair<Int, Int>?>,
    hideState: CategoryHideState,
    strings: LiveStrings,
    onCategoryClick: (CategoryEntry) -> Unit,
    active: XtreamLiveChannel,
    context: Context,
    channels: List<XtreamLiveChannel>,
    favorites: HashSet<Int>,
    favLoading: Boolean,
    favTick: Long,
    onChannelClick: (XtreamLiveChannel) -> Unit,
    language: AppLanguage,
    searchFocus: FocusRequester,
    hideToggleFocus: FocusRequester,
    onSearchOpen: (Boolean) -> Unit,
    hoveredCategoryId: MutableState<String?>,
    backTick: MutableState<Int>,
    drawer: MutableState<FullscreenDrawer>,
    selectedCategoryId: MutableState<String?>,
    listFocus: FocusRequester,
    drawerFocus: FocusRequester,
    focusedStreamId: MutableState<Int?>,
) {
    Column(modifier = Modifier.fillMaxSize().then(stableInsets())) {
        val backFocus = remember { FocusRequester() }
        var backFocused by remember { mutableStateOf(false) }
        Row(
            modifier = Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.onFocusChanged { focus ->
                    backFocused = focus.isFocused
                    if (focus.isFocused) {
                        // Focusing the back button clears the hovered category, so nothing stays
                        // marked as hovered.
                        hoveredCategoryId.value = null
                    }
                },
            ) {
                // Back closes the channel list to the categories, or the drawer from the categories.
                HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, strings.back, backFocus) {
                    if (drawer.value == FullscreenDrawer.CHANNELS) {
                        drawer.value = FullscreenDrawer.CATEGORIES
                    } else {
                        drawer.value = FullscreenDrawer.NONE
                    }
                    // Counts every back press so observers can react to each one, whatever the
                    // drawer moves to.
                    backTick.value = backTick.value + 1
                }
            }
            Spacer(Modifier.width(16.dp))
            if (drawer.value == FullscreenDrawer.CATEGORIES) {
                CategoryListHeader(
                    strings.categories,
                    hideState,
                    language,
                    false,
                    searchFocus,
                    hideToggleFocus,
                    onSearchOpen,
                    Modifier.weight(1f),
                    OverlayTextPrimary,
                    15.sp,
                )
            } else {
                Text(
                    text = strings.channelList.uppercase(language.locale),
                    color = OverlayTextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(OverlayBorder))
        if (drawer.value == FullscreenDrawer.CATEGORIES) {
            // Keep the chosen category while it still exists, else fall back to the first one.
            val selectedId: String? = remember(categories) {
                // Computed only when categories change. The branch leaves composition whenever a
                // category is opened, so the next visit recomputes it from the latest
                // selectedCategoryId.
                if (categories.any { it.id == selectedCategoryId.value }) {
                    selectedCategoryId.value
                } else {
                    categories.firstOrNull()?.id
                }
            }
            val localContext = LocalContext.current
            val activeLabel: String = remember(localContext) {
                // A missing or blank account label falls back to the categories title.
                PlaylistAccounts.active(localContext)?.label?.takeIf { it.isNotBlank() } ?: strings.categories
            }
            val buildKeys = remember(categories) {
                playlistGroupKeys(categories.map { it.id })
            }
            val expanded = rememberExpandedPlaylist(selectedId, buildKeys)
            // Read here so the groups below are rebuilt whenever a different playlist is expanded.
            val expandedKey = expanded.value
            // Rebuild the rows when the merged or the user playlists change.
            val gs = MergedLive.version
            val uv = UserLive.version
            val groups = remember(categories, expandedKey, gs, uv, activeLabel) {
                PlaylistGroups.build(
                    categories,
                    { entry: CategoryEntry -> entry.id },
                    { id: String ->
                        PlaylistGroups.keyOf(id)?.let { key ->
                            PlaylistGroup(
                                key,
                                MergedLive.categorySourceLabel(id) ?: activeLabel,
                                MergedLive.categoryColor(id),
                            )
                        }
                    },
                    expanded.value,
                    strings.sectionLabels,
                )
            }
            // Restore the saved position; else show the selected row with two rows above it.
            val saved = scrollIndex.value
            val initialFs = if (saved == null) {
                val idx = groups.indexOfFirst { it.key == selectedId }
                // A selected row within the first eight rows keeps the list at the top. Otherwise
                // it starts two rows above the selection: idx 12 shows row 10 first. A missing
                // selection (idx -1) also starts at 0.
                if (idx < 8) 0 else idx - 2
            } else {
                saved.first
            }
            // These values are read only when the state is first created. Without a saved position
            // the offset starts at 0.
            val listState = rememberLazyListState(initialFs, scrollIndex.value?.second ?: 0)

            DisposableEffect(listState) {
                onDispose {
                    // Runs when the list leaves composition, such as when a category is opened or
                    // the drawer closes, so reopening the categories restores this row and pixel
                    // offset.
                    scrollIndex.value = listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
                }
            }
            LaunchedEffect(hideState.hideTick) {
                if (groups.isNotEmpty()) {
                    // Clamp the first visible row to the list, which may have shrunk after
                    // categories were hidden. The guard is required because coerceIn throws when
                    // groups is empty (range 0..-1). This also runs once when the category list
                    // first appears, so focus lands on the list.
                    listState.scrollToItem(listState.firstVisibleItemIndex.coerceIn(0, groups.lastIndex))
                }
                listFocus.requestFocus()
            }
            // Each change to hideState.exits returns focus to the drawer.
            LaunchedEffect(hideState.exits) {
                drawerFocus.requestFocus()
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Row keys must be unique across section, playlist and category rows, because
                // LazyColumn rejects duplicate keys.
                items(groups, key = { it.key }) { row ->
                    when (row) {
                        is GroupedRow.SectionRow -> Text(
                            text = row.text,
                            color = OverlayTextSecondary,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 8.dp, top = 8.dp, bottom = 2.dp),
                        )
                        is GroupedRow.PlaylistRow -> PlaylistGroupHeader(
                            group = row.group,
                            expanded = expanded.value == row.group.key,
                            shape = RoundedCornerShape(8.dp),
                            onClick = { expanded.value = row.group.key },
                            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                        )
                        is GroupedRow.CategoryRow -> {
                            val entry = row.entry
                            RouteCategoryRow(
                                entry = entry,
                                selected = entry.id == selectedId,
                                shape = RoundedCornerShape(8.dp),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(8.dp))
                                    .onFocusChanged { focus ->
                                        if (focus.isFocused) hoveredCategoryId.value = entry.id
                                    }
                                    .clickable {
                                        // Save the selection before the callback, then switch to
                                        // the channel list. The switch disposes this list and
                                        // triggers the position save above.
                                        selectedCategoryId.value = entry.id
                                        onCategoryClick(entry)
                                        drawer.value = FullscreenDrawer.CHANNELS
                                    },
                            )
                        }
                    }
                }
            }
        } else {
            // Not remembered across visits. The channel list always reopens scrolled to the active
            // channel instead.
            val listState = rememberLazyListState()
            val selectedIdx = remember(channels, active.streamId) {
                // -1 when the active channel is not in this category. In that case nothing is
                // scrolled and no row is highlighted.
                channels.indexOfFirst { it.streamId == active.streamId }
            }
            LaunchedEffect(selectedIdx, channels) {
                // Scrolls again whenever the channel list or the active channel changes, keeping
                // the playing channel in view.
                if (selectedIdx >= 0) listState.scrollToItem(selectedIdx)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                itemsIndexed(channels) { index, channel ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(MaterialTheme.shapes.small)
                            .onFocusChanged { focus ->
                                if (focus.isFocused) focusedStreamId.value = channel.streamId
                            }
                            .clickable(enabled = !favLoading) { onChannelClick(channel) }
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text(
                            text = "${index + 1} ${channel.name}",
                            color = if (index == selectedIdx) MaterialTheme.colorScheme.primary else OverlayTextPrimary,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (channel.streamId in favorites) {
                            Icon(
                                imageVector = Icons.Default.Favorite,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }
        }
    }
}
