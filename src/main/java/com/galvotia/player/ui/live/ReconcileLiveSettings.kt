/*
 * Merges the stored live category settings with the server's current categories. Each channel is
 * then keyed by category id, category name and channel name against the merged result, and any
 * exception becomes a failed Result.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.SettingsReconcile
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel

internal suspend fun reconcileLiveSettings(
    serverCats: List<XtreamLiveCategory>,
    context: Context,
    serverUrl: String,
    username: String,
    raw: List<XtreamLiveChannel>,
): Result<Unit> =
    runCatching {
        // Maps category id to name, and with duplicate ids the last category wins.
        val metaLookup = serverCats.associate { it.categoryId to it.categoryName }
        val serverRefs = serverCats.map { CategoryRef(it.categoryId, it.categoryName) }
        val merged =
            AccountSettingsStore.reconcileSection(
                context,
                serverUrl,
                username,
                CatalogSection.LIVE,
                serverRefs,
            )
        // A channel whose category id is not among the server categories gets an empty category
        // name in its key.
        val channelEvents = raw.map { ch ->
            ch.streamId to SettingsReconcile.channelKey(
                ch.categoryId,
                metaLookup[ch.categoryId] ?: "",
                ch.name,
            )
        }
        AccountSettingsStore.reconcileChannels(context, serverUrl, username, channelEvents, merged)
    }
