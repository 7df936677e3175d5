/*
 * Callable for a playlist header tap that compares pickedPanel with the row's group key to choose
 * between dropPanel and a reset path. The reset path calls cancelPanel, dropChannel and
 * dropCategory in that order over the shared state, then writes expandedPlaylist. Row must be a
 * PlaylistManagerRow; otherwise the first cast throws before any state changes.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class PlaylistHeaderAction(
    private val row: ManagerRow,
    private val pickedPanel: MutableState<String?>,
    private val localCategoryOrder: MutableState<List<String>?>,
    private val allCategoryIds: List<String>,
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val revealKey: MutableState<String?>,
    private val multiChecked: MutableList<Int>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val primaryAccountId: String,
    private val pickedId: MutableState<Int?>,
    private val groupMoving: MutableState<Boolean>,
    private val multiCategory: MutableState<String?>,
    private val pickedCategory: MutableState<String?>,
    private val expandedPlaylist: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Tapping the picked panel group drops it there.
        // Otherwise cancel every pick, then toggle this group's expansion.
        if (pickedPanel.value == (row as PlaylistManagerRow).header.group.key) {
            dropPanel(
                pickedPanel, localCategoryOrder, allCategoryIds, context, serverUrl,
                username, revealKey
            )
        } else {
            cancelPanel(pickedPanel, localCategoryOrder, revealKey)
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
            dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
            // An expanded header gives null and a collapsed one gives its key; e.g. key "news"
            // with expanded false sets expandedPlaylist to "news". Because it is a single value,
            // it holds at most one playlist key at a time.
            expandedPlaylist.value =
                if ((row as PlaylistManagerRow).header.expanded) null else (row as PlaylistManagerRow).header.group.key
        }
    }
}
