/*
 * Caches provider catalogs of live channels, movies and series, plus per-item Stalker details, in
 * one SQLite database reached through a helper created once per process. A refresh is written into
 * a fresh segment key stored in the acc column. One transaction then points the account's slot row
 * at that segment and moves the replaced segment into trash, and a single background thread later
 * deletes trashed rows in batches. Readers turn an account key into its current segment through
 * phys(), which caches the slot lookup until the next commit or publish overwrites it. Paging and
 * counting build SQL from a Selection one account at a time, and reuse cached row counts until a
 * write calls changed(). A small soft-referenced map separately keeps recently loaded values in
 * memory.
 */
package com.galvotia.player.data.xtream

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteStatement
import java.lang.ref.SoftReference
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Offline SQLite cache of the provider catalogs (live, vod, series) and of
 * Stalker item details.
 *
 * Each refresh is written through a [BulkWriter] into a new segment (a fresh
 * `phys` value in the `acc` column). On commit the account's `slot` row is
 * switched to that segment together with its meta and category rows, and the
 * replaced segment is recorded in `trash`, from where a background thread
 * deletes it.
 */
object CatalogDb {

    /**
     * Schema version passed to SQLiteOpenHelper. Raising it runs onUpgrade on existing installs,
     * so each new table or index needs a step there and a matching call in onCreate.
     */
    private const val VERSION = 4
    private const val NAME = "exampleplayer_catalog.db"
    /**
     * Rows per write transaction in BulkWriter, and the chunk size the save functions feed it. A
     * 2500-row catalog is written as transactions of 1000, 1000 and 500 rows.
     */
    private const val CHUNK = 1000

    /**
     * The kind names are also table names and values of the kind and tbl columns in meta,
     * category, slot and trash. They are spliced into SQL and into index names such as live_acc,
     * so they must stay plain identifiers.
     */
    const val LIVE = "live"
    const val VOD = "vod"
    const val SERIES = "series"
    /**
     * Column lists for byIds and the paging queries. They follow "acc, name" in each SELECT, so
     * the row readers expect the first listed column at cursor index 2, the second at 3, and so
     * on.
     */
    private const val LIVE_COLUMNS =
        "stream_id, cat, icon, type, epg, archive, archive_days"
    private const val MOVIE_COLUMNS = "id, cat, icon, ext, rating, added"
    private const val SERIES_COLUMNS = "id, cat, cover, plot, rating, modified"

    /**
     * True when the VM heap limit is 256 MiB or less. It halves the SQLite page cache and caps the
     * memory cache at 3 entries instead of 6.
     */
    val lowMemory: Boolean =
        Runtime.getRuntime().maxMemory() <= 256L * 1024 * 1024

    /**
     * Volatile so the unsynchronized first check in db() sees a helper that another thread
     * published.
     */
    @Volatile
    private var helper: Helper? = null

    class Helper(appContext: Context) :
        SQLiteOpenHelper(appContext, NAME, null, VERSION) {
        init {
            // With write-ahead logging, readers can query the committed segment while a BulkWriter
            // inserts rows in its own transaction.
            setWriteAheadLoggingEnabled(true)
        }

        override fun onConfigure(db: SQLiteDatabase) {
            super.onConfigure(db)
            // Page cache size in KiB (negative value), smaller on low-memory devices.
            try {
                db.execSQL("PRAGMA cache_size = -${if (lowMemory) 8192 else 16384}")
            } catch (_: Throwable) {
            }
            // NORMAL syncs less often than FULL. As with the cache size, a failure is ignored and
            // SQLite's default stays in force.
            try {
                db.execSQL("PRAGMA synchronous = NORMAL")
            } catch (_: Throwable) {
            }
        }

        /**
         * New installs get the full schema at once. The builder calls at the end use IF NOT EXISTS
         * and are shared with onUpgrade, so both paths end with the same tables and indexes.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE meta (acc TEXT NOT NULL, kind TEXT NOT NULL, " +
                    "saved_at INTEGER NOT NULL, count INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY (acc, kind))"
            )
            db.execSQL(
                "CREATE TABLE category (acc TEXT NOT NULL, kind TEXT NOT NULL, " +
                    "pos INTEGER NOT NULL, id TEXT NOT NULL, name TEXT NOT NULL, " +
                    "parent TEXT NOT NULL)"
            )
            // Category rows are read back in pos order within one account and kind, which this
            // index serves.
            db.execSQL("CREATE INDEX category_acc ON category (acc, kind, pos)")
            db.execSQL(
                "CREATE TABLE live (acc TEXT NOT NULL, pos INTEGER NOT NULL, " +
                    "stream_id INTEGER NOT NULL, name TEXT NOT NULL, " +
                    "cat TEXT NOT NULL, icon TEXT NOT NULL, type TEXT NOT NULL, " +
                    "epg TEXT NOT NULL, archive INTEGER NOT NULL, " +
                    "archive_days INTEGER NOT NULL)"
            )
            // Each catalog table gets an (acc, pos) index named "<kind>_acc". purge, rowCount,
            // orderedPage and countOf build INDEXED BY hints from the kind, so this name must
            // match that pattern.
            db.execSQL("CREATE INDEX live_acc ON live (acc, pos)")
            db.execSQL(
                "CREATE TABLE vod (acc TEXT NOT NULL, pos INTEGER NOT NULL, " +
                    "id INTEGER NOT NULL, name TEXT NOT NULL, " +
                    "cat TEXT NOT NULL, icon TEXT NOT NULL, ext TEXT NOT NULL, " +
                    "rating TEXT NOT NULL, added INTEGER NOT NULL)"
            )
            db.execSQL("CREATE INDEX vod_acc ON vod (acc, pos)")
            db.execSQL(
                "CREATE TABLE series (acc TEXT NOT NULL, pos INTEGER NOT NULL, " +
                    "id INTEGER NOT NULL, name TEXT NOT NULL, " +
                    "cat TEXT NOT NULL, cover TEXT NOT NULL, plot TEXT NOT NULL, " +
                    "rating TEXT NOT NULL, modified INTEGER NOT NULL)"
            )
            db.execSQL("CREATE INDEX series_acc ON series (acc, pos)")
            createStalker(db)
            createCategoryIndexes(db)
            createSlots(db)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // v2 added stalker_item, v3 the category indexes, v4 the slot and
            // trash tables; the existing catalog tables are kept.
            if (oldVersion < 2) createStalker(db)
            if (oldVersion < 3) createCategoryIndexes(db)
            if (oldVersion < 4) createSlots(db)
        }

        /**
         * The (acc, grp, id) primary key lets INSERT OR REPLACE overwrite a single item in place.
         */
        private fun createStalker(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS stalker_item (" +
                    "acc TEXT NOT NULL, grp TEXT NOT NULL, id INTEGER NOT NULL, " +
                    "cmd TEXT NOT NULL, plot TEXT NOT NULL, eps TEXT NOT NULL, " +
                    "cover TEXT NOT NULL, rating TEXT NOT NULL, " +
                    "PRIMARY KEY (acc, grp, id))"
            )
        }

        /** Indexes for the category-scoped count and paging queries. */
        private fun createCategoryIndexes(db: SQLiteDatabase) {
            db.execSQL("CREATE INDEX IF NOT EXISTS live_cat ON live (acc, cat, pos)")
            db.execSQL("CREATE INDEX IF NOT EXISTS vod_cat ON vod (acc, cat, pos)")
            db.execSQL("CREATE INDEX IF NOT EXISTS series_cat ON series (acc, cat, pos)")
        }

        /**
         * The slot primary key allows one segment per account and kind. The trash primary key
         * makes a repeated INSERT OR REPLACE of the same segment harmless.
         */
        private fun createSlots(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS slot (" +
                    "acc TEXT NOT NULL, kind TEXT NOT NULL, phys TEXT NOT NULL, " +
                    "PRIMARY KEY (acc, kind))"
            )
            // Segments waiting to be purged.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS trash (" +
                    "tbl TEXT NOT NULL, phys TEXT NOT NULL, " +
                    "PRIMARY KEY (tbl, phys))"
            )
        }
    }

    /**
     * The helper is created under double-checked locking. Only the thread that creates it sets
     * first, so the startup purge is queued once per process.
     */
    private fun db(context: Context): SQLiteDatabase {
        var first = false
        val opened = helper ?: synchronized(this) {
            helper ?: Helper(context.applicationContext).also {
                helper = it
                first = true
            }
        }
        // writableDatabase can throw when the file can't be opened. The callers in this object
        // wrap their use in try blocks and return empty results, false or null instead.
        val handle = opened.writableDatabase
        // The first open also purges segments left over from earlier runs.
        if (first) purgeLater(context)
        return handle
    }

    // ── slot GC ───────────────────────────────────────────────────────────

    private val physCache = ConcurrentHashMap<String, String>()
    // Segments being written right now; the purger leaves them alone.
    private val activePhys: MutableSet<String> =
        Collections.synchronizedSet(HashSet())
    /**
     * Counter for segment keys, seeded with the current wall-clock milliseconds so a new process
     * starts from a fresh range instead of from zero.
     */
    private val physSeq = AtomicLong(System.currentTimeMillis())

    // Single low-priority daemon thread that deletes dropped segments.
    private val purger: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "catalog-purge").apply { isDaemon = true; priority = Thread.MIN_PRIORITY }
        }

    /**
     * A segment key is "~" plus the counter in base 36; a counter of 1295 gives "~zz". The tilde
     * keeps these keys apart from the lowercase hex account keys of keyOf, which rows carry as acc
     * when no slot row exists.
     */
    private fun newPhys(): String = "~" + java.lang.Long.toString(physSeq.incrementAndGet(), 36)

    /**
     * Reads the slot row for this account and kind. Without one it returns the account key itself,
     * so rows stored with acc equal to that key are read.
     */
    private fun currentPhys(db: SQLiteDatabase, acc: String, kind: String): String =
        db.rawQuery("SELECT phys FROM slot WHERE acc = ? AND kind = ?", arrayOf(acc, kind))
            .use { c -> if (c.moveToFirst()) c.getString(0) else null } ?: acc

    private fun phys(context: Context, kind: String, acc: String): String {
        // The "kind|acc" key format must match the one commit and publish write into physCache.
        val key = "$kind|$acc"
        // physCache maps "kind|acc" to the account's current segment, so repeated reads skip the
        // slot query.
        physCache[key]?.let { return it }
        val p = try { currentPhys(db(context), acc, kind) } catch (_: Throwable) { acc }
        // putIfAbsent makes racing callers agree: a caller that loses the race returns the
        // winner's entry instead of its own lookup.
        return physCache.putIfAbsent(key, p) ?: p
    }

    /**
     * Rows of a segment are deleted only when no slot row points to it, a trash row tracks it, and
     * no writer holds it. A segment that is back in a slot just loses its trash row. An untracked,
     * inactive segment is left alone.
     */
    private fun purge(db: SQLiteDatabase, kind: String, phys: String) {
        val active = db.rawQuery(
            "SELECT 1 FROM slot WHERE kind = ? AND phys = ? LIMIT 1", arrayOf(kind, phys)
        ).use { it.moveToFirst() }
        val tracked = db.rawQuery(
            "SELECT 1 FROM trash WHERE tbl = ? AND phys = ? LIMIT 1", arrayOf(kind, phys)
        ).use { it.moveToFirst() }
        if (!active && tracked && phys !in activePhys) {
            // Each statement deletes at most 2000 rows through the (acc, pos) index, and the loop
            // repeats until a pass deletes nothing. A 4500-row segment takes passes of 2000, 2000
            // and 500, then a final empty pass.
            val del = db.compileStatement(
                "DELETE FROM $kind WHERE rowid IN " +
                    "(SELECT rowid FROM $kind INDEXED BY ${kind}_acc WHERE acc = ? LIMIT 2000)"
            )
            try {
                do {
                    del.clearBindings()
                    del.bindString(1, phys)
                } while (del.executeUpdateDelete() > 0)
            } finally {
                del.close()
            }
            // The trash row is removed only after the loop finishes. If a delete throws, the row
            // stays and a later purge resumes the work.
            db.execSQL("DELETE FROM trash WHERE tbl = ? AND phys = ?", arrayOf(kind, phys))
        } else if (active) {
            db.execSQL("DELETE FROM trash WHERE tbl = ? AND phys = ?", arrayOf(kind, phys))
        }
    }

    /**
     * Queues a pass over every trash row. Kinds other than the three catalog tables are skipped.
     * Any error, including a rejected task, is swallowed, and the remaining rows wait for the next
     * pass.
     */
    private fun purgeLater(context: Context) {
        val app = context.applicationContext
        try {
            // The executor has a single thread, so purge passes run one after another and never
            // overlap.
            purger.execute {
                try {
                    val db = db(app)
                    // The trash list is read in full and its cursor closed before any rows are
                    // deleted.
                    val tracked = db.rawQuery("SELECT tbl, phys FROM trash", null).use { c ->
                        buildList { while (c.moveToNext()) add(c.getString(0) to c.getString(1)) }
                    }
                    for ((kind, phys) in tracked) {
                        if (kind == LIVE || kind == VOD || kind == SERIES) {
                            // Checked again per row because a writer may have started after this
                            // task was queued.
                            if (phys in activePhys) continue
                            purge(db, kind, phys)
                        }
                    }
                } catch (_: Throwable) {
                }
            }
        } catch (_: Throwable) {
        }
    }

    /** Row counts per table and predicate; [changed] clears them all. */
    private val rowCounts = ConcurrentHashMap<String, Int>()
    /**
     * Called after commit, publish, each category rewrite and dropAccount, so counts cached by
     * rowCount are recomputed after any catalog change made here.
     */
    private fun changed() { rowCounts.clear() }

    // ── hot-set memory cache ──────────────────────────────────────────────
    // Small access-ordered cache of loaded values, held through soft references.
    private val memory = object : LinkedHashMap<String, SoftReference<Any>>(8, 0.75f, true) {
        // Access order (the true flag) moves an entry to the end on each get. The least recently
        // used entry is then evicted once the size passes 3 on low-memory devices, or 6 otherwise.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, SoftReference<Any>>?) =
            size > if (lowMemory) 3 else 6
    }

    fun remember(kind: String, acc: String, value: Any) {
        // Every access synchronizes on the map, because LinkedHashMap is unsynchronized and
        // access-ordered gets modify it. A value stored under an existing key replaces the old
        // entry.
        synchronized(memory) { memory["$kind|$acc"] = SoftReference(value) }
    }

    /**
     * Returns null both when nothing was stored and when the garbage collector has cleared the
     * soft reference, so a null means reloading from the database.
     */
    fun remembered(kind: String, acc: String): Any? =
        synchronized(memory) { memory["$kind|$acc"]?.get() }

    /** Drop one account's entry of one kind from the memory cache. */
    fun forget(kind: String, acc: String) {
        // Uses the same "kind|acc" key as remember; a missing entry is a no-op.
        synchronized(memory) {
            memory.remove("$kind|$acc")
        }
    }

    /** Drop the whole memory cache. */
    fun trimMemory() {
        // Clearing drops only the soft references. Database rows and cached segment keys are
        // untouched.
        synchronized(memory) { memory.clear() }
    }

    // ── categories ────────────────────────────────────────────────────────

    /**
     * Writes a whole catalog through a [BulkWriter] in chunks and commits it.
     */
    fun saveLive(
        context: Context,
        acc: String,
        savedAt: Long,
        categories: List<XtreamLiveCategory>,
        channels: List<XtreamLiveChannel>
    ): Boolean = try {
        // Each 1000-row chunk fills the buffer and triggers a flush. commit writes what remains
        // and returns false for an empty list, which leaves the previous catalog in place. Any
        // exception also reports false.
        val w = liveWriter(context, acc)
        for (part in channels.chunked(CHUNK)) w.add(part)
        w.commit(savedAt, categories)
    } catch (_: Throwable) {
        false
    }

    fun saveMovies(
        context: Context,
        acc: String,
        savedAt: Long,
        categories: List<XtreamLiveCategory>,
        movies: List<XtreamVodStream>
    ): Boolean = try {
        // Same flow as saveLive. An empty movie list commits nothing and returns false.
        val w = movieWriter(context, acc)
        for (part in movies.chunked(CHUNK)) w.add(part)
        w.commit(savedAt, categories)
    } catch (_: Throwable) {
        false
    }

    fun saveSeries(
        context: Context,
        acc: String,
        savedAt: Long,
        categories: List<XtreamLiveCategory>,
        series: List<XtreamSeries>
    ): Boolean = try {
        // Same flow again. The categories are stored under the series kind.
        val w = seriesWriter(context, acc)
        for (part in series.chunked(CHUNK)) w.add(part)
        w.commit(savedAt, categories)
    } catch (_: Throwable) {
        false
    }

    // ── incremental writers ───────────────────────────────────────────────
    /**
     * Writes rows into a new segment in 1000-row transactions, then switches
     * meta, categories and the account's slot to that segment in one
     * transaction. Only one chunk is buffered at a time.
     */
    class BulkWriter<T>(
        private val context: Context,
        private val kind: String,
        private val acc: String,
        private val insertSql: String,
        private val bind: (SQLiteStatement, Int, String, T) -> Unit
    ) {
        /**
         * Each writer draws its own segment key at construction, so two writers for one account
         * never share a segment.
         */
        private val physKey = newPhys()
        /**
         * Sized for one chunk, but add can push it past CHUNK. A single 2500-row list is buffered
         * whole and written in one flush.
         */
        private val buffer = ArrayList<T>(CHUNK)
        /**
         * Set on the first non-empty flush. abort queues a purge only when rows may exist.
         */
        private var started = false
        /**
         * Latches after any insert error. Later calls to add and flush then do nothing, and commit
         * aborts, so commit never publishes a half-written segment.
         */
        private var failed = false
        /**
         * Rows inserted so far. It also serves as the next pos value, so positions run 0, 1, 2 and
         * onward across chunks in insertion order.
         */
        var count = 0
            private set

        private fun flush() {
            if (buffer.isEmpty() || failed) return
            try {
                val db = db(context)
                if (!started) {
                    started = true
                    // Before the first row, the segment is marked active and entered into trash.
                    // If the process dies mid-write, the next startup purge finds it tracked, in
                    // no slot and not active, and deletes the partial rows.
                    activePhys.add(physKey)
                    db.execSQL(
                        "INSERT OR REPLACE INTO trash (tbl, phys) VALUES (?, ?)",
                        arrayOf<Any?>(kind, physKey)
                    )
                }
                // A non-exclusive transaction leaves readers free to query the committed segment
                // while this chunk is inserted.
                db.beginTransactionNonExclusive()
                try {
                    val stmt = db.compileStatement(insertSql)
                    try {
                        for (item in buffer) {
                            stmt.clearBindings()
                            // The bind lambda receives count as the pos value and physKey as the
                            // acc value.
                            bind(stmt, count, physKey, item)
                            stmt.executeInsert()
                            count++
                        }
                    } finally {
                        stmt.close()
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            } catch (_: Exception) {
                // A failure rolls back only the current chunk. Earlier chunks stay on disk and are
                // later removed through the segment's trash row.
                failed = true
            }
            // Cleared even after a failure, so the buffer never keeps rows that will not be
            // written.
            buffer.clear()
        }

        fun add(rows: List<T>) {
            // Rows are ignored after a failure or close, and empty lists are ignored. Rows wait in
            // the buffer until it holds at least CHUNK of them.
            if (failed || closed || rows.isEmpty()) return
            buffer.addAll(rows)
            if (buffer.size >= CHUNK) flush()
        }

        /** Discards the unfinished segment; the current catalog stays. */
        fun abort() {
            // The slot still points at the previous segment, so readers see no change.
            closed = true
            buffer.clear()
            activePhys.remove(physKey)
            // A purge is queued only if a flush ran, because only then does trash list this
            // segment.
            if (started) purgeLater(context)
        }

        /**
         * Set by commit and abort. It is declared after its first uses, but it is initialized
         * during construction, before any method can run.
         */
        private var closed = false

        /** Switches the slot to this segment, closes the writer and queues
         * the replaced segment for purging. */
        fun commit(savedAt: Long, categories: List<XtreamLiveCategory>): Boolean {
            if (closed) return false
            flush()
            // A writer that failed or wrote no rows aborts. Committing an empty catalog therefore
            // returns false and keeps the previous one.
            if (failed || count == 0) {
                abort()
                return false
            }
            // The writer is closed before the transaction, so a failed commit cannot be retried.
            // Its segment stays in trash and is purged.
            closed = true
            val ok = try {
                val db = db(context)
                db.beginTransaction()
                try {
                    // Read inside the transaction, so the replaced segment is the one the slot
                    // held at switch time.
                    val old = currentPhys(db, acc, kind)
                    writeMetaAndCategories(db, acc, kind, savedAt, count, categories)
                    db.execSQL(
                        "INSERT OR REPLACE INTO slot (acc, kind, phys) VALUES (?, ?, ?)",
                        arrayOf<Any?>(acc, kind, physKey)
                    )
                    // Taking the new segment out of trash keeps the purger away from it, and the
                    // old segment is queued instead. Both steps commit atomically with the slot
                    // switch, so readers see either the old catalog or the new one.
                    db.execSQL("DELETE FROM trash WHERE tbl = ? AND phys = ?", arrayOf<Any?>(kind, physKey))
                    // After a publish, the slot already points at this segment. The old value then
                    // equals physKey and must not be queued for deletion.
                    if (old != physKey) {
                        db.execSQL(
                            "INSERT OR REPLACE INTO trash (tbl, phys) VALUES (?, ?)",
                            arrayOf<Any?>(kind, old)
                        )
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                // Set only after the transaction commits, so cached readers switch segments only
                // once the rows are final.
                physCache["$kind|$acc"] = physKey
                true
            } catch (_: Throwable) {
                false
            }
            // The active mark is released even on failure, so the purge queued below may delete
            // uncommitted rows that trash still lists.
            activePhys.remove(physKey)
            changed()
            purgeLater(context)
            return ok
        }

        /**
         * Switches the slot to the rows written so far but keeps the writer
         * open for later chunks.
         */
        fun publish(savedAt: Long, categories: List<XtreamLiveCategory>): Boolean {
            // A closed writer cannot publish.
            if (closed) return false
            flush()
            // Returns false without aborting, and the segment keeps its active mark.
            if (failed || count == 0) return false
            val ok = try {
                val db = db(context)
                db.beginTransaction()
                try {
                    // The first publish queues the previous segment for deletion; later publishes
                    // find the slot already at physKey. The segment stays in activePhys, so purges
                    // skip it while more chunks arrive.
                    val old = currentPhys(db, acc, kind)
                    writeMetaAndCategories(db, acc, kind, savedAt, count, categories)
                    db.execSQL(
                        "INSERT OR REPLACE INTO slot (acc, kind, phys) VALUES (?, ?, ?)",
                        arrayOf<Any?>(acc, kind, physKey)
                    )
                    db.execSQL("DELETE FROM trash WHERE tbl = ? AND phys = ?", arrayOf<Any?>(kind, physKey))
                    if (old != physKey) {
                        db.execSQL(
                            "INSERT OR REPLACE INTO trash (tbl, phys) VALUES (?, ?)",
                            arrayOf<Any?>(kind, old)
                        )
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                physCache["$kind|$acc"] = physKey
                true
            } catch (_: Throwable) {
                false
            }
            changed()
            // A failed publish queues no purge, because the slot and trash are unchanged.
            if (ok) purgeLater(context)
            return ok
        }
    }

    /**
     * Binding order follows the INSERT column list, and tvArchive is stored as 1 or 0.
     */
    fun liveWriter(context: Context, acc: String) = BulkWriter<XtreamLiveChannel>(
        context, LIVE, acc,
        "INSERT INTO live (acc, pos, stream_id, name, cat, icon, type, epg, archive, archive_days) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
    ) { s, pos, seg, c ->
        s.bindString(1, seg); s.bindLong(2, pos.toLong())
        s.bindLong(3, c.streamId.toLong())
        s.bindString(4, c.name); s.bindString(5, c.categoryId)
        s.bindString(6, c.streamIcon); s.bindString(7, c.streamType)
        s.bindString(8, c.epgChannelId)
        s.bindLong(9, if (c.tvArchive) 1 else 0)
        s.bindLong(10, c.tvArchiveDays.toLong())
    }

    /**
     * addedTimestamp goes into the added column, which moviePage uses as its newest-first time
     * column.
     */
    fun movieWriter(context: Context, acc: String) = BulkWriter<XtreamVodStream>(
        context, VOD, acc,
        "INSERT INTO vod (acc, pos, id, name, cat, icon, ext, rating, added) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
    ) { s, pos, seg, m ->
        s.bindString(1, seg); s.bindLong(2, pos.toLong())
        s.bindLong(3, m.streamId.toLong())
        s.bindString(4, m.name); s.bindString(5, m.categoryId)
        s.bindString(6, m.icon); s.bindString(7, m.containerExtension)
        s.bindString(8, m.rating); s.bindLong(9, m.addedTimestamp)
    }

    /**
     * lastModified goes into the modified column, which seriesPage uses as its newest-first time
     * column.
     */
    fun seriesWriter(context: Context, acc: String) = BulkWriter<XtreamSeries>(
        context, SERIES, acc,
        "INSERT INTO series (acc, pos, id, name, cat, cover, plot, rating, modified) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
    ) { s, pos, seg, r ->
        s.bindString(1, seg); s.bindLong(2, pos.toLong())
        s.bindLong(3, r.seriesId.toLong())
        s.bindString(4, r.name); s.bindString(5, r.categoryId)
        s.bindString(6, r.cover); s.bindString(7, r.plot)
        s.bindString(8, r.rating); s.bindLong(9, r.lastModified)
    }

    /**
     * Runs inside the caller's transaction. The meta row is replaced with the new save time and
     * row count. The kind's categories are then deleted and re-inserted with the list index as
     * pos, so categories() returns them in the given order.
     */
    private fun writeMetaAndCategories(
        db: SQLiteDatabase,
        acc: String,
        kind: String,
        savedAt: Long,
        count: Int,
        categories: List<XtreamLiveCategory>
    ) {
        db.execSQL(
            "INSERT OR REPLACE INTO meta (acc, kind, saved_at, count) VALUES (?, ?, ?, ?)",
            arrayOf<Any?>(acc, kind, savedAt, count)
        )
        db.execSQL("DELETE FROM category WHERE acc = ? AND kind = ?", arrayOf<Any?>(acc, kind))
        changed()
        val catStmt = db.compileStatement(
            "INSERT INTO category (acc, kind, pos, id, name, parent) " +
                "VALUES (?, ?, ?, ?, ?, ?)"
        )
        categories.forEachIndexed { pos, c ->
            catStmt.clearBindings()
            catStmt.bindString(1, acc); catStmt.bindString(2, kind); catStmt.bindLong(3, pos.toLong())
            catStmt.bindString(4, c.categoryId); catStmt.bindString(5, c.categoryName); catStmt.bindString(6, c.parentId)
            catStmt.executeInsert()
        }
        catStmt.close()
    }

    /**
     * Inserts or replaces the given items of one group in a single
     * transaction, keeping the group's other items. Best-effort.
     */
    fun appendStalkerItems(
        context: Context,
        acc: String,
        grp: String,
        items: Map<Int, StalkerItem>
    ) {
        // An empty map returns before the database is opened.
        if (items.isEmpty()) return
        try {
            val db = db(context)
            db.beginTransactionNonExclusive()
            try {
                val stmt = db.compileStatement(
                    "INSERT OR REPLACE INTO stalker_item " +
                        "(acc, grp, id, cmd, plot, eps, cover, rating) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                )
                for ((id, item) in items) {
                    stmt.clearBindings()
                    stmt.bindString(1, acc); stmt.bindString(2, grp); stmt.bindLong(3, id.toLong())
                    stmt.bindString(4, item.cmd); stmt.bindString(5, item.plot)
                    // Episode ids are stored comma-joined: [3, 5, 8] becomes "3,5,8", and
                    // stalkerItem splits them back.
                    stmt.bindString(6, item.episodes.joinToString(","))
                    stmt.bindString(7, item.cover); stmt.bindString(8, item.rating)
                    stmt.executeInsert()
                }
                stmt.close()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (_: Throwable) {
        }
    }

    /**
     * Replaces the whole group. Deleting first inside the same transaction means ids missing from
     * items disappear, unlike in appendStalkerItems, and an empty map clears the group.
     */
    fun saveStalkerItems(
        context: Context,
        acc: String,
        grp: String,
        items: Map<Int, StalkerItem>
    ) {
        try {
            val db = db(context)
            db.beginTransaction()
            try {
                db.execSQL(
                    "DELETE FROM stalker_item WHERE acc = ? AND grp = ?",
                    arrayOf<Any?>(acc, grp)
                )
                val stmt = db.compileStatement(
                    "INSERT OR REPLACE INTO stalker_item " +
                        "(acc, grp, id, cmd, plot, eps, cover, rating) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                )
                for ((id, item) in items) {
                    stmt.clearBindings()
                    stmt.bindString(1, acc); stmt.bindString(2, grp); stmt.bindLong(3, id.toLong())
                    stmt.bindString(4, item.cmd); stmt.bindString(5, item.plot)
                    stmt.bindString(6, item.episodes.joinToString(","))
                    stmt.bindString(7, item.cover); stmt.bindString(8, item.rating)
                    stmt.executeInsert()
                }
                stmt.close()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (_: Throwable) {
            // best-effort cache
        }
    }

    /** The parsed per-item detail, or `null` if not cached. */
    fun stalkerItem(context: Context, acc: String, grp: String, id: Int): StalkerItem? = try {
        // Returns null when the row is missing or the query fails. Episode parsing keeps only
        // values that parse as integers after trimming, so "3, 5,x" gives [3, 5] and an empty
        // string gives an empty list.
        db(context).rawQuery(
            "SELECT cmd, plot, eps, cover, rating FROM stalker_item " +
                "WHERE acc = ? AND grp = ? AND id = ?",
            arrayOf(acc, grp, id.toString())
        ).use { c ->
            if (!c.moveToFirst()) {
                null
            } else {
                StalkerItem(
                    cmd = c.getString(0) ?: "",
                    plot = c.getString(1) ?: "",
                    episodes = (c.getString(2) ?: "").split(',').mapNotNull { it.trim().toIntOrNull() },
                    cover = c.getString(3) ?: "",
                    rating = c.getString(4) ?: ""
                )
            }
        }
    } catch (_: Throwable) {
        null
    }

    data class StalkerItem(
        val cmd: String,
        val plot: String,
        val episodes: List<Int>,
        val cover: String,
        val rating: String
    )

    /** Forgets the account's cached values and deletes its meta and
     * category rows. */
    fun dropAccount(context: Context, acc: String) {
        /**
         * Catalog rows and the slot row are left in place. With meta gone, savedAt reports 0 for
         * the account and categoryCounts returns null.
         */
        for (kind in listOf(LIVE, VOD, SERIES)) forget(kind, acc)
        try {
            val db = db(context)
            db.execSQL("DELETE FROM meta WHERE acc = ?", arrayOf<Any?>(acc))
            db.execSQL("DELETE FROM category WHERE acc = ?", arrayOf<Any?>(acc))
            changed()
        } catch (_: Throwable) {
        }
    }

    /** Ids of every row of one kind in the account's current segment. */
    fun idsOf(context: Context, acc: String, kind: String): IntArray {
        // Each kind reads ids from its own id column. An unknown kind returns an empty array
        // without touching the database.
        val (table, col) = when (kind) {
            LIVE -> LIVE to "stream_id"
            VOD -> VOD to "id"
            SERIES -> SERIES to "id"
            else -> return IntArray(0)
        }
        return try {
            // There is no ORDER BY, so the ids come back in whatever order SQLite returns.
            db(context).rawQuery("SELECT $col FROM $table WHERE acc = ?", arrayOf(phys(context, kind, acc)))
                .use { c ->
                    IntArray(c.count).also { ids ->
                        var i = 0
                        // The array is sized from the cursor count, and the i guard stops writing
                        // at its end.
                        while (c.moveToNext() && i < ids.size) ids[i++] = c.getInt(0)
                    }
                }
        } catch (_: Throwable) {
            IntArray(0)
        }
    }

    /**
     * Id, name and category of every row of one kind, in catalog order.
     */
    fun names(context: Context, acc: String, kind: String): List<Triple<Int, String, String>> =
        try {
            // ORDER BY pos returns rows in the order the writer inserted them. Null names or
            // categories become empty strings.
            val (table, col) = when (kind) {
                LIVE -> LIVE to "stream_id"
                VOD -> VOD to "id"
                SERIES -> SERIES to "id"
                else -> return emptyList()
            }
            db(context).rawQuery(
                "SELECT $col, name, cat FROM $table WHERE acc = ? ORDER BY pos",
                arrayOf(phys(context, kind, acc))
            ).use { c ->
                buildList(c.count) {
                    while (c.moveToNext()) add(Triple(c.getInt(0), c.getString(1) ?: "", c.getString(2) ?: ""))
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }

    /**
     * A result of 0 means the catalog was never saved or could not be read, and categoryCounts
     * relies on that.
     */
    fun savedAt(context: Context, acc: String, kind: String): Long =
        try {
            db(context).rawQuery(
                "SELECT saved_at FROM meta WHERE acc = ? AND kind = ?",
                arrayOf(acc, kind)
            ).use { c -> if (c.moveToFirst()) c.getLong(0) else 0L }
        } catch (_: Throwable) {
            0L
        }

    /**
     * ORDER BY pos restores the list order the save was given. A null parent reads as "0".
     */
    fun categories(context: Context, acc: String, kind: String): List<XtreamLiveCategory> =
        try {
            db(context).rawQuery(
                "SELECT id, name, parent FROM category " +
                    "WHERE acc = ? AND kind = ? ORDER BY pos",
                arrayOf(acc, kind)
            ).use { c ->
                buildList(c.count) {
                    while (c.moveToNext()) {
                        add(
                            XtreamLiveCategory(
                                c.getString(0) ?: "", c.getString(1) ?: "", c.getString(2) ?: "0"
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }

    /**
     * Row count per category of the account's current segment; null for an
     * unknown kind, a catalog never saved, or a failed query.
     */
    fun categoryCounts(context: Context, acc: String, kind: String): Map<String, Int>? {
        val table = when (kind) {
            SERIES -> SERIES
            VOD -> VOD
            LIVE -> LIVE
            else -> return null
        }
        return try {
            // Rows of the current segment with categories "5", "5" and "7" give {"5": 2, "7": 1}.
            if (savedAt(context, acc, kind) <= 0L) return null
            db(context).rawQuery(
                "SELECT cat, COUNT(*) FROM $table WHERE acc = ? GROUP BY cat",
                arrayOf(phys(context, kind, acc))
            ).use { c -> buildMap { while (c.moveToNext()) put(c.getString(0) ?: "", c.getInt(1)) } }
        } catch (_: Throwable) {
            null
        }
    }

    /** Account key: SHA-256 hex of the trimmed host without trailing
     * slashes, the trimmed port and the user, joined by '|'. */
    fun keyOf(host: String, port: String, user: String): String {
        // Host " host/ ", port "80 " and user "u" hash the text "host|80|u". The user is not
        // trimmed.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("${host.trim().trimEnd('/')}|${port.trim()}|$user".toByteArray())
        // The 32 digest bytes become 64 lowercase hex characters.
        return digest.joinToString("") { "%02x".format(it) }
    }

    // ── live ──────────────────────────────────────────────────────────────

    fun liveChannels(context: Context, acc: String): List<XtreamLiveChannel> =
        try {
            // Loads the whole current segment into memory in pos order, with capacity taken from
            // the cursor count.
            db(context).rawQuery(
                "SELECT stream_id, name, cat, icon, type, epg, archive, archive_days " +
                    "FROM live WHERE acc = ? ORDER BY pos",
                arrayOf(phys(context, LIVE, acc))
            ).use { c ->
                buildList(c.count) {
                    while (c.moveToNext()) {
                        add(
                            XtreamLiveChannel(
                                streamId = c.getInt(0),
                                name = c.getString(1) ?: "",
                                categoryId = c.getString(2) ?: "",
                                streamIcon = c.getString(3) ?: "",
                                streamType = c.getString(4) ?: "",
                                epgChannelId = c.getString(5) ?: "",
                                tvArchive = c.getInt(6) != 0,
                                tvArchiveDays = c.getInt(7)
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }

    fun liveChannelsPart(
        context: Context,
        acc: String,
        category: String?,
        ids: Collection<Int>,
        limit: Int
    ): List<XtreamLiveChannel> = try {
            // The parameter is shadowed by the segment key, so every query below filters on the
            // current segment.
            val acc = phys(context, LIVE, acc)
        // Rows of the category, the first [limit] rows and the requested ids,
        // de-duplicated by position and returned in catalog order.
        val seen = HashMap<Int, Pair<Int, XtreamLiveChannel>>()
        // Results are keyed by pos, so a row returned by several queries is stored once.
        fun read(sql: String, args: Array<String>) {
            db(context).rawQuery(sql, args).use { c ->
                while (c.moveToNext()) {
                    val id = c.getInt(1)
                    seen[c.getInt(0)] = c.getInt(0) to XtreamLiveChannel(
                        streamId = id, name = c.getString(2) ?: "",
                        categoryId = c.getString(3) ?: "", streamIcon = c.getString(4) ?: "",
                        streamType = c.getString(5) ?: "", epgChannelId = c.getString(6) ?: "",
                        tvArchive = c.getInt(7) != 0, tvArchiveDays = c.getInt(8)
                    )
                }
            }
        }
        // The column order here differs from LIVE_COLUMNS: pos is at index 0 and stream_id at
        // index 1.
        val cols = "SELECT pos, stream_id, name, cat, icon, type, epg, archive, archive_days FROM live"
        if (!category.isNullOrBlank()) {
            read("$cols WHERE acc = ? AND cat = ? ORDER BY pos", arrayOf(acc, category))
        }
        if (limit > 0) {
            // limit is spliced in as a number. Zero or negative skips this query.
            read("$cols WHERE acc = ? ORDER BY pos LIMIT $limit", arrayOf(acc))
        }
        // Zero ids are dropped, duplicates removed and at most 500 kept, then split into IN lists
        // of 200. 450 ids run three queries of 200, 200 and 50.
        ids.filter { it != 0 }.distinct().take(500).chunked(200).forEach { part ->
            read("$cols WHERE acc = ? AND stream_id IN (${part.joinToString(",")})", arrayOf(acc))
        }
        // The pos-and-channel pairs are sorted with CatalogDbLiveChannelsComparator, then reduced
        // to the channels.
        seen.values.sortedWith(CatalogDbLiveChannelsComparator()).map { it.second }
    } catch (_: Throwable) { emptyList() }

    /**
     * Maps each found stream id to its channel; ids not in the current segment are absent from the
     * map.
     */
    fun liveByIds(context: Context, acc: String, ids: Collection<Int>): Map<Int, XtreamLiveChannel> =
        byIds(context, LIVE, "stream_id", LIVE_COLUMNS, acc, ids, { it.streamId }) { c -> readLive(c) }

    // ── VOD ───────────────────────────────────────────────────────────────

    fun movies(context: Context, acc: String): List<XtreamVodStream> =
        try {
            // Reads the whole current segment in pos order. A null extension reads as "mp4".
            db(context).rawQuery(
                "SELECT id, name, cat, icon, ext, rating, added FROM vod WHERE acc = ? ORDER BY pos",
                arrayOf(phys(context, VOD, acc))
            ).use { c ->
                buildList(c.count) {
                    while (c.moveToNext()) {
                        add(
                            XtreamVodStream(
                                streamId = c.getInt(0),
                                name = c.getString(1) ?: "",
                                categoryId = c.getString(2) ?: "",
                                icon = c.getString(3) ?: "",
                                containerExtension = c.getString(4) ?: "mp4",
                                rating = c.getString(5) ?: "",
                                addedTimestamp = c.getLong(6)
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }


    fun moviesByIds(context: Context, acc: String, ids: Collection<Int>): Map<Int, XtreamVodStream> =
        byIds(context, VOD, "id", MOVIE_COLUMNS, acc, ids, { it.streamId }) { c -> readMovie(c) }

    /**
     * A single-id lookup through byIds. Returns null when the id is not in the current segment.
     */
    fun movieById(context: Context, acc: String, id: Int): XtreamVodStream? = moviesByIds(context, acc, listOf(id))[id]

    // ── series ────────────────────────────────────────────────────────────

    fun series(context: Context, acc: String): List<XtreamSeries> =
        try {
            // Reads the whole current segment in pos order, mapping null text columns to empty
            // strings.
            db(context).rawQuery(
                "SELECT id, name, cat, cover, plot, rating, modified FROM series WHERE acc = ? ORDER BY pos",
                arrayOf(phys(context, SERIES, acc))
            ).use { c ->
                buildList(c.count) {
                    while (c.moveToNext()) {
                        add(
                            XtreamSeries(
                                seriesId = c.getInt(0),
                                name = c.getString(1) ?: "",
                                categoryId = c.getString(2) ?: "",
                                cover = c.getString(3) ?: "",
                                plot = c.getString(4) ?: "",
                                rating = c.getString(5) ?: "",
                                lastModified = c.getLong(6)
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }


    fun seriesByIds(context: Context, acc: String, ids: Collection<Int>): Map<Int, XtreamSeries> =
        byIds(context, SERIES, "id", SERIES_COLUMNS, acc, ids, { it.seriesId }) { c -> readSeries(c) }

    fun seriesById(context: Context, acc: String, id: Int): XtreamSeries? = seriesByIds(context, acc, listOf(id))[id]

    // ── shared helpers ────────────────────────────────────────────────────

    private inline fun <T> byIds(
        context: Context,
        table: String,
        idCol: String,
        columns: String,
        acc: String,
        ids: Collection<Int>,
        keyOf: (T) -> Int,
        read: (Cursor) -> T
    ): Map<Int, T> {
        // An empty id list returns before the database is opened.
        if (ids.isEmpty()) return emptyMap()
        val out = HashMap<Int, T>()
        return try {
            // Ids are deduplicated, then queried in IN lists of 400: 900 ids run 400, 400 and 100.
            // The segment is resolved through phys for each chunk.
            ids.distinct().chunked(400).forEach { part ->
                val args = arrayOf(phys(context, table, acc))
                db(context).rawQuery(
                    "SELECT acc, name, $columns FROM $table WHERE acc = ? AND $idCol IN (${part.joinToString(",")})",
                    args
                ).use { c ->
                    while (c.moveToNext()) {
                        val v = read(c)
                        // putIfAbsent keeps the first row when a segment holds an id twice.
                        out.putIfAbsent(keyOf(v), v)
                    }
                }
            }
            out
        } catch (_: Throwable) {
            // Any failure discards the rows already collected from earlier chunks.
            emptyMap()
        }
    }

    /**
     * Narrows a selection to one account. Returns null when the selected category belongs to
     * another account, so that account contributes nothing: category (a, "5") with account b gives
     * null.
     */
    private fun only(selection: Selection, acc: String): Selection? =
        (selection.category == null || selection.category.first == acc)
            .takeIf { it }
            ?.let { Selection(listOf(acc), selection.category, selection.visible, selection.sort) }

    /**
     * Accounts [a, b] with category (a, "5") give "(acc IN ('sa','sb')) AND (acc = 'sa' AND cat =
     * '5')", where sa and sb are whatever p returns for each account.
     */
    private fun whereOf(selection: Selection, p: (String) -> String = { it }): String {
        // p maps accounts to segment keys for queries. selectionKey passes the identity instead,
        // so its key stays the same across refreshes.
        val parts = mutableListOf("acc IN (${selection.accs.joinToString(",") { p(it).quote() }})")
        selection.category?.let { (acc, cat) ->
            parts.add("acc = ${p(acc).quote()} AND cat = ${cat.quote()}")
        }
        // Rows without a category pass for every account. An account missing from the visible map
        // keeps only those uncategorized rows.
        selection.visible?.let { byAcc ->
            val clauses = selection.accs.map { acc ->
                val cats = byAcc[acc].orEmpty()
                val accQuoted = p(acc).quote()
                if (cats.isEmpty()) {
                    "(acc = $accQuoted AND cat = '')"
                } else {
                    val inList = cats.joinToString(",") { it.quote() }
                    "(acc = $accQuoted AND (cat = '' OR cat IN ($inList)))"
                }
            }
            parts.add(clauses.joinToString(" OR "))
        }
        // Each part is parenthesized and the parts are joined with AND, so OR clauses from visible
        // cannot leak into the other conditions.
        return parts.joinToString(" AND ") { "($it)" }
    }

    // With several accounts, rows are grouped in the selection's account order.
    private fun orderOf(selection: Selection, timeColumn: String, p: (String) -> String): String {
        // For accounts [a, b] this gives "CASE acc WHEN 'sa' THEN 0 WHEN 'sb' THEN 1 ELSE 2 END,
        // ". A single account needs no grouping term.
        val accOrder = if (selection.accs.size <= 1) "" else "CASE acc " +
            selection.accs.mapIndexed { i, a -> "WHEN ${p(a).quote()} THEN $i" }.joinToString(" ") +
            " ELSE ${selection.accs.size} END, "
        // Insertion order (pos) breaks ties in every sort mode.
        val tie = "${accOrder}pos"
        return when (selection.sort) {
            // Sort 1 puts larger time values first: added for movies, modified for series.
            1 -> "$timeColumn DESC, $tie"
            // Ratings containing a digit sort by their numeric value, so "7.5" sorts as 7.5.
            // Ratings without a digit, such as "" or "N/A", sort as -1, after every rating of 0 or
            // more.
            2 -> "CASE WHEN rating GLOB '*[0-9]*' " +
                "THEN CAST(rating AS REAL) ELSE -1 END DESC, $tie"
            // Leading and trailing spaces are ignored, and Android's UNICODE collation sorts the
            // names.
            3 -> "TRIM(name) COLLATE UNICODE, $tie"
            else -> tie
        }
    }

    /**
     * Cached by table and predicate. The predicate holds segment keys, so rows under a new segment
     * produce a new key, and changed() clears the cache anyway.
     */
    private fun rowCount(context: Context, table: String, predicate: String, forceIndex: Boolean): Int {
        val key = "$table|$predicate"
        rowCounts[key]?.let { return it }
        val simple = "SELECT COUNT(*) FROM $table WHERE $predicate"
        // The index hint is used only when the caller asks for it, which orderedPage does when no
        // category is selected. If the hint fails, queryWith runs the plain query.
        val sql = if (forceIndex) {
            "SELECT COUNT(*) FROM $table INDEXED BY ${table}_acc WHERE $predicate"
        } else {
            simple
        }
        return queryWith(context, sql, simple, ::rowCountOfCursor).also { rowCounts[key] = it }
    }

    /**
     * Returns 0 when the cursor has no row.
     */
    private fun rowCountOfCursor(cursor: Cursor): Int =
        if (cursor.moveToFirst()) cursor.getInt(0) else 0

    /**
     * Handles catalog order without a filter by walking accounts in selection order and reading
     * each one in pos order, which matches orderOf's grouping for sort 0.
     */
    private fun <T> orderedPage(
        context: Context,
        table: String,
        columns: String,
        selection: Selection,
        offset: Int,
        limit: Int,
        read: (Cursor) -> T
    ): List<Row<T>> {
        val out = mutableListOf<Row<T>>()
        // A negative offset counts as 0.
        var skip = offset.coerceAtLeast(0)
        for (acc in selection.accs) {
            // Stops once the page is full, so later accounts are never queried.
            if (out.size >= limit) break
            // only() skips accounts that cannot match the selected category.
            val part = only(selection, acc) ?: continue
            val predicate = whereOf(part) { phys(context, table, it) }
            if (skip > 0) {
                // Accounts whose rows all lie before the offset are skipped whole.
                val count = rowCount(context, table, predicate, part.category == null)
                // With offset 120, an account of 100 rows is skipped and the next account starts
                // at OFFSET 20.
                if (skip >= count) {
                    skip -= count
                    continue
                }
            }
            // The LIMIT shrinks by the rows already collected from earlier accounts.
            val where = "WHERE $predicate ORDER BY pos LIMIT ${limit - out.size} OFFSET $skip"
            val simple = "SELECT acc, name, $columns FROM $table $where"
            // The index hint is added only without a category filter. Category queries leave index
            // choice to SQLite.
            val sql = if (part.category == null) {
                "SELECT acc, name, $columns FROM $table INDEXED BY ${table}_acc $where"
            } else {
                simple
            }
            // Rows carry the account key, not the segment key.
            queryWith(context, sql, simple) { cursor ->
                while (cursor.moveToNext()) out.add(Row(acc, read(cursor)))
            }
            // Later accounts start from their first row.
            skip = 0
        }
        return out
    }

    // Runs [forced]; if SQLite rejects it (e.g. the index hint), runs [fallback].
    private inline fun <R> queryWith(
        context: Context,
        forced: String,
        fallback: String,
        read: (Cursor) -> R
    ): R {
        val db = db(context)
        return try {
            // rawQuery compiles the statement, so a rejected hint throws here rather than while
            // rows are read.
            db.rawQuery(forced, null)
        } catch (_: Exception) {
            // use closes whichever cursor opened, and returns read's result.
            db.rawQuery(fallback, null)
        }.use(read)
    }

    private fun <T> page(
        context: Context,
        table: String,
        columns: String,
        timeColumn: String,
        selection: Selection,
        offset: Int,
        limit: Int,
        filter: String?,
        read: (Cursor) -> T
    ): List<Row<T>> {
        // No accounts or a non-positive limit returns an empty list before any query.
        if (selection.accs.isEmpty() || limit <= 0) return emptyList()
        return try {
            val needle = filter?.trim()?.takeIf { it.isNotEmpty() }
            // The cheaper per-account path serves the default order without a filter.
            if (needle == null && selection.sort == 0) {
                return orderedPage(context, table, columns, selection, offset, limit, read)
            }
            val p: (String) -> String = { phys(context, table, it) }
            // Maps segment keys back to account keys so each Row reports the account. A segment
            // with no mapping is reported as stored.
            val physToAcc = LinkedHashMap<String, String>().apply {
                for (a in selection.accs) put(p(a), a)
            }
            val sql = "SELECT acc, name, $columns FROM $table " +
                "WHERE ${whereOf(selection, p)} ORDER BY ${orderOf(selection, timeColumn, p)}" +
                // With a name filter, offset and limit are applied after matching.
                if (needle == null) " LIMIT $limit OFFSET ${offset.coerceAtLeast(0)}" else ""
            // Without a filter, SQL applies offset and limit. With a filter, every ordered row is
            // scanned and the first offset matches are skipped here.
            val skip = if (needle == null) 0 else offset.coerceAtLeast(0)
            db(context).rawQuery(sql, null).use { c ->
                buildList(minOf(limit, 128)) {
                    var seen = 0
                    while (c.moveToNext()) {
                        if (needle != null) {
                            // Case-insensitive substring match on the name.
                            val name = c.getString(1).orEmpty()
                            if (!name.contains(needle, ignoreCase = true)) continue
                            // With offset 20, limit 10 and filter "star", the first 20 matching
                            // names are skipped and the next 10 are returned.
                            if (seen++ < skip) continue
                        }
                        val account = c.getString(0).orEmpty()
                        add(Row(physToAcc[account] ?: account, read(c)))
                        // Reading stops as soon as the page holds limit rows.
                        if (size >= limit) break
                    }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * Counts distinct ids matching the selection, one account at a time.
     */
    private fun countOf(context: Context, table: String, selection: Selection): Int {
        return try {
            var total = 0
            for (acc in selection.accs) {
                val part = only(selection, acc) ?: continue
                val p: (String) -> String = { phys(context, table, it) }
                val predicate = whereOf(part, p)
                // Counts are per account and summed, so an id present in two accounts counts
                // twice. Any failure reports 0.
                val sql = "SELECT COUNT(DISTINCT id) FROM $table WHERE $predicate"
                val forced = "SELECT COUNT(DISTINCT id) FROM $table INDEXED BY ${table}_acc " +
                    "WHERE $predicate"
                total += queryWith(
                    context, if (part.category == null) forced else sql, sql, ::countOfCursor
                )
            }
            total
        } catch (_: Throwable) {
            0
        }
    }

    /**
     * Returns 0 when the cursor has no row.
     */
    private fun countOfCursor(cursor: Cursor): Int =
        if (cursor.moveToFirst()) cursor.getInt(0) else 0

    /**
     * acc is the account key, even though the database rows store segment keys.
     */
    class Row<T>(val acc: String, val item: T)

    /** A read query's scope. `accs` is the ordered account list; `category`
     * is an (account, category id) pair; `visible` maps an account to the
     * category ids shown for it. `sort`: 0 catalog order, 1 newest first,
     * 2 rating, 3 title. */
    class Selection(
        val accs: List<String>,
        val category: Pair<String, String>? = null,
        val visible: Map<String, Set<String>>? = null,
        val sort: Int = 0
    )

    /**
     * Counts honor the category and visible filters but not a name filter, so they can exceed the
     * rows a filtered page returns.
     */
    fun movieCount(context: Context, selection: Selection): Int = countOf(context, VOD, selection)
    fun seriesCount(context: Context, selection: Selection): Int = countOf(context, SERIES, selection)

    // ── paging ────────────────────────────────────────────────────────────

    fun moviePage(
        context: Context,
        selection: Selection,
        offset: Int,
        limit: Int,
        containsIgnoreCase: String? = null
    ): List<Row<XtreamVodStream>> = page(
        context, VOD, MOVIE_COLUMNS, "added", selection, offset, limit, containsIgnoreCase,
        ::readMovie
    )

    /**
     * A null or blank containsIgnoreCase means no name filter. moviePage uses added and seriesPage
     * uses modified as the time column for sort 1.
     */
    fun seriesPage(
        context: Context,
        selection: Selection,
        offset: Int,
        limit: Int,
        containsIgnoreCase: String? = null
    ): List<Row<XtreamSeries>> = page(
        context, SERIES, SERIES_COLUMNS, "modified", selection, offset, limit,
        containsIgnoreCase, ::readSeries
    )

    /** Newest rows of the categories [catIds] (and of rows without a category) across [accs]. */
    fun recentMovies(context: Context, accs: List<String>, catIds: Set<String>, limit: Int): List<Row<XtreamVodStream>> =
        moviePage(context, Selection(accs, visible = accs.associateWith { catIds }, sort = 1), 0, limit)

    /**
     * Every account shares the same visible category set. With sort 1 and offset 0, page runs a
     * single query ordered by modified time.
     */
    fun recentSeries(context: Context, accs: List<String>, catIds: Set<String>, limit: Int): List<Row<XtreamSeries>> =
        seriesPage(context, Selection(accs, visible = accs.associateWith { catIds }, sort = 1), 0, limit)

    // Row readers for queries selecting "acc, name, <columns>".

    private fun readLive(c: Cursor): XtreamLiveChannel =
        XtreamLiveChannel(
            streamId = c.getInt(2),
            name = c.getString(1) ?: "",
            categoryId = c.getString(3) ?: "",
            streamIcon = c.getString(4) ?: "",
            streamType = c.getString(5) ?: "",
            epgChannelId = c.getString(6) ?: "",
            tvArchive = c.getInt(7) != 0,
            tvArchiveDays = c.getInt(8)
        )

    /**
     * Indexes 2 to 7 follow MOVIE_COLUMNS; readLive and readSeries follow their own column lists
     * the same way.
     */
    private fun readMovie(c: Cursor): XtreamVodStream =
        XtreamVodStream(
            streamId = c.getInt(2),
            name = c.getString(1) ?: "",
            categoryId = c.getString(3) ?: "",
            icon = c.getString(4) ?: "",
            containerExtension = c.getString(5) ?: "mp4",
            rating = c.getString(6) ?: "",
            addedTimestamp = c.getLong(7)
        )

    private fun readSeries(c: Cursor): XtreamSeries =
        XtreamSeries(
            seriesId = c.getInt(2),
            name = c.getString(1) ?: "",
            categoryId = c.getString(3) ?: "",
            cover = c.getString(4) ?: "",
            plot = c.getString(5) ?: "",
            rating = c.getString(6) ?: "",
            lastModified = c.getLong(7)
        )

    /** Key identifying a selection together with its sort order. */
    fun selectionKey(selection: Selection): String =
        whereOf(selection) + "#" + selection.sort

    /**
     * Doubles embedded single quotes and wraps the result in quotes, so O'Neil becomes 'O''Neil'.
     */
    private fun String.quote() = "'" + replace("'", "''") + "'"
}
