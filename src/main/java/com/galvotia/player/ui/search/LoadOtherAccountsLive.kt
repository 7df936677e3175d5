/*
 * Merges live channels from the active account and all other accounts, only when an active account
 * and at least one other exist; failures are swallowed.
 */
package com.galvotia.player.ui.search

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.ui.live.MergedLive

internal suspend fun loadOtherAccountsLive(context: Context) {
    runCatching {
        val active = PlaylistAccounts.active(context)
        val others = PlaylistAccounts.list(context).filter { it.id != active?.id }
        if (active != null && others.isNotEmpty()) {
            MergedLive.load(context, active, others)
        }
    }
}
