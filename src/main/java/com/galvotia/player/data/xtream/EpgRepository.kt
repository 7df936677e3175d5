/*
 * Keeps one active XMLTV source, keyed by a hash of its URL, and serves program listings from
 * XmlTvStore. ensureXmlTv resolves the URL, rebinds the source when its key changes, and imports
 * only when forced, stale or when the wanted channel set differs; attach binds already stored data
 * without downloading. xmlTvFor and window read through two caches: a per-channel memo cleared
 * after 30 minutes, and one grid window reused for five minutes. clearMemo bumps a generation so
 * lookups begun before a change don't store stale lists, and version bumps tell Compose readers to
 * refetch.
 */
package com.galvotia.player.data.xtream

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.AccountSettingsStore
import com.galvotia.player.data.settings.CatalogSection
import com.galvotia.player.data.settings.CategoryRef
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.ui.live.LiveTvCache
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object EpgRepository {
    /**
     * PAST_MS sets how far before now listings start, for both import and lookup; REFRESH_MS is
     * the age after which a saved import is redone; MEMO_MS is how long memo lives before a full
     * clear.
     */
    private const val PAST_MS = 6 * 3_600_000L
    private const val REFRESH_MS = 12 * 3_600_000L
    private const val MEMO_MS = 30 * 60_000L

    private val gate = Mutex()
    /**
     * Access-ordered map (third argument true), so reads move entries to the end and
     * removeEldestEntry evicts the least recently used entry once there are more than 3000; it is
     * not thread-safe, so every use is inside synchronized(memo).
     */
    private val memo = object : LinkedHashMap<String, List<XtreamEpgProgram>>(64, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, List<XtreamEpgProgram>>?) =
            size > 3000
    }
    @Volatile private var memoAt = 0L
    /**
     * Changed only in clearMemo under the memo lock; xmlTvFor compares it before storing a result.
     */
    private var memoGen = 0L
    @Volatile private var activeSrc = ""
    @Volatile private var activeInfo: XmlTvStore.SourceInfo? = null
    @Volatile private var appContext: Context? = null
    @Volatile private var window: Window? = null
    @Volatile private var legacyCleaned = false
    @Volatile
    var importing = false
        private set

    /**
     * Bumped after attach binds a new source and after each successful import; it is part of
     * window's cache key, so a bump invalidates the cached grid.
     */
    var version by mutableIntStateOf(0)
        private set
    val xmlTvReady: Boolean get() = activeInfo != null
    val coveredChannels: Int get() = activeInfo?.channels ?: 0

    class Window(val key: String, val at: Long, val programs: Map<String, List<XtreamEpgProgram>>)

    /**
     * The key is the first 8 bytes of the SHA-256 digest as 16 lowercase hex characters.
     */
    private fun keyOf(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }

    /**
     * A thrown exception or a missing service counts as unmetered.
     */
    private fun isMetered(context: Context): Boolean =
        runCatching { context.getSystemService(ConnectivityManager::class.java)?.isActiveNetworkMetered == true }
            .getOrDefault(false)

    /**
     * Returns trimmed, lowercased, non-empty EPG ids of channels outside hidden categories;
     * duplicates collapse in the set. If reading settings or categories fails, nothing counts as
     * hidden.
     */
    internal fun wantedIds(context: Context, api: XtreamApi, channels: List<XtreamLiveChannel>): Set<String> {
        val hidden = runCatching {
            val settings = AccountSettingsStore.peek(context, api.sourceServer, api.sourceUser)
                .section(CatalogSection.LIVE)
            if (settings.hidden.isEmpty()) emptySet()
            else settings.hiddenIdsAmong(
                LiveTvCache.categories(context, api.sourceServer, api.sourceUser, api.sourcePassword)
                    .map { CategoryRef(it.categoryId, it.categoryName) },
            )
        }.getOrDefault(emptySet())
        return channels
            .filter { it.categoryId !in hidden }
            .map { it.epgChannelId.trim().lowercase() }
            .filter(String::isNotEmpty)
            .toHashSet()
    }

    // Diskteki XMLTV kaydını indirme yapmadan bağlar
    suspend fun attach(context: Context, api: XtreamApi) {
        val app = context.applicationContext
        appContext = app
        // The manual URL from settings wins; otherwise the API's XMLTV URL is used, and a failure
        // there counts as empty.
        val url = SettingsStore.current.epgUrl.trim().ifEmpty {
            runCatching { api.xmlTvSourceUrl() }.getOrDefault("")
        }
        if (url.isEmpty()) return
        val src = keyOf(url)
        // Already bound to this source, so nothing is reloaded; if the store has no info for the
        // key, the function returns and the previous source stays active.
        if (src == activeSrc && activeInfo != null) return
        val info = withContext(Dispatchers.IO) { XmlTvStore.info(app, src) } ?: return
        activeSrc = src
        activeInfo = info
        clearMemo()
        version++
    }

    // XMLTV'yi gerektiğinde indirip ayrıştırır; kapsanan kanal sayısını döner.
    suspend fun ensureXmlTv(
        context: Context,
        api: XtreamApi,
        channels: List<XtreamLiveChannel>,
        force: Boolean = false,
    ): Int {
        // The mutex serializes whole calls so two imports never overlap; window and xmlTvFor don't
        // take it.
        gate.withLock {
            val app = context.applicationContext
            appContext = app
            // Legacy JSON files are deleted once per process, on the first call.
            if (!legacyCleaned) {
                legacyCleaned = true
                withContext(Dispatchers.IO) {
                    runCatching {
                        app.filesDir.listFiles { f ->
                            f.name.startsWith("galvotia_epg_") && f.name.endsWith(".json")
                        }?.forEach { it.delete() }
                    }
                }
            }
            val manualUrl = SettingsStore.current.epgUrl.trim()
            val url = manualUrl.ifEmpty {
                runCatching { api.xmlTvSourceUrl() }.getOrDefault("")
            }
            // With no URL the source is unbound, so xmlTvFor and window return empty until a URL
            // appears.
            if (url.isEmpty()) {
                activeSrc = ""
                activeInfo = null
                clearMemo()
                return 0
            }
            val src = keyOf(url)
            // Rebinding clears memo but does not bump version.
            if (src != activeSrc || activeInfo == null) {
                activeSrc = src
                activeInfo = withContext(Dispatchers.IO) { XmlTvStore.info(app, src) }
                clearMemo()
            }

            val wanted = withContext(Dispatchers.Default) { wantedIds(app, api, channels) }
            // No wanted channels means no import; the current count is returned.
            if (wanted.isEmpty()) return coveredChannels
            val info = activeInfo
            val now = System.currentTimeMillis()
            // Example: info saved 11 hours ago for the same channel set returns at once; at 13
            // hours, or with a different set, the code goes on.
            if (!force && info != null &&
                now - info.savedAt < REFRESH_MS && info.wanted == XmlTvStore.wantedKey(wanted)
            ) {
                return info.channels
            }
            // Elle URL verilmemişse zorlamasız indirme yalnız boştayken ve ücretsiz ağda yapılır.
            val automatic = manualUrl.isEmpty()
            if (!force && automatic) {
                if (StreamGate.isStreaming) return coveredChannels
                if (isMetered(app)) return coveredChannels
            }
            // Example: keep = 3 gives windowEnd = now + 259,200,000. windowStart always reaches 6 hours
            // back.
            val keep = SettingsStore.current.epgDaysKept.coerceIn(1, 14)
            // The finally block resets importing even if the import throws or the coroutine is
            // cancelled.
            importing = true
            val started = SystemClock.elapsedRealtime()
            val covered = try {
                withContext(Dispatchers.IO) {
                    // The trailing lambda yields true only for an automatic, unforced import while
                    // StreamGate reports streaming.
                    XmlTvStore.import(
                        context = app,
                        src = src,
                        url = url,
                        userAgent = api.xmlTvUserAgent(),
                        wanted = wanted,
                        windowStart = now - PAST_MS,
                        windowEnd = now + keep * 24 * 3_600_000L,
                    ) { automatic && !force && StreamGate.isStreaming }
                }
            } finally {
                importing = false
            }
            val ms = SystemClock.elapsedRealtime() - started
            // A null result counts as failed or stopped; on success info is reloaded from disk,
            // memo cleared and version bumped.
            if (covered != null) {
                ErrorJournal.log("EPG", "xmltv $covered ch / $ms ms")
                activeInfo = withContext(Dispatchers.IO) { XmlTvStore.info(app, src) }
                clearMemo()
                version++
            } else {
                ErrorJournal.log("EPG", "xmltv failed or stopped")
            }
            // Returns the count from activeInfo rather than covered, so after a failure the
            // previous count is kept.
            return coveredChannels
        }
    }

    suspend fun programsFor(api: XtreamApi, streamId: Int, epgId: String): List<XtreamEpgProgram> {
        // The stored XMLTV list is used when it is non-empty; otherwise the API's short EPG is
        // used, and a failure gives an empty list.
        xmlTvFor(epgId).takeIf(List<XtreamEpgProgram>::isNotEmpty)?.let { return it }
        return api.loadShortEpg(streamId).getOrDefault(emptyList())
    }

    // Izgara için: sonuç beş dakika önbellekte tutulur
    fun window(from: Long, to: Long): Map<String, List<XtreamEpgProgram>> {
        val context = appContext ?: return emptyMap()
        val src = activeSrc
        if (src.isEmpty() || activeInfo == null) return emptyMap()
        // `to` is bucketed by hour: 7,200,000 falls in bucket 2 and 7,199,999 in bucket 1. `from`
        // is not in the key, so calls with another `from` in the same bucket reuse the cached map.
        val key = "$src|$version|${to / 3_600_000L}"
        val now = System.currentTimeMillis()
        val cached = window
        // window is only volatile, so concurrent callers may both load, and the last write wins.
        if (cached != null && cached.key == key && now - cached.at < 5 * 60_000L) return cached.programs
        val programs = XmlTvStore.window(context, src, from, to)
        window = Window(key, now, programs)
        return programs
    }

    fun xmlTvFor(epgId: String): List<XtreamEpgProgram> {
        val context = appContext ?: return emptyList()
        val src = activeSrc
        if (src.isEmpty() || activeInfo == null) return emptyList()
        val id = epgId.trim().lowercase()
        if (id.isEmpty()) return emptyList()
        val now = System.currentTimeMillis()
        var gen = 0L
        synchronized(memo) {
            gen = memoGen
            // Expiry applies to the whole memo, measured from its last reset, not to each entry.
            if (now - memoAt > MEMO_MS) {
                memo.clear()
                memoAt = now
            }
            // A cached empty list is also returned without a store read.
            memo[id]?.let { return it }
        }
        // The store read runs outside the lock so other lookups aren't blocked.
        val list = XmlTvStore.programs(context, src, id, now - PAST_MS)
        // Stores only if no clearMemo ran since gen was read.
        synchronized(memo) { if (memoGen == gen) memo[id] = list }
        return list
    }

    // XMLTV deposunu ve eski EPG dosyalarını siler
    fun clearCache(context: Context) {
        // activeSrc is kept but activeInfo becomes null, so reads return empty and the next
        // ensureXmlTv reloads info. Unlike ensureXmlTv, the file deletion here doesn't require a
        // .json suffix; failures are ignored.
        activeInfo = null
        clearMemo()
        runCatching { XmlTvStore.clear(context.applicationContext) }
        runCatching {
            context.filesDir.listFiles { f -> f.name.startsWith("galvotia_epg_") }?.forEach { it.delete() }
        }
    }

    /**
     * memoAt is reset too, so the 30-minute expiry counts from this clear.
     */
    private fun clearMemo() {
        synchronized(memo) {
            memo.clear()
            memoGen++
            memoAt = System.currentTimeMillis()
        }
    }
}
