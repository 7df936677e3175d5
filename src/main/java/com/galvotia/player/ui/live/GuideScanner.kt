package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Motor de EPG. Alimenta a cache que a guia, a Busca e a aba "Eventos" consomem.
 *
 * Escaneia os canais esportivos + prioritários.
 *
 * Reexecutável (a grade muda): rescaneia após um intervalo ou quando a roster muda.
 * Mutex evita scans sobrepostos.
 */
object GuideScanner {

    private fun realStart(program: XtreamEpgProgram): Long = program.realStart()

    private fun realEnd(program: XtreamEpgProgram): Long = program.realEnd()

    private const val PRIORITY_CAP = 120
    private const val SPORT_CAP = 150
    /**
     * 30 minutes.
     */
    private const val RESCAN_MS = 1_800_000L

    private val lock = Mutex()
    private val scanningState = mutableStateOf(false)
    val scanning: Boolean get() = scanningState.value
    @Volatile private var lastScanAt = 0L
    @Volatile private var lastKey = ""

    suspend fun scan(context: Context, snap: GuideChannels.Snapshot, force: Boolean = false, whiteRace: Boolean = false) {
        val api = snap.api ?: return
        val targets = targets(context, snap)
        if (targets.isEmpty()) return
        // A rescan is triggered only when the target count or the last streamId changes, or after
        // RESCAN_MS.
        val key = "${targets.size}:${targets.last().streamId}"
        val now = System.currentTimeMillis()
        // This check runs outside the lock. force skips both the key and the interval tests.
        if (!force && key == lastKey && now - lastScanAt < RESCAN_MS) return
        lock.withLock {
            scanningState.value = true
            try {
                // The cache key and time are stored only when loadAll succeeds, so a failed scan
                // is retried on the next call.
                if (GuideData.loadAll(targets, api, snap.channels, whiteRace)) { lastScanAt = System.currentTimeMillis(); lastKey = key }
            } finally { scanningState.value = false }
        }
    }

    /**
     * Alcance da varredura: canais esportivos (até [SPORT_CAP]) somados aos prioritários
     * (até [PRIORITY_CAP]), sem repetir o mesmo streamId.
     */
    fun targets(context: Context, snap: GuideChannels.Snapshot): List<XtreamLiveChannel> {
        val chIds = snap.channels
        val names = snap.categoryNames
        val sport = chIds.filter { SportDetect.isSportyChannel(it, names[it.categoryId]) }.take(SPORT_CAP)
        val priority = GuideChannels.priority(context, chIds).take(PRIORITY_CAP)
        val base = (sport + priority)
        val seen = HashSet<Any>()
        // Sport channels come first, so a channel in both lists keeps its sport position and its
        // priority copy is dropped.
        return base.filter { seen.add(it.streamId) }
    }

    /**
     * Busca programas cujo TÍTULO casa com [query], em todos os canais da roster
     * (da cache). Começa AO VIVO (os ~3h já passando), não só o futuro, e a janela segue com
     * os próximos dias. Devolve pares (canal, programa) ordenados ao vivo → depois → por horário.
     */
    fun searchPrograms(
        channels: List<XtreamLiveChannel>, query: String, now: Long = System.currentTimeMillis(),
        maxResults: Int = 60, windowFrom: Long = now - 3L * 3_600_000L,
    ): List<Pair<XtreamLiveChannel, XtreamEpgProgram>> {
        val q = query.trim().foldText()
        // Queries shorter than 2 folded characters return nothing.
        if (q.length < 2) return emptyList()
        val until = now + 48L * 3_600_000L
        val out = ArrayList<Pair<XtreamLiveChannel, XtreamEpgProgram>>()
        val seen = HashSet<String>()
        // A janela consultada na cache começa ao menos 6h antes de agora.
        val p = minOf(windowFrom, now - 6L * 3_600_000L)
        val mem = EpgRepository.window(p, until)
        val disk = GuideData.storedWindow(channels, p, until)
        for (ch in channels) {
            for (prog in GuideData.knownIn(ch, mem, disk)) {
                // The cache window may start earlier than windowFrom, but results are filtered by
                // windowFrom.
                if (realEnd(prog) <= windowFrom || realStart(prog) > until) continue
                if (!prog.title.foldText().contains(q)) continue
                // One result per channel and start time.
                if (seen.add("${ch.streamId}@${prog.startTime}")) out.add(ch to prog)
            }
        }
        // Ao vivo > futuro > passado recente; dentro, por horário de início.
        out.sortWith(compareBy({
            val s = realStart(it.second); val e = realEnd(it.second)
            // The range is half-open, so a program ending exactly at now counts as past (2).
            when { now in s until e -> 0; s > now -> 1; else -> 2 }
        }, { realStart(it.second) }))
        // Truncation happens after sorting, so live results are kept first.
        return out.take(maxResults)
    }

    /**
     * Eventos esportivos DERIVADOS da mesma cache, em toda a roster. Agrupa o mesmo jogo
     * (título normalizado + faixa de 10 min do início) que passa em vários canais.
     * Ordenados por início e depois por título.
     */
    fun sportEvents(snap: GuideChannels.Snapshot, now: Long = System.currentTimeMillis()): List<SportEvent> {
        val until = now + 48L * 3_600_000L
        val from = now - 6L * 3_600_000L // ao vivo: eventos já em curso entram (vai até realEnd)
        val groups = LinkedHashMap<String, MutableList<Triple<XtreamLiveChannel, XtreamEpgProgram, SportKind>>>()
        val mem = EpgRepository.window(from, until)
        val disk = GuideData.storedWindow(snap.channels, from, until)
        for (ch in snap.channels) {
            val known = GuideData.knownIn(ch, mem, disk).takeIf { it.isNotEmpty() } ?: continue
            val catName = snap.categoryNames[ch.categoryId]
            for (prog in known) {
                val s = realStart(prog); val e = realEnd(prog)
                // Programs that ended at or before now are excluded, even though the cache window
                // starts 6h earlier.
                if (e <= now || s > until) continue
                val kind = SportDetect.classify(ch, catName, prog) ?: continue
                // Buckets are 10 minutes wide. Starts at 20:01 and 20:09 share a key, but 20:09
                // and 20:11 do not.
                val key = prog.title.foldText().filter(Char::isLetterOrDigit) + "@" + (s / (10 * 60_000))
                groups.getOrPut(key) { ArrayList() }.add(Triple(ch, prog, kind))
            }
        }
        return groups.map { (key, list) ->
            val main = list.last()
            SportEvent(
                key = key,
                title = main.second.title.trim(), kind = list.map { it.third }.firstOrNull { it != SportKind.OTHER } ?: main.third,
                start = realStart(main.second), end = list.maxOf { realEnd(it.second) },
                options = list.distinctBy { it.first.streamId }.map { Pair(it.first, it.second) },
            )
        }.sortedWith(compareBy({ it.start }, { it.title }))
    }
}
