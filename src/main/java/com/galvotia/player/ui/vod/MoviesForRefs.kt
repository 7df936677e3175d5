package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamVodStream
import com.galvotia.player.ui.live.MergedLive

suspend fun VodRepo.moviesForRefs(
    refs: List<VodRepo.NameRef>, context: Context
): List<XtreamVodStream> {
    val byKey = HashMap<String, XtreamVodStream>()
    // One query per account; the "acc|id" key keeps equal ids from different accounts apart.
    refs.groupBy { it.acc }.forEach { (accKey, group) ->
        CatalogDb.moviesByIds(context, accKey, group.map { it.id }).forEach { (id, m) ->
            byKey["$accKey|$id"] = m
        }
    }
    return refs.mapNotNull { r ->
        var m = byKey["${r.acc}|${r.id}"] ?: return@mapNotNull null
        // Refs without an account stay as stored; the others get the virtual id and category of
        // their slot.
        r.account?.let { a ->
            val v = MergedLive.virtualId(r.slot, a.id, m.streamId)
            MergedVod.registerMovie(v, a, m)
            m = m.copy(streamId = v, categoryId = MergedLive.virtualCategoryId(r.slot, m.categoryId))
        }
        m
    }
}
