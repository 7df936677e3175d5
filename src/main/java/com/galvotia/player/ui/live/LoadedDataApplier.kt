/*
 * Pushes freshly loaded live TV data into Compose state, ends the loading flag and starts playback
 * of a preferred channel when none is chosen yet.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal fun applyLoadedData(
    fetchedCategories: List<XtreamLiveCategory>,
    channels: SnapshotStateList<XtreamLiveChannel>,
    fetchedChannels: java.util.ArrayList<XtreamLiveChannel>,
    favorites: SnapshotStateList<Int>,
    player: ExoPlayer,
    serverUrl: String, username: String, password: String,
    categories: MutableState<List<XtreamLiveCategory>>,
    loading: MutableState<Boolean>,
    selectedChannel: MutableState<XtreamLiveChannel?>,
) {
    categories.value = fetchedCategories
    // Clearing before adding replaces the contents of the same SnapshotStateList in place, so
    // observers see only the new channels and none of the old ones.
    channels.clear()
    channels += fetchedChannels
    loading.value = false
    val first = preferredLiveChannel(fetchedChannels, favorites)
    // Auto-play happens only when a preferred channel exists and nothing is selected yet, so a
    // reload keeps the current selection and its playback.
    if (first != null && selectedChannel.value == null) {
        selectedChannel.value = first
        playChannel(player, first, serverUrl, username, password)
    }
}
