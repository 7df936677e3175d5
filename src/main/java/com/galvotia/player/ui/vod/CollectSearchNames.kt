package com.galvotia.player.ui.vod

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.vod.VodRepo.NameRef
import com.galvotia.player.ui.vod.VodRepo.SearchLabels

/**
 * Search mode: every movie/series name of the searched account plus every other
 * saved playlist, read from the on-device catalog rather than the network. An
 * account whose catalog was never saved adds no names.
 */
suspend fun collectSearchNames(
    serverUrl: String,
    username: String,
    password: String,
    allowedOf: (List<Pair<String, String>>) -> Set<String>,
    context: Context,
    kind: String,
): Pair<ArrayList<NameRef>, SearchLabels> = buildList<NameRef> {
    // The searched account's catalog key; it seeds seenKeys below and is part of the returned
    // search id.
    val primaryKey = CatalogDb.keyOf(serverUrl, username, password)
    // Folder-masked primary items are excluded from search too. Titles with a
    // blank folder are always allowed. The caller picks the mask.
    val primaryAllowed = allowedOf(CatalogDb.categories(context, primaryKey, kind))
    CatalogDb.names(context, primaryKey, kind).forEach { row ->
        val category = row.third
        // A blank folder always passes, so the mask only drops titles filed under a folder it
        // excludes.
        if (category.isBlank() || category in primaryAllowed) {
            add(NameRef(null, primaryKey, 0, row.first.toInt(), row.second))
        }
    }
}.let { primaryRefs ->
    // Every saved account other than the active one adds its names as well;
    // each catalog key is read only once.
    val accounts = PlaylistAccounts
    val active = accounts.active(context)
    // With no active account, active?.id is null and every saved account is kept.
    val targets = accounts.list(context).filter { it.id != active?.id }

    // Names come straight out of the saved catalog DB, with no network.
    val names = ArrayList(primaryRefs)
    val slotForId = HashMap<String, Int>()
    // Seeding with the searched key means an account sharing its catalog adds nothing twice.
    val seenKeys = HashSet<String>().apply { add(primaryKey) }

    targets.forEach { account ->
        val key = CatalogDb.keyOf(account.serverUrl, account.username, account.password)
        // A duplicate key is skipped before slotForId gets an entry for that account.
        if (!seenKeys.add(key)) return@forEach
        val slot = MergedLive.slotOf(context, account.id)
        slotForId[account.id] = slot
        CatalogDb.names(context, key, kind).forEach { row ->
            names.add(NameRef(account, key, slot, row.first.toInt(), row.second))
        }
    }
    val current = active
    val primarySlot = if (current != null) MergedLive.slotOf(context, current.id) else 0
    // A label is set only when some name came from another account.
    val searchLabel = if (names.any { it.account != null } && current != null) current.label else null
    Pair(
        names,
        SearchLabels(
            "search|" + seenKeys.sorted().joinToString("|"),
            searchLabel,
            primarySlot,
            slotForId,
        ),
    )
}
