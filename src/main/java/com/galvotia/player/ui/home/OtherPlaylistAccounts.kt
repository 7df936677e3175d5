/*
 * Builds the list of other playlist accounts. Whatever takeDueSelected returns comes first, then
 * imported accounts other than the active one. Duplicates are dropped by id, keeping the first
 * occurrence.
 */
package com.galvotia.player.ui.home

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.ui.common.BackgroundContentUpdate

internal suspend fun otherPlaylistAccounts(
    context: Context,
    imported: List<String>,
    active: PlaylistAccount?,
): List<PlaylistAccount> = buildList {
    // These entries are added without the active-account check applied below.
    BackgroundContentUpdate.takeDueSelected(context).forEach {
        add(it)
    }
    PlaylistAccounts.list(context).forEach {
        if (it.id in imported && it.id != active?.id) add(it)
    }
}.distinctBy { it.id }
