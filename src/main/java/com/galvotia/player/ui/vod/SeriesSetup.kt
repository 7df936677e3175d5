package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.ui.live.MergedLive

internal suspend fun seriesSetup(download: Boolean, serverUrl: String, username: String, password: String, context: Context): VodRepo.Setup {
    // A failed download is ignored, so setup proceeds with whatever is already stored.
    if (download) runCatching { VodRepo.ensureSeries(context, serverUrl, username, password) }
    val key = CatalogDb.keyOf(serverUrl, username, password)
    val (account, others) = VodRepo.othersOf(context, key)
    val setup = VodRepo.buildSetup(context, key, "series", others)
    MergedVod.prepareSeries(
        accKey = setup.accs.joinToString("|"),
        combinedLabel = setup.others.takeIf { it.isNotEmpty() && account != null }?.let { account!!.label },
        primarySlot = account?.let { MergedLive.slotOf(context, it.id) } ?: 0,
        otherAccounts = setup.others.associate { it.account.id to it.slot },
        virtualCategories = setup.virtualCategories.mapValues { (_, virtualCategory) ->
            val other = setup.otherOf(virtualCategory.first)
            // A virtual category with no matching account gets an empty label.
            other?.account?.label ?: ""
        },
    )
    VodRepo.lastSeries = setup
    return setup
}
