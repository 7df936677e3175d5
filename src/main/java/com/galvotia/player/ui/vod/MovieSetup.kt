package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.ui.live.MergedLive

suspend fun VodRepo.movieSetup(
    download: Boolean, serverUrl: String, username: String,
    password: String, context: Context
): VodRepo.Setup {
    // Download errors are ignored on purpose so the stored catalog is still shown.
    if (download) runCatching {
        ensureMovies(context, serverUrl, username, password)   // نتجاهل الخطأ: ما هو مخزّن يُعرَض
    }
    val primary = CatalogDb.keyOf(serverUrl, username, password)
    val (primaryAccount, others) = othersOf(context, primary)
    val setup = buildSetup(context, primary, "vod", others)
    MergedVod.prepareMovies(
        primary = setup.accs.joinToString("|"),
        primaryLabel = if (setup.others.isNotEmpty() && primaryAccount != null) primaryAccount.label else null,
        primarySlot = primaryAccount?.let { MergedLive.slotOf(context, it.id) } ?: 0,
        otherSlots = setup.others.associate { it.account.id to it.slot },
        guestLabels = setup.virtualCategories.mapValues { (_, c) ->
            setup.otherOf(c.first)?.account?.label.orEmpty()
        }
    )
    // Cached only after MergedVod is prepared with this same setup.
    lastMovies = setup
    return setup
}
