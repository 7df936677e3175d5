package com.galvotia.player.data.xtream

import android.content.Context
import com.galvotia.player.data.net.ErrorJournal
import java.io.File
import java.security.MessageDigest
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Кеш каталогов Xtream — серии и фильмы.
 *
 * Основное хранилище — CatalogDb, плюс снимок в памяти. Старые JSON-файлы читаются
 * как запасной путь и при успешном чтении переносятся в базу.
 *
 * Ключ кеша строится из сервера, логина и пароля, поэтому разные учётные записи
 * не перетирают друг друга. Запись в JSON-файл идёт через временный файл.
 */
object CatalogCache {

    /** Каталог считаем свежим двое суток. */
    const val CACHE_TTL_MS = 48L * 60L * 60L * 1000L

    data class SeriesSnapshot(
        val savedAt: Long,
        val categories: List<XtreamLiveCategory>,
        val series: List<XtreamSeries>
    )

    data class VodSnapshot(
        val savedAt: Long,
        val categories: List<XtreamLiveCategory>,
        val movies: List<XtreamVodStream>
    )

    /**
     * A snapshot counts as fresh for 48 h, which is 172,800,000 ms after savedAtMs. A value of
     * zero or less never counts as fresh. If the clock moves back, nowMs - savedAtMs goes negative
     * and still counts as fresh.
     */
    fun isFresh(savedAtMs: Long, nowMs: Long = System.currentTimeMillis()): Boolean =
        savedAtMs > 0L && nowMs - savedAtMs < CACHE_TTL_MS

    /** store: "series" или "vod"; в имени файла — хеш сервера, логина и пароля. */
    private fun cacheFile(context: Context, store: String, server: String, user: String, pass: String): File {
        val raw = server.trim().trimEnd('/') + "|" + user.trim() + "|" + pass
        // Only the hash appears in the file name, so credentials never show up in it.
        return File(context.filesDir, "livestream_${store}_${sha256(raw)}.json")
    }

    /**
     * Сохранить каталог серий: снимок в память и в CatalogDb.
     * Если база не приняла каталог — пишем его в JSON-файл.
     */
    fun saveSeries(
        context: Context,
        server: String,
        user: String,
        pass: String,
        category: List<XtreamLiveCategory>,
        series: List<XtreamSeries>
    ) {
        // An empty list is never stored, so an empty answer cannot replace an existing catalog.
        // Categories may still be empty.
        if (series.isEmpty()) return
        val key = CatalogDb.keyOf(server, user, pass)
        val saved = System.currentTimeMillis()
        // Снимок в памяти — сразу доступен без обращения к базе.
        val snap = SeriesSnapshot(savedAt = saved, categories = category.toList(), series = series.toList())
        // The snapshot is stored in memory before the database write, so readers get it even if
        // the database refuses it.
        CatalogDb.remember("series", key, snap)

        // After a successful database write, the JSON file is deleted. loadSeries reads that file
        // only when the database has no save time.
        if (CatalogDb.saveSeries(context, key, saved, snap.categories, snap.series)) {
            // Старый JSON-файл больше не нужен: каталог уже в базе.
            try { cacheFile(context, "series", server, user, pass).delete() } catch (_: Throwable) {}
            return
        }
        // Фолбэк — писать в файл как раньше
        try {
            // The field names here must match loadSeriesLegacy and readCategories, or the file
            // reads back empty.
            val root = JSONObject().put("saved_at", saved)
            val cats = JSONArray()
            for (category in category) {
                cats.put(
                    JSONObject()
                        .put("id", category.categoryId)
                        .put("name", category.categoryName)
                        .put("parent", category.parentId)
                )
            }
            root.put("categories", cats)
            val arr = JSONArray()
            for (entry in series) {
                arr.put(
                    JSONObject()
                        .put("id", entry.seriesId)
                        .put("name", entry.name)
                        .put("cat", entry.categoryId)
                        .put("cover", entry.cover)
                        .put("plot", entry.plot)
                        .put("rating", entry.rating)
                        .put("modified", entry.lastModified)
                )
            }
            root.put("series", arr)
            writeAtomically(cacheFile(context, "series", server, user, pass), root)
        } catch (_: Throwable) { /* кеш необязателен */ }
    }

    /**
     * Прочитать каталог серий: память → CatalogDb → старый JSON-файл.
     * null, если каталога нет или он пуст.
     */
    fun loadSeries(context: Context, server: String, user: String, pass: String): SeriesSnapshot? {
        val key = CatalogDb.keyOf(server, user, pass)
        // Снимок в памяти.
        (CatalogDb.remembered("series", key) as? SeriesSnapshot)?.let { return it }
        // Затем база, если в ней есть отметка сохранения.
        val ts = CatalogDb.savedAt(context, key, "series")
        // A positive save time makes the database the only source. An empty result returns null
        // and does not fall back to JSON.
        if (ts > 0L) {
            // elapsedRealtime is used only to time the read for the log.
            val t0 = android.os.SystemClock.elapsedRealtime()
            val list = CatalogDb.series(context, key)
            if (list.isEmpty()) return null
            val snap = SeriesSnapshot(
                savedAt = ts,
                categories = CatalogDb.categories(context, key, "series"),
                series = list
            )
            // Caching the snapshot here lets the next call return from memory without a database
            // read.
            CatalogDb.remember("series", key, snap)
            ErrorJournal.log("DB", "series ${list.size} / ${android.os.SystemClock.elapsedRealtime() - t0} ms")
            return snap
        }
        // Фолбэк — прочитать каталог из JSON. Успешно — перелить в базу и удалить файл.
        val snap = loadSeriesLegacy(context, server, user, pass) ?: return null
        // If the database refuses the migration, the file is kept, so the next cold start reads it
        // again.
        if (CatalogDb.saveSeries(context, key, snap.savedAt, snap.categories, snap.series)) {
            try { cacheFile(context, "series", server, user, pass).delete() } catch (_: Throwable) {}
        }
        CatalogDb.remember("series", key, snap)
        return snap
    }

    /** Снимок серий из памяти, без обращения к диску. */
    fun peekSeries(server: String, user: String, pass: String): SeriesSnapshot? =
        CatalogDb.remembered("series", CatalogDb.keyOf(server, user, pass)) as? SeriesSnapshot

    /** Writer серий в CatalogDb. */
    fun seriesWriter(context: Context, server: String, user: String, pass: String): CatalogDb.BulkWriter<XtreamSeries> =
        CatalogDb.seriesWriter(context, CatalogDb.keyOf(server, user, pass))

    /**
     * Зафиксировать каталог серий, записанный через [seriesWriter].
     * При успехе снимок в памяти и старый JSON-файл сбрасываются.
     */
    fun commitSeries(
        context: Context, server: String, user: String, pass: String,
        writer: CatalogDb.BulkWriter<XtreamSeries>,
        category: List<XtreamLiveCategory>
    ): Boolean {
        // The commit uses the current time as the save time.
        val saved = writer.commit(System.currentTimeMillis(), category)
        if (saved) {
            val key = CatalogDb.keyOf(server, user, pass)
            // The old snapshot is dropped so the next load reads the freshly committed rows from
            // the database.
            CatalogDb.forget("series", key)
            try { cacheFile(context, "series", server, user, pass).delete() } catch (_: Throwable) {}
        }
        return saved
    }

    /**
     * Сохранить каталог фильмов: снимок в память и в CatalogDb.
     * Если база не приняла каталог — пишем его в JSON-файл.
     */
    fun saveVod(
        context: Context,
        server: String,
        user: String,
        pass: String,
        category: List<XtreamLiveCategory>,
        movies: List<XtreamVodStream>
    ) {
        if (movies.isEmpty()) return
        val key = CatalogDb.keyOf(server, user, pass)
        val saved = System.currentTimeMillis()
        val snap = VodSnapshot(savedAt = saved, categories = category.toList(), movies = movies.toList())
        CatalogDb.remember("vod", key, snap)

        if (CatalogDb.saveMovies(context, key, saved, snap.categories, snap.movies)) {
            try { cacheFile(context, "vod", server, user, pass).delete() } catch (_: Throwable) {}
            return
        }
        // Фолбэк — писать в файл как раньше
        try {
            val root = JSONObject().put("saved_at", saved)
            // This writes the same category format as the series branch, so readCategories handles
            // both files.
            writeCategories(root, category)
            val arr = JSONArray()
            for (entry in movies) {
                arr.put(
                    JSONObject()
                        .put("id", entry.streamId)
                        .put("name", entry.name)
                        .put("cat", entry.categoryId)
                        .put("icon", entry.icon)
                        .put("ext", entry.containerExtension)
                        .put("rating", entry.rating)
                        .put("added", entry.addedTimestamp)
                )
            }
            root.put("movies", arr)
            writeAtomically(cacheFile(context, "vod", server, user, pass), root)
        } catch (_: Throwable) { /* кеш необязателен */ }
    }

    /**
     * Зафиксировать каталог фильмов, записанный через [vodWriter].
     * При успехе снимок в памяти и старый JSON-файл сбрасываются.
     */
    fun commitVod(
        context: Context, server: String, user: String, pass: String,
        writer: CatalogDb.BulkWriter<XtreamVodStream>,
        category: List<XtreamLiveCategory>
    ): Boolean {
        val saved = writer.commit(System.currentTimeMillis(), category)
        if (saved) {
            // This holds the database key, not a file.
            val file = CatalogDb.keyOf(server, user, pass)
            CatalogDb.forget("vod", file)
            try { cacheFile(context, "vod", server, user, pass).delete() } catch (_: Throwable) {}
        }
        return saved
    }

    /**
     * Прочитать каталог фильмов: память → CatalogDb → старый JSON-файл.
     * null, если каталога нет или он пуст.
     */
    fun loadVod(context: Context, server: String, user: String, pass: String): VodSnapshot? {
        val key = CatalogDb.keyOf(server, user, pass)
        // Снимок в памяти.
        (CatalogDb.remembered("vod", key) as? VodSnapshot)?.let { return it }
        // Затем база, если в ней есть отметка сохранения.
        val ts = CatalogDb.savedAt(context, key, "vod")
        if (ts > 0L) {
            val t0 = android.os.SystemClock.elapsedRealtime()
            val list = CatalogDb.movies(context, key)
            if (list.isEmpty()) return null
            val snap = VodSnapshot(
                savedAt = ts,
                categories = CatalogDb.categories(context, key, "vod"),
                movies = list
            )
            CatalogDb.remember("vod", key, snap)
            ErrorJournal.log("DB", "vod ${list.size} / ${android.os.SystemClock.elapsedRealtime() - t0} ms")
            return snap
        }
        // Фолбэк — прочитать каталог из JSON. Успешно — перелить в базу и удалить файл.
        val snap = loadVodLegacy(context, server, user, pass) ?: return null
        if (CatalogDb.saveMovies(context, key, snap.savedAt, snap.categories, snap.movies)) {
            try { cacheFile(context, "vod", server, user, pass).delete() } catch (_: Throwable) {}
        }
        CatalogDb.remember("vod", key, snap)
        return snap
    }

    /** Снимок фильмов из памяти, без обращения к диску. */
    fun peekVod(server: String, user: String, pass: String): VodSnapshot? =
        CatalogDb.remembered("vod", CatalogDb.keyOf(server, user, pass)) as? VodSnapshot

    /** Writer фильмов в CatalogDb — тот же принцип, что [seriesWriter]. */
    fun vodWriter(context: Context, server: String, user: String, pass: String): CatalogDb.BulkWriter<XtreamVodStream> =
        CatalogDb.movieWriter(context, CatalogDb.keyOf(server, user, pass))

    /** Категории серий: память → CatalogDb → JSON. Ключ — сервер, логин и пароль. */
    fun seriesCategories(context: Context, server: String, user: String, pass: String): List<XtreamLiveCategory> {
        val key = CatalogDb.keyOf(server, user, pass)
        (CatalogDb.remembered("series", key) as? SeriesSnapshot)?.let { return it.categories }
        // With a database save time, only categories are read, not the whole item list.
        if (CatalogDb.savedAt(context, key, "series") > 0L) {
            return CatalogDb.categories(context, key, "series")
        }
        // This may migrate the JSON file into the database and memory as a side effect.
        return loadSeries(context, server, user, pass)?.categories ?: emptyList()
    }

    /** Категории фильмов: память → CatalogDb → JSON. Ключ — сервер, логин и пароль. */
    fun vodCategories(context: Context, server: String, user: String, pass: String): List<XtreamLiveCategory> {
        val key = CatalogDb.keyOf(server, user, pass)
        (CatalogDb.remembered("vod", key) as? VodSnapshot)?.let { return it.categories }
        if (CatalogDb.savedAt(context, key, "vod") > 0L) {
            return CatalogDb.categories(context, key, "vod")
        }
        return loadVod(context, server, user, pass)?.categories ?: emptyList()
    }

    /** Чтение серий из старого JSON-файла. */
    private fun loadSeriesLegacy(context: Context, server: String, user: String, pass: String): SeriesSnapshot? = runCatching {
        val file = cacheFile(context, "series", server, user, pass)
        // Because runCatching is inline, this return leaves loadSeriesLegacy itself with null.
        if (!file.exists()) return null
        val root = JSONObject(file.readText(Charsets.UTF_8))
        val savedAtMs = root.optLong("saved_at", 0L)
        // Файл без даты сохранения не используется.
        if (savedAtMs <= 0L) return null
        val arr = root.optJSONArray("series") ?: JSONArray()
        val series = ArrayList<XtreamSeries>(arr.length())
        for (i in 0 until arr.length()) {
            val entry = arr.optJSONObject(i) ?: continue
            val id = entry.optInt("id", 0)
            val name = entry.optString("name", "").trim()
            // Entries without a positive id or with a blank name are skipped.
            if (id <= 0 || name.isBlank()) continue
            series.add(
                XtreamSeries(
                    seriesId = id,
                    name = name,
                    categoryId = entry.optString("cat", "").trim(),
                    cover = entry.optString("cover", "").trim(),
                    plot = entry.optString("plot", "").trim(),
                    rating = entry.optString("rating", "").trim(),
                    lastModified = entry.optLong("modified", 0L)
                )
            )
        }
        // A file whose entries were all skipped is treated as no cache.
        if (series.isEmpty()) return null
        SeriesSnapshot(savedAt = savedAtMs, categories = readCategories(root), series = series)
    }.onFailure { /* кеш необязателен */ }.getOrNull()

    /** Чтение фильмов из старого JSON-файла. */
    private fun loadVodLegacy(context: Context, server: String, user: String, pass: String): VodSnapshot? = runCatching {
        val file = cacheFile(context, "vod", server, user, pass)
        if (!file.exists()) return null
        val root = JSONObject(file.readText(Charsets.UTF_8))
        val savedAtMs = root.optLong("saved_at", 0L)
        if (savedAtMs <= 0L) return null
        val arr = root.optJSONArray("movies") ?: JSONArray()
        val movies = ArrayList<XtreamVodStream>(arr.length())
        for (i in 0 until arr.length()) {
            val entry = arr.optJSONObject(i) ?: continue
            val id = entry.optInt("id", 0)
            val name = entry.optString("name", "").trim()
            if (id <= 0 || name.isBlank()) continue
            movies.add(
                XtreamVodStream(
                    streamId = id,
                    name = name,
                    categoryId = entry.optString("cat", "").trim(),
                    icon = entry.optString("icon", "").trim(),
                    containerExtension = entry.optString("ext", "mp4").trim(),
                    rating = entry.optString("rating", "").trim(),
                    addedTimestamp = entry.optLong("added", 0L)
                )
            )
        }
        if (movies.isEmpty()) return null
        VodSnapshot(savedAt = savedAtMs, categories = readCategories(root), movies = movies)
    }.onFailure { /* кеш необязателен */ }.getOrNull()

    private fun readCategories(root: JSONObject): List<XtreamLiveCategory> {
        val arr = root.optJSONArray("categories") ?: return emptyList()
        val out = ArrayList<XtreamLiveCategory>(arr.length())
        for (i in 0 until arr.length()) {
            val entry = arr.optJSONObject(i) ?: continue
            val id = entry.optString("id", "")
            val name = entry.optString("name", "")
            // Categories with a blank id or name are dropped. A missing parent becomes "0".
            if (id.isBlank() || name.isBlank()) continue
            out.add(XtreamLiveCategory(id, name, entry.optString("parent", "0")))
        }
        return out
    }

    private fun writeCategories(root: JSONObject, categories: List<XtreamLiveCategory>) {
        val cats = JSONArray()
        for (category in categories) {
            cats.put(
                JSONObject()
                    .put("id", category.categoryId)
                    .put("name", category.categoryName)
                    .put("parent", category.parentId)
            )
        }
        root.put("categories", cats)
    }

    private fun writeAtomically(file: File, root: JSONObject) {
        // The temporary file sits in the same directory as the target, so the rename stays within
        // one file system.
        val tmp = File(file.parentFile, file.name + ".tmp")
        val bytes = root.toString().toByteArray(Charsets.UTF_8)
        // Сначала во временный файл, затем переименование — читатель увидит
        // старый файл или новый, но не половину.
        tmp.writeBytes(bytes)
        // renameTo reports failure by returning false, not by throwing.
        if (!tmp.renameTo(file)) {
            // Переименование не удалось — прямая запись, чтобы кеш всё же обновился.
            file.writeBytes(bytes)
            tmp.delete()
        }
    }

    private fun sha256(s: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // Each byte becomes two lowercase hex digits, so the name part is 64 characters long.
        // Negative bytes format as unsigned, for example -1 becomes "ff".
        return md.digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
}
