package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import androidx.compose.runtime.mutableIntStateOf
import kotlinx.coroutines.sync.Semaphore

object GuideData {

    /** Programmi finiti da più di così nel passato vengono scartati. */
    private const val KEEP_PAST_MS = 50 * 60 * 60 * 1000L
    private const val MEMORY_SIZE = 400

    class Entry(val at: Long, val programs: List<XtreamEpgProgram>)

    /** Ultimo risultato di [storedWindow], riusato per 60 s al più se la chiave coincide. */
    class Window(
        val key: String,
        val at: Long,
        val programs: Map<Int, List<XtreamEpgProgram>>,
    )

    @Volatile private var lastWindow: Window? = null

    /** Segnaposto in memoria: canale già cercato su disco senza risultati. */
    private val NEVER = Entry(0L, emptyList())
    /** Cache LRU in memoria (il disco è in [GuideStore]). */
    private val memory = object : LinkedHashMap<String, Entry>(64, 0.75f, true) {
        // The map is in access order, so even a get reorders it. That is why every read below is
        // wrapped in synchronized(memory).
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Entry>?) =
            size > MEMORY_SIZE
    }

    /** Limita a [PARALLEL] le fetch di rete contemporanee. */
    private val gate: Semaphore = Semaphore(PARALLEL)
    /** Corsia separata per le richieste dello schermo, anch'essa limitata a [PARALLEL]. */
    private val screenGate: Semaphore = Semaphore(PARALLEL)
    /** Canali con una fetch in corso: le richieste coincidenti non ne avviano un'altra. */
    private val inFlight = ConcurrentHashMap<Int, Boolean>()

    /** Ultimo account attivo visto: cambia → memoria svuotata. */
    @Volatile
    private var primaryId: String = ""
    /** Versione dei dati: i consumatori osservano questo contatore, incrementato a ogni modifica. */
    private val versionHolder = mutableIntStateOf(0)
    var version: Int
        get() = versionHolder.intValue
        private set(value) {
            versionHolder.intValue = value
        }
    /** Coalesce le raffiche di store(): il bump parte una volta sola, 450 ms dopo la prima. */
    private val bumpScheduled = AtomicBoolean(false)
    /**
     * Daemon thread, so the pending bump never keeps the process alive.
     */
    private val bumper: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "Player-GuideBump").apply { isDaemon = true }
    }
    /** Finestre già chieste per canale: [needsWindow] non le richiede due volte. */
    private val windowTried: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())

    /** Contesto applicativo, impostato da [ensure] o [restore]; null prima di allora. */
    @Volatile
    private var appContext: Context? = null

    /**
     * Incrementa la versione dopo 450 ms, coalescendo le chiamate ravvicinate;
     * se la pianificazione fallisce, la incrementa subito.
     */
    private fun bump() {
        // Only the first call in a burst schedules; later calls return until the scheduled task
        // resets the flag.
        if (bumpScheduled.compareAndSet(false, true)) {
            try {
                bumper.schedule(Runnable {
                    // The flag is reset before the increment, so a store() made during the
                    // increment schedules a new bump.
                    bumpScheduled.set(false)
                    version += 1
                }, 450, TimeUnit.MILLISECONDS)
            } catch (_: Throwable) {
                // If schedule is rejected, the flag is reset here, or no later bump could ever be
                // scheduled.
                bumpScheduled.set(false)
                version += 1
            }
        }
    }

    internal fun entryOf(channel: XtreamLiveChannel): Entry? {
        val (account, id) = keyOf(channel)
        if (account.isEmpty()) return null
        val key = "$account:$id"
        // A NEVER hit means the disk was already checked and had nothing, so it returns null
        // without reading the store again.
        synchronized(memory) { memory[key] }?.let { return if (it === NEVER) null else it }
        val ctx = appContext ?: return null
        val cutoff = System.currentTimeMillis() - KEEP_PAST_MS
        val fresh = GuideStore.read(ctx, account, id, cutoff)
            ?.let { Entry(it.at, it.programs) } ?: NEVER
        // A disk miss is cached as NEVER. Only a store() or an account change makes this channel
        // look at the disk again.
        synchronized(memory) { memory[key] = fresh }
        return if (fresh === NEVER) null else fresh
    }

    /**
     * Programmi di [channel] dalla rete: EPG del giorno, poi short EPG, poi (se il
     * merge è attivo) il merge; altrimenti la cache EPG per streamId.
     */
    internal suspend fun fetch(
        channel: XtreamLiveChannel,
        primaryApi: XtreamApi,
        allChannels: List<XtreamLiveChannel>,
    ): List<XtreamEpgProgram> {
        val merged = MergedLive.resolve(channel.streamId)
        val api = if (merged != null) {
            XtreamApi(merged.account.serverUrl, merged.account.username, merged.account.password)
        } else {
            primaryApi
        }
        // A merged channel is fetched with its provider's credentials and real stream id. The
        // fallbacks below still use channel.streamId.
        val streamId = merged?.real?.streamId ?: channel.streamId
        // Exceptions and failed Results both count as empty and fall through to the next source.
        runCatching { api.loadDayEpg(streamId).getOrNull() }.getOrNull()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        runCatching { api.loadShortEpg(streamId).getOrNull() }.getOrNull()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        if (!MergedLive.isActive() || allChannels.isEmpty()) {
            return cachedEpgFor(channel.streamId).orEmpty()
        }
        runCatching { MergedLive.loadEpg(channel, false, primaryApi, allChannels) }.getOrNull()
            ?.takeIf { it.isNotEmpty() }?.let { return it }
        return cachedEpgFor(channel.streamId).orEmpty()
    }

    /** Dati più recenti di così sono freschi. */
    private const val TTL_MS = 3 * 60 * 60 * 1000L
    /** Canale senza programmi: si riprova dopo 6 ore. */
    private const val EMPTY_TTL_MS = 6 * 60 * 60 * 1000L
    /** Se i programmi coprono più di 12 h nel futuro, i dati sono freschi comunque. */
    private const val COVER_MS = 12 * 60 * 60 * 1000L
    /** Fetch contemporanee ammesse per ciascun gate. */
    private const val PARALLEL = 2

    /** Dati in cache abbastanza recenti da non richiedere la rete? */
    fun isFresh(channel: XtreamLiveChannel, now: Long = System.currentTimeMillis()): Boolean =
        entryOf(channel)?.let { e ->
            if (e.programs.isEmpty()) {
                now - e.at < EMPTY_TTL_MS
            } else {
                // Example: if the last program ends 13 h from now, that is more than COVER_MS, so
                // the data is fresh however old e.at is.
                val coversNow = e.programs.last().endTime - now > COVER_MS
                coversNow || now - e.at < TTL_MS
            }
        } ?: false

    /** Come [isFresh] ma solo dalla memoria, senza leggere lo store su disco. */
    fun isFreshFast(channel: XtreamLiveChannel, now: Long = System.currentTimeMillis()): Boolean {
        val (account, id) = keyOf(channel)
        val entry = synchronized(memory) { memory["$account:$id"] }
        if (entry == null || entry === NEVER) return false
        return if (entry.programs.isEmpty()) now - entry.at < EMPTY_TTL_MS
        else (entry.programs.last().endTime - now > COVER_MS) || now - entry.at < TTL_MS
    }

    /** Account + stream reale per la chiave cache (su merge l'account del provider). */
    private fun keyOf(channel: XtreamLiveChannel): Pair<String, Int> {
        val resolved = MergedLive.resolve(channel.streamId)
        return if (resolved != null) resolved.account.id to resolved.real.streamId
        else primaryId to channel.streamId
    }

    /** Programmi noti: memoria/disco → XMLTV del canale → cache EPG per streamId. */
    fun known(channel: XtreamLiveChannel): List<XtreamEpgProgram> =
        entryOf(channel)?.programs?.takeIf { it.isNotEmpty() }
            ?: com.galvotia.player.data.xtream.EpgRepository.xmlTvFor(channel.epgChannelId).takeIf { it.isNotEmpty() }
            ?: cachedEpgFor(channel.streamId).orEmpty()

    /** Come [known] ma solo dalla memoria; null se il canale non vi è presente. */
    fun knownFast(channel: XtreamLiveChannel): List<XtreamEpgProgram>? {
        val (account, id) = keyOf(channel)
        val entry = synchronized(memory) { memory["$account:$id"] }
        if (entry == null || entry === NEVER) return null
        return entry.programs
    }

    /**
     * Programmi noti per [channel], senza rete: indice per streamId → memoria →
     * indice per `epgChannelId` → cache EPG per streamId.
     */
    fun knownIn(
        channel: XtreamLiveChannel,
        epgIndex: Map<String, List<XtreamEpgProgram>>,
        epgStreamIndex: Map<Int, List<XtreamEpgProgram>> = emptyMap(),
    ): List<XtreamEpgProgram> {
        epgStreamIndex[channel.streamId]?.takeIf { it.isNotEmpty() }?.let { return it }
        val (account, id) = keyOf(channel)
        synchronized(memory) { memory["$account:$id"] }?.programs?.takeIf { it.isNotEmpty() }?.let { return it }
        // epgIndex must be keyed with trimmed, Locale.ROOT-lowercased ids for this lookup to hit.
        val key = channel.epgChannelId.trim().lowercase(Locale.ROOT)
        if (key.isNotEmpty()) {
            epgIndex[key]?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        // A non-null cache result is returned even when it is empty.
        cachedEpgFor(channel.streamId)?.let { return it }
        return emptyList()
    }

    /**
     * true se la cache di [channel] non copre la finestra [from]–[to] (margine 30 min)
     * e la fascia di 3 h di [from] non è ancora stata provata per il canale.
     */
    fun needsWindow(channel: XtreamLiveChannel, from: Long, to: Long): Boolean {
        val e = entryOf(channel) ?: return false
        val p = e.programs
        if (p.isEmpty()) return false
        // 30-minute tolerance on both ends. Example: a cache starting at 10:20 still covers a
        // window from 10:00.
        if (p.first().startTime > from + 30 * 60_000L || p.last().endTime < to - 30 * 60_000L) {
            val (account, id) = keyOf(channel)
            // The key uses 3 h buckets of from, so any from in the same bucket counts as tried.
            // add() is true only the first time.
            return windowTried.add("$account:$id:${from / (3 * 3_600_000L)}")
        }
        return false
    }

    /**
     * Programmi di [channel]: cache fresca → XMLTV (solo in memoria) → rete, con una
     * sola fetch per canale alla volta e il gate scelto da [screen].
     */
    suspend fun load(
        channel: XtreamLiveChannel,
        primaryApi: XtreamApi,
        allChannels: List<XtreamLiveChannel> = emptyList(),
        screen: Boolean = false,
        force: Boolean = false,
    ): List<XtreamEpgProgram> {
        val streamId = channel.streamId
        val cached = withContext(Dispatchers.IO) {
            if (!force && isFresh(channel)) entryOf(channel)?.programs.orEmpty() else null
        }
        if (cached != null) return cached
        val xml = withContext(Dispatchers.IO) { EpgRepository.xmlTvFor(channel.epgChannelId) }
        if (xml.isNotEmpty()) {
            // XMLTV data is kept in memory only (persist=false) and does not enter the EPG cache.
            store(channel, xml, false)
            return xml
        }
        // If a fetch for this streamId is already running, this returns whatever is known now
        // instead of waiting for it.
        if (inFlight.putIfAbsent(streamId, true) != null) return known(channel)
        try {
            val semaphore = if (screen) screenGate else gate
            semaphore.acquire()
            // The gate is released before store(), so disk writes never hold one of the PARALLEL
            // slots.
            val programs = try {
                withContext(Dispatchers.IO) { fetch(channel, primaryApi, allChannels) }
            } finally {
                semaphore.release()
            }
            withContext(Dispatchers.IO) { store(channel, programs, true) }
            // Empty results are still stored, so isFresh applies EMPTY_TTL_MS and retries only
            // after 6 h.
            if (programs.isNotEmpty()) putEpgInCache(streamId, programs)
            return programs
        } finally {
            // Runs even when fetch or store throws; otherwise the channel could never be fetched
            // again.
            inFlight.remove(streamId)
        }
    }

    /**
     * Carica i canali non freschi. In [background] procede a gruppi di 3 e si ferma
     * (restituendo false) se è in corso uno stream.
     */
    suspend fun loadAll(
        channels: List<XtreamLiveChannel>,
        primaryApi: XtreamApi,
        allChannels: List<XtreamLiveChannel> = emptyList(),
        background: Boolean = false,
    ): Boolean = coroutineScope {
        // Runs on IO because isFresh can read the disk store.
        val todo = withContext(Dispatchers.IO) { channels.filter { !isFresh(it) } }
        if (!background) {
            todo.map { channel ->
                async { runCatching { load(channel, primaryApi, allChannels) } }
            }.awaitAll()
            return@coroutineScope true
        }
        for (batch in todo.chunked(3)) {
            // Checked only between batches; a batch already started runs to the end.
            if (StreamGate.isStreaming) return@coroutineScope false
            batch.map { channel ->
                async { runCatching { load(channel, primaryApi, allChannels) } }
            }.awaitAll()
        }
        true
    }

    /** Programmi su disco nella finestra [from]–[to] per i canali dati, per streamId. */
    fun storedWindow(
        channels: List<XtreamLiveChannel>,
        from: Long,
        to: Long,
    ): Map<Int, List<XtreamEpgProgram>> {
        val context = appContext ?: return emptyMap()
        // The version is read once, so the key and the cached result refer to the same value.
        val version = version
        // 10-minute buckets. Requests whose from and to fall in the same buckets, with no version
        // bump in between, reuse the last result for up to 60 s.
        val start = from / 600_000L
        val end = to / 600_000L
        // The key holds the ids of the channels, in order.
        val key = "$version|$start|$end|${channels.joinToString(",") { it.streamId.toString() }}|$primaryId"
        val now = System.currentTimeMillis()
        lastWindow?.let { w ->
            if (w.key == key && now - w.at < 60_000L) return w.programs
        }
        // Raggruppiamo per account: una lettura dello store per account.
        val byAccount = HashMap<String, HashMap<Int, Int>>()
        channels.forEach { channel ->
            val (acc, sid) = keyOf(channel)
            if (acc.isEmpty()) return@forEach
            // Maps the provider's stream id to the streamId shown in the list, because results are
            // keyed by channel.streamId.
            byAccount.getOrPut(acc) { HashMap() }[sid] = channel.streamId
        }
        val cached = HashMap<Int, List<XtreamEpgProgram>>()
        byAccount.forEach { (acc, streams) ->
            val perStream = GuideStore.window(context, acc, from, to)
            streams.forEach { (sid, channelId) ->
                perStream[sid]?.let { cached[channelId] = it }
            }
        }
        lastWindow = Window(key, now, cached)
        return cached
    }

    /** Imposta il contesto e, se l'account attivo è cambiato, svuota la memoria. */
    fun ensure(context: Context) {
        // Only the first context is kept. Later calls only check whether the account changed.
        if (appContext == null) {
            appContext = context.applicationContext
        }
        // An empty or failing activeId keeps the previous account and leaves the memory as it is.
        val id = runCatching { PlaylistAccounts.activeId(context) }.getOrNull().orEmpty()
        if (id.isNotEmpty() && id != primaryId) {
            primaryId = id
            synchronized(memory) { memory.clear() }
            version += 1
        }
    }

    /** Una sola passata di governo della cache su disco a sessione di processo. */
    @Volatile
    private var housekeepingDone = false

    @Synchronized
    fun restore(context: Context, account: String) {
        val applicationContext = context.applicationContext
        appContext = applicationContext
        // Only the part before the first '|' is used as the account id.
        val id = account.substringBefore('|')
        if (id != primaryId) {
            primaryId = id
            synchronized(memory) { memory.clear() }
            version += 1
        }
        // Runs once per process. Later restore calls only switch the account.
        if (!housekeepingDone) {
            housekeepingDone = true
            val now = System.currentTimeMillis()
            val cutoff = now - KEEP_PAST_MS
            migrateLegacy(applicationContext, id, cutoff)
            // Passes both the program cutoff and a limit of now minus 7 days.
            GuideStore.purge(applicationContext, cutoff, now - 7L * 86_400_000L)
        }
    }

    /** Migra i vecchi file `guide_epg_*.json` in [GuideStore] e li elimina. */
    private fun migrateLegacy(context: Context, id: String, cutoff: Long) {
        context.filesDir.listFiles { file ->
            file.name.startsWith("guide_epg_") && file.name.endsWith(".json")
        }.orEmpty().forEach { old ->
            runCatching {
                // This exits the runCatching block only; the file below is deleted even when
                // nothing was migrated or parsing failed.
                if (id.isEmpty()) return@runCatching
                val root = JSONObject(old.readText(Charsets.UTF_8))
                val keys = root.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val chId = key.toIntOrNull() ?: continue
                    if (chId < 0) continue
                    val record = root.optJSONObject(key) ?: continue
                    val rows = record.optJSONArray("p") ?: continue
                    val programs = ArrayList<com.galvotia.player.data.xtream.XtreamEpgProgram>(rows.length())
                    for (i in 0 until rows.length()) {
                        val row = rows.optJSONArray(i) ?: continue
                        val end = row.optLong(2)
                        // Column 2 is the end time. Rows that ended before the cutoff are skipped.
                        if (end < cutoff) continue
                        programs += com.galvotia.player.data.xtream.XtreamEpgProgram(
                            row.optString(0), row.optLong(1), end,
                            row.optString(3), row.optString(4),
                        )
                    }
                    GuideStore.write(context, id, chId, record.optLong("at"), programs)
                }
            }
            runCatching { old.delete() }
            runCatching { File(old.path + ".tmp").delete() }
        }
    }

    internal fun store(
        channel: XtreamLiveChannel,
        programs: List<XtreamEpgProgram>,
        persist: Boolean,
    ) {
        val now = System.currentTimeMillis()
        // Scarta i programmi senza durata o senza titolo.
        val fresh = programs.filter { it.endTime > it.startTime && !it.title.isBlank() }
        // Merge per start: i programmi già in cache che la risposta non include restano.
        val prev = entryOf(channel)?.programs.orEmpty()
        val incomingStarts = fresh.mapTo(HashSet()) { it.startTime }
        // An incoming program replaces the cached one with the same start. Cached programs the
        // response did not include are kept.
        val merged = (prev.filter { it.startTime !in incomingStarts } + fresh)
            .filter { it.endTime >= now - KEEP_PAST_MS } // scarta i finiti da più di KEEP_PAST_MS
            .distinctBy { it.startTime to it.title }
            .sortedBy { it.startTime }
        val (account, id) = keyOf(channel)
        if (account.isNotEmpty()) {
            synchronized(memory) { memory["$account:$id"] = Entry(now, merged) }
            // `persist=false` (fallback XMLTV) tiene la fonte solo in memoria.
            if (persist) appContext?.let { GuideStore.write(it, account, id, now, merged) }
        }
        bump()
    }

    /** Svuota memoria e store su disco, poi incrementa la versione. */
    fun clear() {
        synchronized(memory) { memory.clear() }
        lastWindow = null
        val context = appContext
        try {
            bumper.execute {
                context?.let { GuideStore.clear(it) }
                // Clears again on the bumper thread after the disk wipe. This drops entries
                // reloaded from disk in the meantime, before the version moves.
                synchronized(memory) { memory.clear() }
                version += 1
            }
        } catch (t: Throwable) {
            // If the executor rejects the task, only the version is bumped. The disk store is left
            // untouched.
            version += 1
        }
    }
}

/** Indica si el programa está dentro de la ventana de catch-up del canal. Puro, sin Android. */
internal fun canReplay(
    channel: XtreamLiveChannel,
    program: XtreamEpgProgram,
    now: Long = System.currentTimeMillis(),
): Boolean {
    if (!channel.tvArchive) return false
    val s = program.realStart()
    // Programs that haven't started yet can't be replayed.
    if (s > now) return false
    // Zero or negative archive days count as one day, and one day already exceeds 14 h, so the
    // window is always 14 h.
    val days = channel.tvArchiveDays.coerceAtLeast(1)
    // Días de archivo en ms, limitado a 14 h.
    return s >= now - minOf(days * 86400000L, 50400000L)
}

internal fun XtreamEpgProgram.realStart(): Long = startTime + epgOffsetMs()

internal fun XtreamEpgProgram.realEnd(): Long = endTime + epgOffsetMs()
