package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.live.MergedLive

/** تحميل أفلام بمعرّفات افتراضية (≥0 للأساسي، <0 للضيوف). */
suspend fun VodRepo.moviesByIds(
    ids: List<Int>, context: Context, setup: VodRepo.Setup
): List<XtreamVodStream> {
    if (ids.isEmpty()) return emptyList()
    val byId = HashMap<Int, XtreamVodStream>()
    // الأساسي: مباشرة بالمعرّف
    byId.putAll(CatalogDb.moviesByIds(context, setup.primaryAcc, ids.filter { it >= 0 }))
    // الضيوف: نترجم المعرّف الافتراضي إلى الحقيقي لكل حساب ونحمّل بالمعرّف
    val guestVids = ids.filter { it < 0 }
    // Negative ids belong to guests; each guest maps them to its own real ids, and ids it doesn't
    // know are skipped.
    if (guestVids.isNotEmpty()) {
        for (other in setup.others) {
            val reals = realIds(context, other, guestVids, "vod")
            if (reals.isNotEmpty()) {
                CatalogDb.moviesByIds(context, other.acc, reals.keys).forEach { (r, m) ->
                    val v = reals[r] ?: return@forEach
                    MergedVod.registerMovie(v, other.account, m)
                    // Re-keyed to the virtual id and the slot's category so guest movies never
                    // collide with primary ones.
                    byId[v] = m.copy(
                        streamId = v, categoryId = MergedLive.virtualCategoryId(other.slot, m.categoryId)
                    )
                }
            }
        }
    }
    // Keeps the input order, drops ids that were not found, and keeps duplicates once.
    return ids.mapNotNull { byId[it] }.distinctBy { it.streamId }
}
