/*
 * Caches the live TV catalog (categories and channels) for each server account in three layers:
 * the memory layer reached through CatalogDb.remembered, the CatalogDb database, and a legacy JSON
 * file in the app files directory. Reads go through load. It checks memory first, then serializes
 * callers per account key and caps concurrent disk reads before readLocked consults the database.
 * If the database has no save, readLocked migrates the JSON file into it. save writes to the
 * database first and falls back to the JSON file only when that write fails, and freshness is
 * judged against the TTL taken from the settings.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.CatalogRefresh
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import org.json.JSONArray
import org.json.JSONObject

object LiveTvCache {
    /**
     * At most two database or file reads run at once across all accounts, and the fair flag hands
     * permits out in arrival order.
     */
    private val readGate = Semaphore(2, true)
    /**
     * Holds one monitor per account key, so concurrent loads of the same account queue behind the
     * first one instead of reading the database twice.
     */
    private val locks = ConcurrentHashMap<String, Any>()

    /**
     * savedAt holds the wall-clock milliseconds of the save, and isFresh treats zero or less as
     * never saved.
     */
    data class Snapshot(
        val savedAt: Long,
        val categories: List<XtreamLiveCategory>,
        val channels: List<XtreamLiveChannel>
    )

    // Durée de vie du cache selon la plage choisie dans les réglages.
    val CACHE_TTL_MS: Long
        get() = when (SettingsStore.current.catalogRefresh) {
            // EVERY_LAUNCH shares the daily value of 86,400,000 ms. Weekly is 604,800,000 ms and
            // monthly is 2,592,000,000 ms, all computed in Long.
            CatalogRefresh.EVERY_LAUNCH, CatalogRefresh.DAILY -> 24L * 60 * 60 * 1000
            CatalogRefresh.WEEKLY -> 7L * 24 * 60 * 60 * 1000
            CatalogRefresh.MONTHLY -> 30L * 24 * 60 * 60 * 1000
        }

    /**
     * Example with DAILY: a savedAt of 1,000 is still fresh at now 86,400,999 (difference
     * 86,399,999) and stale from 86,401,000 on.
     */
    fun isFresh(snapshot: Snapshot, nowMillis: Long = System.currentTimeMillis()): Boolean =
        snapshot.savedAt > 0 && nowMillis - snapshot.savedAt < CACHE_TTL_MS

    /**
     * Returns null when no layer yields any channel. With allowMigration false, nothing is stored
     * in memory, written to the database or deleted, so a read-only caller leaves every layer as
     * it found it.
     */
    fun load(
        context: Context,
        baseUrl: String,
        username: String,
        password: String,
        allowMigration: Boolean = true
    ): Snapshot? {
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        (db.remembered("live", key) as? Snapshot)?.let { return it }

        // Callers that missed memory wait here, so only the first one for a key reads from disk
        // and the rest pick up its result in the second check.
        synchronized(lockOf(key)) {
            // Un autre thread peut avoir rempli la couche mémoire pendant l'attente.
            (db.remembered("live", key) as? Snapshot)?.let { return it }
            // The permit is taken inside the per-key lock, so threads waiting on the same key hold
            // no permit. It is released in finally even if the read throws.
            readGate.acquireUninterruptibly()
            try {
                return readLocked(context, db, key, baseUrl, username, password, allowMigration)
            } finally {
                readGate.release()
            }
        }
    }

    private fun readLocked(
        context: Context,
        db: CatalogDb,
        key: String,
        baseUrl: String,
        username: String,
        password: String,
        allowMigration: Boolean
    ): Snapshot? {
        // A positive timestamp means the database holds a live save for this key, and then the
        // legacy file is never consulted.
        val savedAt = db.savedAt(context, key, "live")
        if (savedAt > 0L) {
            val t0 = android.os.SystemClock.elapsedRealtime()
            val channels = db.liveChannels(context, key)
            // An empty channel list is reported as no cache even though savedAt is positive, and
            // it does not fall back to the JSON file.
            if (channels.isEmpty()) {
                return null
            }
            val snapshot = Snapshot(
                savedAt = savedAt,
                categories = db.categories(context, key, "live"),
                channels = channels
            )
            if (allowMigration) {
                db.remember("live", key, snapshot)
            }
            // Duration uses elapsedRealtime, which is unaffected by wall-clock changes.
            com.galvotia.player.data.net.ErrorJournal.log(
                "DB",
                "live ${channels.size} / ${android.os.SystemClock.elapsedRealtime() - t0} ms"
            )
            return snapshot
        }

        // Migration progressive : l'ancien JSON n'est supprimé qu'après un enregistrement réussi en base.
        val legacy = loadLegacy(context, baseUrl, username, password) ?: return null
        // A read-only caller gets the legacy data without it being written to the database or the
        // file being deleted.
        if (!allowMigration) {
            return legacy
        }
        val migrated = db.saveLive(
            context,
            key,
            legacy.savedAt,
            legacy.categories,
            legacy.channels
        )
        // If saveLive fails, the file is kept so a later load retries the migration, and any
        // delete error is swallowed.
        if (migrated) {
            runCatching { cacheFile(context, baseUrl, username, password).delete() }
        }
        // The snapshot is remembered even when migration failed, so later loads in this process
        // skip parsing the file again.
        db.remember("live", key, legacy)
        return legacy
    }

    // La couche mémoire ou la base suffit, sans lire tous les canaux.
    fun categories(
        context: Context,
        baseUrl: String,
        username: String,
        password: String
    ): List<XtreamLiveCategory> {
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        (db.remembered("live", key) as? Snapshot)?.let { return it.categories }
        return if (db.savedAt(context, key, "live") > 0L) {
            db.categories(context, key, "live")
        } else {
            // Sources anciennes : repli sur l'ancien fichier JSON.
            load(context, baseUrl, username, password)?.categories.orEmpty()
        }
    }

    fun exists(context: Context, baseUrl: String, username: String, password: String): Boolean {
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        // Only checks that some layer has something. It does not check that the contents parse or
        // hold channels, so true does not guarantee that load returns non-null.
        return db.remembered("live", key) != null ||
            db.savedAt(context, key, "live") > 0L ||
            cacheFile(context, baseUrl, username, password).exists()
    }

    fun savedAt(context: Context, baseUrl: String, username: String, password: String): Long {
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        return (db.remembered("live", key) as? Snapshot)?.savedAt
            ?: db.savedAt(context, key, "live")
    }

    // Lecture partielle pour un rendu anticipé.
    fun peek(
        context: Context,
        baseUrl: String,
        username: String,
        password: String,
        categoryId: String?,
        favoriteStreamIds: Collection<Int>,
        limit: Int
    ): Snapshot? = runCatching {
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        // A full snapshot already in memory makes peek return null, since load would return it
        // without touching the database.
        if (db.remembered("live", key) != null) {
            return null
        }
        val savedAt = db.savedAt(context, key, "live")
        if (savedAt <= 0L) {
            return null
        }
        val t0 = android.os.SystemClock.elapsedRealtime()
        // The result is partial, so it is never remembered or used to judge what load would
        // return.
        val channels = db.liveChannelsPart(context, key, categoryId, favoriteStreamIds, limit)
        if (channels.isEmpty()) {
            return null
        }
        val snapshot = Snapshot(savedAt, db.categories(context, key, "live"), channels)
        com.galvotia.player.data.net.ErrorJournal.log(
            "DB",
            "live début ${channels.size} / ${android.os.SystemClock.elapsedRealtime() - t0} ms"
        )
        // Pas de mise en mémoire : l'instantané n'est que partiel.
        snapshot
    }.getOrNull()

    fun save(
        context: Context,
        baseUrl: String,
        username: String,
        password: String,
        categories: List<XtreamLiveCategory>,
        channels: List<XtreamLiveChannel>
    ) {
        // An empty channel list is ignored, leaving whatever every layer already holds untouched.
        if (channels.isEmpty()) {
            return
        }
        val db = CatalogDb
        val key = db.keyOf(baseUrl, username, password)
        // toList copies the caller's lists, so later changes to them do not alter the stored
        // snapshot.
        val snapshot = Snapshot(System.currentTimeMillis(), categories.toList(), channels.toList())
        if (db.saveLive(
                context,
                key,
                snapshot.savedAt,
                snapshot.categories,
                snapshot.channels
            )
        ) {
            // Memory is updated only after the database write succeeds. The legacy file is then
            // removed so that exists and the migration path no longer see an older copy.
            db.remember("live", key, snapshot)
            runCatching { cacheFile(context, baseUrl, username, password).delete() }
            return
        }
        // DB inutilisable : on conserve tout de même la session dans la RAM.
        db.remember("live", key, snapshot)
        // Any failure while building or writing the JSON is swallowed, and the memory copy above
        // still serves this process.
        runCatching {
            val root = JSONObject().put("saved_at", snapshot.savedAt)
            val cats = JSONArray()
            categories.forEach { category ->
                cats.put(
                    JSONObject()
                        .put("id", category.categoryId)
                        .put("name", category.categoryName)
                        .put("parent", category.parentId)
                )
            }
            val streams = JSONArray()
            channels.forEach { channel ->
                streams.put(
                    JSONObject()
                        .put("stream_id", channel.streamId)
                        .put("name", channel.name)
                        .put("category_id", channel.categoryId)
                        .put("stream_icon", channel.streamIcon)
                        .put("stream_type", channel.streamType)
                        .put("epg_channel_id", channel.epgChannelId)
                        .put("tv_archive", channel.tvArchive)
                        .put("tv_archive_days", channel.tvArchiveDays)
                )
            }
            root.put("categories", cats).put("channels", streams)
            val file = cacheFile(context, baseUrl, username, password)
            // Writing to a sibling .tmp file and renaming means that, when the rename succeeds, no
            // reader sees a half-written file.
            val temporary = File(file.parentFile, "${file.name}.tmp")
            temporary.writeText(root.toString(), Charsets.UTF_8)
            // When the rename fails, the same text is written straight over the target and the
            // temporary file is removed.
            if (!temporary.renameTo(file)) {
                java.io.FileOutputStream(file).use { output ->
                    output.write(root.toString().toByteArray(Charsets.UTF_8))
                    output.flush()
                }
                temporary.delete()
            }
        }
    }

    /**
     * Unreadable or malformed files yield null through runCatching rather than an exception.
     */
    private fun loadLegacy(
        context: Context,
        baseUrl: String,
        username: String,
        password: String
    ): Snapshot? = runCatching {
        val file = cacheFile(context, baseUrl, username, password)
        if (!file.exists()) return null
        val root = JSONObject(file.readText(Charsets.UTF_8))
        // A missing or non-positive saved_at makes the whole file count as absent.
        val savedAt = root.optLong("saved_at", 0L)
        if (savedAt <= 0L) {
            return null
        }

        val categoriesJson = root.optJSONArray("categories") ?: JSONArray()
        val categories = mutableListOf<XtreamLiveCategory>()
        for (index in 0 until categoriesJson.length()) {
            val item = categoriesJson.optJSONObject(index) ?: continue
            val categoryId = item.optString("id", "").trim()
            val categoryName = item.optString("name", "").trim()
            // Categories with a blank id or name are skipped, and a missing parent defaults to
            // "0".
            if (categoryId.isBlank() || categoryName.isBlank()) {
                continue
            }
            categories.add(
                XtreamLiveCategory(
                    categoryId = categoryId,
                    categoryName = categoryName,
                    parentId = item.optString("parent", "0")
                )
            )
        }

        val channelsJson = root.optJSONArray("channels") ?: JSONArray()
        val channels = mutableListOf<XtreamLiveChannel>()
        for (index in 0 until channelsJson.length()) {
            val item = channelsJson.optJSONObject(index) ?: continue
            val streamId = item.optInt("stream_id", 0)
            val name = item.optString("name", "").trim()
            // A channel needs a positive stream_id and a non-blank name, so an entry whose
            // stream_id is missing, 0 or negative is dropped.
            if (streamId <= 0 || name.isBlank()) {
                continue
            }
            channels.add(
                XtreamLiveChannel(
                    streamId = streamId,
                    name = name,
                    categoryId = item.optString("category_id", "").trim(),
                    streamIcon = item.optString("stream_icon", "").trim(),
                    streamType = item.optString("stream_type", "").trim(),
                    epgChannelId = item.optString("epg_channel_id", "").trim(),
                    tvArchive = item.optBoolean("tv_archive", false),
                    tvArchiveDays = item.optInt("tv_archive_days", 0)
                )
            )
        }
        // A file with no valid channel counts as absent, matching readLocked's rule for an empty
        // database result.
        if (channels.isEmpty()) {
            return null
        }
        Snapshot(
            savedAt = savedAt,
            categories = categories.toList(),
            channels = channels.toList()
        )
    }.getOrNull()

    private fun cacheFile(
        context: Context,
        baseUrl: String,
        username: String,
        password: String
    ): File {
        // A base URL with surrounding spaces or trailing slashes maps to the same file as its bare
        // form. The username is trimmed, but the password is hashed exactly as given.
        val normalizedBaseUrl = baseUrl.trim().trimEnd('/')
        return File(
            context.filesDir,
            "livestream_live_${sha256("$normalizedBaseUrl|${username.trim()}|$password")}.json"
        )
    }

    private fun sha256(input: String): String {
        // Each of the 32 digest bytes becomes two lowercase hex digits, so the name part is always
        // 64 characters.
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Kotlin's getOrPut on a ConcurrentMap inserts with putIfAbsent, so racing callers end up with
     * the same monitor.
     */
    private fun lockOf(key: String): Any = locks.getOrPut(key) { Any() }
}
