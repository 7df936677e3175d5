/*
 * Reads a saved live TV snapshot off the main thread. If one exists, its categories, channels and
 * save time replace the current ones, and a preferred channel is played when none is selected yet.
 * With no snapshot and no channels already loaded, it shows a failure message and clears the
 * starting flag.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.R
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCachedLiveTv(
    channels: MutableList<XtreamLiveChannel>,
    favorites: List<Int>,
    language: AppLanguage,
    context: Context,
    serverUrl: String,
    username: String,
    password: String,
    cacheChecked: MutableState<Boolean>,
    categories: MutableState<List<XtreamLiveCategory>>,
    lastContentUpdate: MutableState<Long>,
    selectedChannel: MutableState<XtreamLiveChannel?>,
    player: ExoPlayer,
    error: MutableState<String?>,
    starting: MutableState<Boolean>,
) {
    val cached = withContext(Dispatchers.IO) {
        LiveTvCache.load(context, serverUrl, username, password)
    }
    // Set before the result is inspected, so callers see the check as done whether or not a
    // snapshot was found.
    cacheChecked.value = true
    if (cached != null) {
        categories.value = cached.categories
        channels.clear()
        channels.addAll(cached.channels)
        lastContentUpdate.value = cached.savedAt
        if (selectedChannel.value == null) {
            preferredLiveChannel(cached.channels, favorites)?.let { ch ->
                selectedChannel.value = ch
                playChannel(player, ch, serverUrl, username, password)
            }
        }
    } else if (channels.isEmpty()) {
        // A missing snapshot counts as an error only when nothing is loaded, so existing channels
        // stay in place.
        error.value = tr(language, R.string.update_failed_playlist)
        starting.value = false
    }
}
