/*
 * Renders one row of a channel manager list, given its index: it looks up the row in items and, by
 * row kind, draws a playlist header, a section label, a category header or a channel row. Each row
 * is wired to callbacks built from helper functions that receive the shared MutableState holders
 * rather than their values, so every row reads and writes one common picking, moving and
 * multi-select state. Callbacks are wrapped in remember, keyed on the plain values they capture,
 * so they are reused across recompositions and rebuilt only when those values change. Focus
 * requesters are given only to the rows that match a reveal key, the first row or the focused
 * channel.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups

/**
 * Holds everything one list row needs, so a single instance can render any index. The MutableState
 * fields and multiChecked are shared holders that callbacks mutate. The other fields are snapshots
 * taken when the instance is built.
 */
private class ManagerRowContent(
    private val items: List<ManagerRow>,
    private val language: AppLanguage,
    private val revealFocus: FocusRequester?,
    private val searching: Boolean,
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val allCategoryIds: List<String>,
    private val visibleCategoryIds: List<String>,
    private val labels: ChannelManagerStrings,
    private val managerLocked: Set<String>,
    private val rows: List<ManagerRow>,
    private val listFocus: FocusRequester?,
    private val isTv: Boolean,
    private val multiChecked: MutableSet<Int>,
    private val multiMoveFocus: FocusRequester?,
    private val multiCancelFocus: FocusRequester?,
    private val selectedRowFocus: FocusRequester?,
    private val byCategory: LinkedHashMap<String, List<ManagedChannel>>,
    private val revealKey: MutableState<String?>,
    private val pickedPanel: MutableState<String?>,
    private val localChannelOrder: MutableState<List<String>?>,
    private val primaryAccountId: String,
    private val pickedId: MutableState<Int?>,
    private val groupMoving: MutableState<Boolean>,
    private val multiCategory: MutableState<String?>,
    private val localCategoryOrder: MutableState<List<String>?>,
    private val pickedCategory: MutableState<String?>,
    private val panelMenu: MutableState<String?>,
    private val expandedPlaylist: MutableState<String?>,
    private val expandedCategory: MutableState<String?>,
    private val focusedId: MutableState<Int?>,
    private val categoryMenu: MutableState<String?>,
    private val menuFor: MutableState<Int?>,
) {
    // The invoke operator lets the instance be called as a function with a scope and an index. The
    // index must lie within items, or the lookup throws IndexOutOfBoundsException.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        when (row) {
            is PlaylistManagerRow -> {
                val h = row.header
                // The header is always drawn expanded. It gets the reveal focus requester only
                // when its key equals revealKey. It shows as moving while pickedPanel holds its
                // group key. It gets no actions while searching.
                PlaylistGroupHeader(
                    header = h,
                    countText = PlaylistGroups.countText(
                        h,
                        tr(language, R.string.playlist_category_count),
                        tr(language, R.string.uc_special_count),
                    ),
                    isCollapsed = false,
                    listFocus = if (row.key == revealKey.value) revealFocus else null,
                    moving = pickedPanel.value == row.header.group.key,
                    actions = if (searching) null else remember(
                        context,
                        serverUrl,
                        username,
                        allCategoryIds,
                        row,
                    ) {
                        // The return value of playlistHeaderActions is passed on as it is, so the
                        // call runs during composition whenever a key changes, not on each tap.
                        // The mutable holders are not keys, because a kept result still sees their
                        // current values.
                        playlistHeaderActions(
                            context = context,
                            serverUrl = serverUrl,
                            username = username,
                            localChannelOrder = localChannelOrder,
                            localCategoryOrder = localCategoryOrder,
                            primaryAccountId = primaryAccountId,
                            panelMenu = panelMenu,
                            allCategoryIds = allCategoryIds,
                            pickedId = pickedId,
                            groupMoving = groupMoving,
                            multiChecked = multiChecked,
                            multiCategory = multiCategory,
                            pickedCategory = pickedCategory,
                            row = row,
                        )
                    },
                    onToggleCollapse = remember(row, context, serverUrl, username, allCategoryIds) {
                        // As with the actions, the helper's result itself becomes
                        // onToggleCollapse, and it is recomputed only when the row or the account
                        // and category inputs change.
                        playlistHeaderFocus(
                            context = context,
                            serverUrl = serverUrl,
                            username = username,
                            localChannelOrder = localChannelOrder,
                            localCategoryOrder = localCategoryOrder,
                            primaryAccountId = primaryAccountId,
                            pickedId = pickedId,
                            groupMoving = groupMoving,
                            multiChecked = multiChecked,
                            multiCategory = multiCategory,
                            pickedCategory = pickedCategory,
                            pickedPanel = pickedPanel,
                            allCategoryIds = allCategoryIds,
                            revealKey = revealKey,
                            expandedPlaylist = expandedPlaylist,
                            row = row,
                        )
                    },
                    onMoveHandle = remember(visibleCategoryIds, context, serverUrl, username, allCategoryIds, row) {
                        // visibleCategoryIds is a key here, unlike for the toggle callback,
                        // because this helper receives it and would otherwise keep an out-of-date
                        // list.
                        playlistMoveHandle(
                            context = context,
                            serverUrl = serverUrl,
                            username = username,
                            localCategoryOrder = localCategoryOrder,
                            pickedPanel = pickedPanel,
                            row = row,
                            allCategoryIds = allCategoryIds,
                            visibleCategoryIds = visibleCategoryIds,
                        )
                    },
                )
            }
            is SectionManagerRow -> {
                PlaylistGroupLabel(row.label, false)
            }
            is CategoryHeaderRow -> {
                // The count text fills the {n} placeholder with row.count, so a count of 12 puts
                // "12" in its place. watchFocus goes only to the row whose key matches the first
                // entry of rows, which must therefore be non-empty. The drag handle exists only
                // off TV, outside search, and for categories that are not special.
                CategoryHeader(
                    row = row,
                    countText = tr(language, R.string.channel_count).replace("{n}", row.count.toString()),
                    hiddenLabel = labels.hidden,
                    lockedLabel = tr(language, R.string.uc_badge),
                    isLocked = row.categoryId in managerLocked,
                    moving = pickedCategory.value == row.categoryId,
                    watchFocus = if (row.key == rows.first().key) listFocus else null,
                    listFocus = if (row.key == revealKey.value) revealFocus else null,
                    onMoveHandle = if (!isTv && !searching && !row.special) remember(
                        context,
                        serverUrl,
                        username,
                        allCategoryIds,
                        row,
                    ) {
                        {
                            // The extra braces make remember store a lambda that calls
                            // pickCategory on each use, unlike the playlist callbacks, whose
                            // helper results are stored directly.
                            pickCategory(
                                context = context,
                                serverUrl = serverUrl,
                                username = username,
                                localCategoryOrder = localCategoryOrder,
                                primaryAccountId = primaryAccountId,
                                localChannelOrder = localChannelOrder,
                                pickedId = pickedId,
                                groupMoving = groupMoving,
                                multiChecked = multiChecked,
                                multiCategory = multiCategory,
                                pickedCategory = pickedCategory,
                                expandedCategory = expandedCategory,
                                allCategoryIds = allCategoryIds,
                                row = row,
                            )
                        }
                    } else null,
                    onRowFocus = remember {
                        {
                            // Focusing a category header clears the focused channel, so no channel
                            // row stays highlighted or keeps the selected-row focus requester. The
                            // lambda reads the holder when it runs, which is why remember needs no
                            // keys.
                            focusedId.value = null
                        }
                    },
                    onHeaderRight = remember(row, context, serverUrl, username, allCategoryIds) {
                        {
                            // Pressing right on the header goes through moveHandle. The helper
                            // gets categoryMenu and expandedCategory so it can change either one
                            // alongside the move state.
                            moveHandle(
                                context = context,
                                serverUrl = serverUrl,
                                username = username,
                                localCategoryOrder = localCategoryOrder,
                                primaryAccountId = primaryAccountId,
                                localChannelOrder = localChannelOrder,
                                pickedId = pickedId,
                                groupMoving = groupMoving,
                                multiChecked = multiChecked,
                                multiCategory = multiCategory,
                                pickedCategory = pickedCategory,
                                categoryMenu = categoryMenu,
                                expandedCategory = expandedCategory,
                                allCategoryIds = allCategoryIds,
                                row = row,
                            )
                        }
                    },
                    onMenu = remember(context, serverUrl, username, allCategoryIds, row) { categoryMenu(
                        context = context,
                        serverUrl = serverUrl,
                        username = username,
                        localCategoryOrder = localCategoryOrder,
                        primaryAccountId = primaryAccountId,
                        localChannelOrder = localChannelOrder,
                        allCategoryIds = allCategoryIds,
                        pickedId = pickedId,
                        groupMoving = groupMoving,
                        multiChecked = multiChecked,
                        multiCategory = multiCategory,
                        pickedCategory = pickedCategory,
                        categoryMenu = categoryMenu,
                        row = row,
                    ) },
                    actions = remember(row, visibleCategoryIds, context, serverUrl, username, allCategoryIds) {
                        // categoryActions is keyed on visibleCategoryIds as well, since that list
                        // is passed to it.
                        categoryActions(
                            row = row,
                            context = context,
                            serverUrl = serverUrl,
                            username = username,
                            localCategoryOrder = localCategoryOrder,
                            pickedCategory = pickedCategory,
                            allCategoryIds = allCategoryIds,
                            visibleCategoryIds = visibleCategoryIds,
                        )
                    },
                    onDrop = remember(context, serverUrl, username, allCategoryIds) {
                        {
                            // The drop callback has no row key, because dropCategory is given no
                            // row. It works from whatever category pickedCategory holds when the
                            // drop happens.
                            dropCategory(
                                context = context,
                                serverUrl = serverUrl,
                                username = username,
                                localCategoryOrder = localCategoryOrder,
                                allCategoryIds = allCategoryIds,
                                pickedCategory = pickedCategory,
                            )
                        }
                    },
                )
            }
            is ChannelItemRow -> {
                // With multiCategory set to category "7" and groupMoving false, every channel in
                // "7" gets moving true and every other channel gets false.
                val channelItem = row.item
                // Multi-select applies to this channel's category while no group move is running.
                val moving = multiCategory.value != null && multiCategory.value == channelItem.categoryId && !groupMoving.value
                // A row is highlighted only when a channel is focused and its id equals this row's
                // id. A null focusedId never highlights a row.
                val rowSelected = focusedId.value != null && channelItem.streamId == focusedId.value
                // The row follows a move if it is the single picked channel, or if a group move is
                // running and the row is checked. For example, with groupMoving true and
                // multiChecked holding 5 and 9, the row with id 9 moves and the row with id 4 does
                // not.
                val followMove = channelItem.streamId == pickedId.value || (groupMoving.value && multiChecked.contains(channelItem.streamId))
                // The value is null outside multi-select for this category. Inside it, the value
                // is true or false by membership in multiChecked.
                val checkValue = if (moving) multiChecked.contains(channelItem.streamId) else null
                // During multi-select, focus moves to the move control once anything is checked,
                // and to the cancel control while multiChecked is empty. Outside multi-select
                // there is no zone focus.
                val zoneFocus = if (moving) (if (multiChecked.isNotEmpty()) multiMoveFocus else multiCancelFocus) else null
                // listFocus goes only to the first row of rows, and selectedRowFocus only to the
                // channel whose id is in focusedId.
                ChannelRow(
                    item = channelItem,
                    labels = labels,
                    highlighted = rowSelected,
                    moving = followMove,
                    checked = checkValue,
                    zoneFocus = zoneFocus,
                    isTv = isTv,
                    listFocus = if (row.key == rows.first().key) listFocus else null,
                    selectedRowFocus = if (channelItem.streamId == focusedId.value) selectedRowFocus else null,
                    onRowFocus = remember(channelItem) {
                        {
                            // This sets the value that rowSelected and selectedRowFocus compare
                            // against, and that a category header's focus clears.
                            focusedId.value = channelItem.streamId
                        }
                    },
                    onToggleHidden = remember(context, serverUrl, username, channelItem) {
                        {
                            toggleChannelHidden(context, serverUrl, username, channelItem)
                        }
                    },
                    onMenu = remember(moving, channelItem, context, serverUrl, username, searching) {
                        {
                            // moving and searching are keys because the lambda captures them as
                            // plain booleans. Without those keys, a kept lambda would act in an
                            // old mode. In multi-select the menu press adds or removes this
                            // channel in multiChecked. Otherwise it opens the menu for this
                            // channel by setting menuFor, and while searching it does nothing.
                            if (moving) {
                                // The press toggles membership: if the set has 2 and 5, pressing
                                // on 5 leaves only 2, and pressing on 8 adds 8.
                                if (multiChecked.contains(channelItem.streamId)) multiChecked.remove(channelItem.streamId) else multiChecked.add(
                                    channelItem.streamId
                                )
                            } else if (!searching) {
                                menuFor.value = channelItem.streamId
                            }
                        }
                    },
                    onMove = remember(byCategory, context, serverUrl, username, channelItem) {
                        // The helper's return value is used directly as onMove. It is keyed on
                        // byCategory because the grouped channel map is one of its inputs.
                        channelMoveMenu(
                            channelItem,
                            byCategory,
                            context,
                            serverUrl,
                            username,
                            primaryAccountId,
                            localChannelOrder,
                            groupMoving,
                            multiChecked,
                            focusedId,
                            pickedId,
                        )
                    },
                    onHandle = remember(moving, context, serverUrl, username, channelItem) {
                        {
                            // The current moving flag is passed in, and it is a remember key, so
                            // the helper always acts in the row's present mode.
                            channelHandle(
                                moving,
                                channelItem,
                                context,
                                serverUrl,
                                username,
                                primaryAccountId,
                                localChannelOrder,
                                groupMoving,
                                multiChecked,
                                pickedId,
                                multiCategory,
                                menuFor,
                            )
                        }
                    },
                    onMoveHandle = if (!isTv && !searching) {
                        // The handle exists only off TV and outside search. Which lambda it gets
                        // is decided by reading groupMoving during composition, so starting or
                        // ending a group move recomposes the row and swaps the handler.
                        if (groupMoving.value) {
                            // While a group move is running, the handle only marks this channel as
                            // focused and leaves the checked set and the picks alone.
                            remember(channelItem) { { focusedId.value = channelItem.streamId } }
                        } else remember(context, serverUrl, username, allCategoryIds, channelItem) { {
                            // Outside a group move, the handle passes every pick and multi-select
                            // holder to toggleMultiPick, together with this channel and focusedId.
                            toggleMultiPick(
                                context,
                                serverUrl,
                                username,
                                localChannelOrder,
                                localCategoryOrder,
                                primaryAccountId,
                                multiChecked,
                                pickedId,
                                groupMoving,
                                multiCategory,
                                pickedCategory,
                                allCategoryIds,
                                channelItem,
                                focusedId,
                            )
                        } }
                    } else null,
                    onDrop = remember(context, serverUrl, username) {
                        {
                            // A drop resets all channel move state: the multi-select category, the
                            // checked set, the single pick and the group-move flag. Afterwards
                            // moving, followMove and checkValue come out false or null for every
                            // channel row.
                            multiCategory.value = null
                            multiChecked.clear()
                            pickedId.value = null
                            groupMoving.value = false
                        }
                    },
                )
            }
        }
    }

}
