/*
 * Keeps a local SQLite cache of XMLTV programme guides, keyed by a source string, and serves it
 * back per channel or per time window. import opens an http(s) or file source, checks whether it
 * is gzip and streams it through parse. parse calls back for each programme of a wanted channel
 * that overlaps the window, and the callback inserts rows inside one transaction that first
 * deletes that source's old rows. A source row records the counts and the wanted-set key, and it
 * is written only when parsing finishes with at least one programme. All database access goes
 * through one lazily created Helper, and the read methods return empty results instead of
 * throwing.
 */
package com.galvotia.player.data.xtream

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Xml
import com.galvotia.player.data.net.LivaHttp
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import org.xmlpull.v1.XmlPullParser

object XmlTvStore {

    /**
     * Summary written by a successful import; wanted holds the wantedKey of the channel set used,
     * so it can be compared with the key of another set.
     */
    data class SourceInfo(val savedAt: Long, val channels: Int, val programs: Int, val wanted: Int)

    private const val NAME = "galvotia_epg.db"
    private const val VERSION = 1

    /**
     * Volatile so the double-checked creation in db publishes the Helper to other threads; once
     * created it is kept for the life of the process.
     */
    @Volatile private var helper: Helper? = null

    /**
     * Creates the helper under the object lock only when it is absent, passing the application
     * context so the helper does not hold on to the caller's context. Every read and write path
     * uses the writable database.
     */
    private fun db(context: Context): SQLiteDatabase {
        val h = helper ?: synchronized(this) {
            helper ?: Helper(context.applicationContext).also { helper = it }
        }
        return h.writableDatabase
    }

    // ── Leitura / gravação ──────────────────────────────────────────────────────

    fun clear(context: Context) {
        // Errors are swallowed and not reported to the caller.
        runCatching {
            val d = db(context)
            d.execSQL("DELETE FROM program")
            d.execSQL("DELETE FROM source")
        }
    }

    /**
     * Returns null both when no import of src has succeeded and when the query fails.
     */
    fun info(context: Context, src: String): SourceInfo? = runCatching {
        db(context).rawQuery(
            "SELECT saved_at, channels, programs, wanted FROM source WHERE src = ?", arrayOf(src)
        ).use { c ->
            if (!c.moveToFirst()) null
            else SourceInfo(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3))
        }
    }.getOrNull()

    fun programs(context: Context, src: String, channelId: String, after: Long): List<XtreamEpgProgram> =
        runCatching {
            val d = db(context)
            // The channel id is trimmed and lowercased because parse stores channels in that form,
            // while the returned items keep the caller's original id. Only programmes ending after
            // `after` are kept, ordered by start, so a show that began earlier but is still
            // running comes first.
            d.rawQuery(
                "SELECT start, stop, title, descr FROM program " +
                    "WHERE src = ? AND ch = ? AND stop > ? ORDER BY start",
                arrayOf(src, channelId.trim().lowercase(Locale.ROOT), after.toString())
            ).use { c ->
                buildList {
                    while (c.moveToNext()) {
                        add(
                            XtreamEpgProgram(
                                channelId = channelId,
                                startTime = c.getLong(0),
                                endTime = c.getLong(1),
                                title = c.getString(2) ?: "",
                                description = c.getString(3) ?: ""
                            )
                        )
                    }
                }
            }
        }.getOrDefault(emptyList())

    fun window(context: Context, src: String, start: Long, stop: Long): Map<String, List<XtreamEpgProgram>> =
        runCatching {
            val d = db(context)
            // Selects programmes overlapping [start, stop). For a window from 10:00 to 12:00, a
            // show from 9:30 to 10:15 matches, but one ending exactly at 10:00 does not. Results
            // are grouped by the stored lowercase channel id, and descriptions are left empty.
            d.rawQuery(
                "SELECT ch, start, stop, title FROM program " +
                    "WHERE src = ? AND stop > ? AND start < ? ORDER BY ch, start",
                arrayOf(src, start.toString(), stop.toString())
            ).use { c ->
                val out = HashMap<String, MutableList<XtreamEpgProgram>>()
                while (c.moveToNext()) {
                    val id = c.getString(0) ?: ""
                    out.getOrPut(id) { ArrayList() } += XtreamEpgProgram(
                        channelId = id,
                        startTime = c.getLong(1),
                        endTime = c.getLong(2),
                        title = c.getString(3) ?: "",
                        description = ""
                    )
                }
                out as Map<String, List<XtreamEpgProgram>>
            }
        }.getOrDefault(emptyMap())

    // ── Importação em fluxo ─────────────────────────────────────────────────────

    /**
     * Baixa/abre a XMLTV e importa apenas os `<programme>` dos canais em [wanted],
     * dentro da janela `[windowStart, windowEnd]`. Substitui o conteúdo anterior da
     * fonte. Retorna o número de canais importados, ou null em erro/cancelamento.
     *
     * A origem pode ser um `http(s)://`, um `file://` ou um caminho absoluto.
     */
    fun import(
        context: Context,
        src: String,
        url: String,
        userAgent: String,
        wanted: Set<String>,
        windowStart: Long,
        windowEnd: Long,
        cancelled: () -> Boolean
    ): Int? {
        // Returns before anything is deleted, so the previous cache of src survives.
        if (wanted.isEmpty() || url.isBlank()) return null
        val d = db(context)
        var conn: HttpURLConnection? = null
        return try {
            val stream: InputStream = when {
                url.startsWith("file://", true) || url.startsWith("/") -> {
                    FileInputStream(File(url.removePrefix("file://").removePrefix("FILE://")))
                }
                else -> {
                    val c = (LivaHttp.open(url)).also { conn = it }
                    c.requestMethod = "GET"
                    c.connectTimeout = 20000
                    c.readTimeout = 120000
                    c.instanceFollowRedirects = true
                    c.useCaches = false
                    c.setRequestProperty("Accept", "application/xml, text/xml, application/gzip, */*")
                    if (userAgent.isNotBlank()) c.setRequestProperty("User-Agent", userAgent)
                    // A non-2xx status ends the import with null; the finally block still
                    // disconnects.
                    if (c.responseCode !in 200..299) return null
                    c.inputStream
                }
            }
            openMaybeGzip(stream).use { input ->
                d.beginTransaction()
                try {
                    // The delete runs inside the transaction, so if the import is rolled back the
                    // old rows of src remain.
                    d.execSQL("DELETE FROM program WHERE src = ?", arrayOf(src))
                    val ins = d.compileStatement(
                        "INSERT INTO program (src, ch, start, stop, title, descr) VALUES (?, ?, ?, ?, ?, ?)"
                    )
                    val channels = HashSet<String>()
                    var programs = 0
                    val completed = try {
                        // wanted must already hold trimmed lowercase ids, because parse lowercases
                        // each channel attribute before testing membership.
                        parse(input, wanted, windowStart, windowEnd, cancelled) { ch, s, e, t, desc ->
                            ins.clearBindings()
                            ins.bindString(1, src)
                            ins.bindString(2, ch)
                            ins.bindLong(3, s)
                            ins.bindLong(4, e)
                            ins.bindString(5, t)
                            ins.bindString(6, desc)
                            ins.executeInsert()
                            channels += ch
                            programs++
                        }
                    } finally {
                        ins.close()
                    }
                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                    // both the delete and the inserts. A cancelled run, or one that matched
                    // nothing, keeps the previous data.
                    if (!completed || programs == 0) return null
                    d.execSQL(
                        "INSERT OR REPLACE INTO source (src, saved_at, channels, programs, wanted) VALUES (?, ?, ?, ?, ?)",
                        arrayOf(src, System.currentTimeMillis(), channels.size, programs, wantedKey(wanted))
                    )
                    d.setTransactionSuccessful()
                    // This is the number of distinct channels that received at least one
                    // programme, which can be lower than wanted.size.
                    return channels.size
                } finally {
                    d.endTransaction()
                }
            }
        } catch (_: Throwable) {
            // Any exception, from the network, the parser or SQL, becomes null; by this point the
            // transaction has already been rolled back.
            null
        } finally {
            runCatching { conn?.disconnect() }
        }
    }

    /**
     * The entries are sorted first, so this key does not depend on the set's iteration order.
     */
    fun wantedKey(wanted: Set<String>): Int = wanted.sorted().hashCode()

    class Helper(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE source (src TEXT PRIMARY KEY, saved_at INTEGER NOT NULL, " +
                    "channels INTEGER NOT NULL, programs INTEGER NOT NULL, wanted INTEGER NOT NULL)"
            )
            db.execSQL(
                "CREATE TABLE program (src TEXT NOT NULL, ch TEXT NOT NULL, " +
                    "start INTEGER NOT NULL, stop INTEGER NOT NULL, title TEXT NOT NULL, descr TEXT NOT NULL)"
            )
            // The index matches the programs query, which filters by src and channel and orders by
            // start.
            db.execSQL("CREATE INDEX program_ch ON program (src, ch, start)")
        }

        // Any version change drops both tables and recreates them, discarding every cached guide.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS source")
            db.execSQL("DROP TABLE IF EXISTS program")
            onCreate(db)
        }

        init {
            // Write-ahead logging lets readers such as programs and window run while an import
            // transaction holds the write lock.
            setWriteAheadLoggingEnabled(true)
        }
    }

    // ── Parser ──────────────────────────────────────────────────────────────────

    /** Abre gzip somente quando o conteúdo realmente é gzip. */
    internal fun openMaybeGzip(stream: InputStream): InputStream {
        val buffered = BufferedInputStream(stream, 65536)
        // mark(4) keeps the two peeked bytes replayable, and reset rewinds so that the XML parser
        // or GZIPInputStream sees the stream from its first byte.
        buffered.mark(4)
        val b0 = buffered.read()
        val b1 = buffered.read()
        buffered.reset()
        // 0x1f 0x8b is the gzip magic number. An empty or one-byte stream reads -1 and is returned
        // uncompressed.
        return if (b0 == 0x1f && b1 == 0x8b) GZIPInputStream(buffered, 65536) else buffered
    }

    /**
     * Percorre a XMLTV em fluxo. Apenas `<programme>` de canais desejados, dentro de
     * [winStart, winEnd], são materializados; o resto é pulado sem alocar strings grandes.
     * Retorna false se foi cancelado.
     */
    private fun parse(
        input: InputStream,
        wanted: Set<String>,
        winStart: Long,
        winEnd: Long,
        cancelled: () -> Boolean,
        emit: (channel: String, start: Long, stop: Long, title: String, desc: String) -> Unit
    ): Boolean {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(input, null)

        var counter = 0
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.name == "programme") {
                // Cancellation is polled only on every 2000th programme element, such as the
                // 2000th and the 4000th, so up to 1999 more programmes can be processed after a
                // cancel request.
                if (++counter % 2000 == 0 && cancelled()) return false
                val ch = parser.getAttributeValue(null, "channel")?.trim()?.lowercase(Locale.ROOT)
                val start = parseTime(parser.getAttributeValue(null, "start"))
                val stop = parseTime(parser.getAttributeValue(null, "stop"))
                // Requires overlap with the window and a positive duration. A programme whose stop
                // equals its start, or whose times fail to parse, is skipped.
                if (ch != null && ch in wanted && start != null && stop != null &&
                    stop > winStart && start < winEnd && stop > start
                ) {
                    var title = ""
                    var desc = ""
                    // Children are read until the END_TAG at this depth, which is the programme's
                    // own closing tag; the outer next() then moves past it.
                    val depth = parser.depth
                    var tag = parser.next()
                    while (!(tag == XmlPullParser.END_TAG && parser.depth == depth) &&
                        tag != XmlPullParser.END_DOCUMENT
                    ) {
                        if (tag == XmlPullParser.START_TAG) {
                            when (parser.name) {
                                "title" -> if (title.isEmpty()) {
                                    // Only the first title is taken. If nextText fails, for
                                    // example on a title with nested elements, the title stays
                                    // empty.
                                    title = runCatching { parser.nextText() }.getOrDefault("").trim()
                                }
                                "desc" -> if (desc.isEmpty()) {
                                    desc = runCatching { parser.nextText() }.getOrDefault("").trim()
                                    // Long descriptions are cut to MAX_DESCRIPTION characters.
                                    if (desc.length > MAX_DESCRIPTION) desc = desc.take(MAX_DESCRIPTION)
                                }
                            }
                        }
                        tag = parser.next()
                    }
                    // Programmes without a title are dropped even when they passed the filter.
                    if (title.isNotEmpty()) emit(ch, start, stop, title, desc)
                } else {
                    // Leaves the parser on the programme's closing tag, so the outer next()
                    // continues with the following sibling.
                    skipElement(parser)
                }
            }
            event = parser.next()
        }
        return true
    }

    /**
     * Character cap for stored descriptions.
     */
    private const val MAX_DESCRIPTION = 600

    /** `yyyyMMddHHmmss[ +HHMM]`, faixas válidas e offset cacheado. */
    private fun parseTime(raw: String?): Long? {
        // A cheap length check before trimming; the length is checked again after trim because
        // surrounding whitespace counts here.
        if (raw == null || raw.length < 12) return null
        val s = raw.trim()
        if (s.length < 12) return null
        for (i in 0 until 12) {
            val c = s[i]
            if (c !in '0'..'9') return null
        }
        // Seconds are optional. Without two digits at positions 12 and 13 they default to 0, and
        // the offset is looked for from position 12.
        val hasSeconds = s.length >= 14 && s[12] in '0'..'9' && s[13] in '0'..'9'
        val dt: LocalDateTime = try {
            LocalDateTime.of(
                s.parseDigits(0, 4), s.parseDigits(4, 6), s.parseDigits(6, 8),
                s.parseDigits(8, 10), s.parseDigits(10, 12),
                if (hasSeconds) s.parseDigits(12, 14) else 0
            )
        } catch (_: Throwable) {
            // Out-of-range fields, such as month 13 or hour 25, make LocalDateTime.of throw, and
            // the time is rejected.
            return null
        }
        val tail = s.substring(if (hasSeconds) 14 else 12).trim()
        // The offset must be +HHMM or -HHMM. Anything else, including no offset at all, falls back
        // to the device's default zone.
        if (tail.length >= 5 && (tail[0] == '+' || tail[0] == '-')) {
            for (i in 1..4) {
                val c = tail[i]
                if (c !in '0'..'9') return dt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            }
            val sign = if (tail[0] == '-') -1 else 1
            // For "+0130" this gives 1*3600 + 30*60 = 5400 seconds, and for "-0500" it gives
            // -18000; the sign applies to both hours and minutes.
            val offsetSeconds =
                sign * ((tail[1] - '0') * 10 + (tail[2] - '0')) * 3600 +
                sign * ((tail[3] - '0') * 10 + (tail[4] - '0')) * 60
            val zone = offsets[offsetSeconds] ?: run {
                // ZoneOffset only allows up to ±18 hours, so a value such as "+1900" is replaced
                // by UTC.
                val z = runCatching { ZoneOffset.ofTotalSeconds(offsetSeconds) }.getOrElse { ZoneOffset.UTC }
                // If another thread cached the same offset first, that thread's instance is used.
                offsets.putIfAbsent(offsetSeconds, z) ?: z
            }
            return dt.toInstant(zone).toEpochMilli()
        }
        return dt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    /**
     * Shared across threads during parsing; it holds one ZoneOffset per distinct offset in
     * seconds.
     */
    private val offsets = ConcurrentHashMap<Int, ZoneOffset>()

    private fun String.parseDigits(from: Int, to: Int): Int {
        var value = 0
        // No digit check is done here, because callers have already validated the positions read.
        for (index in from until to) value = value * 10 + (this[index] - '0')
        return value
    }

    private fun skipElement(parser: XmlPullParser) {
        // Must be called while positioned on a START_TAG. Depth starts at 1 and the loop stops
        // when the matching END_TAG brings it to 0, or at the end of the document.
        var depth = 1
        while (depth > 0) {
            val tag = parser.next()
            if (tag == XmlPullParser.END_DOCUMENT) return
            if (tag == XmlPullParser.START_TAG) depth++
            else if (tag == XmlPullParser.END_TAG) depth--
        }
    }
}
