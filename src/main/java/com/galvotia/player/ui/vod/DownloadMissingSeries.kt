package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb

/**
 * Series twin of [downloadMissingMovies]: every other merged playlist without a
 * saved series catalog is downloaded (accounts already saved are skipped, so this
 * is cheap to re-run). Returns whether anything new was saved. Per-account
 * failures are swallowed so one dead server doesn't block the rest.
 */
suspend fun downloadMissingSeries(context: Context): Boolean {
    var any = false
    for (account in MergedVod.others(context).second) {
        val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
        // Already saved, so the server is not contacted.
        if (CatalogDb.savedAt(context, key, "series") > 0L) continue
        runCatching { VodRepo.ensureSeries(context, account.serverUrl, account.username, account.password) }
        // Checked again because runCatching drops the error. Only a catalog saved by this pass
        // sets any.
        if (CatalogDb.savedAt(context, key, "series") > 0L) any = true
    }
    return any
}
