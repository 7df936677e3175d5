package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Downloads the movie catalog for every other merged playlist that doesn't
 * have one saved yet. Accounts already saved are skipped, so this is cheap
 * to re-run. Returns whether anything new was saved. Per-account failures
 * are swallowed so one dead server doesn't block the rest.
 */
suspend fun downloadMissingMovies(context: Context): Boolean {
    var any = false
    for (account in MergedVod.others(context).second) {
        val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
        // Already saved, so the server is not contacted.
        if (CatalogDb.savedAt(context, key, "vod") > 0L) continue
        runCatching { VodRepo.ensureMovies(context, account.serverUrl, account.username, account.password) }
        // Checked again because runCatching drops the error. Only a catalog saved by this pass
        // sets any.
        if (CatalogDb.savedAt(context, key, "vod") > 0L) any = true
    }
    return any
}
