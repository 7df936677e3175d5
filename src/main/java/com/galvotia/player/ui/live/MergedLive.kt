/*
 * Merges the live-TV catalogs of several Xtream accounts into one list of categories and channels
 * that the UI can show next to the primary account. Each foreign channel gets a negative virtual
 * stream id, and byVirtual maps that id back to its account and its real channel. Playback, EPG
 * lookups, labels and colors all go back through that map. load must run before resolve, isActive,
 * the labels or the colors report anything, and clear drops all of it. Each change to the merged
 * state bumps version on the main thread so Compose readers recompose. Channels with the same
 * normalized name also lend EPG data to each other across sources.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.xtream.CatalogDb
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

object MergedLive {

    /**
     * Keeps the channel exactly as its own server sent it, so its real streamId and tvArchive
     * survive after the merged copy's id is replaced.
     */
    data class Entry(val account: PlaylistAccount, val real: XtreamLiveChannel)

    /**
     * Category id for channels of userOnly accounts, which list no categories of their own;
     * loadLocked filters on this value when only the user sources were dropped.
     */
    const val USER_ONLY_CATEGORY = "__user_only__"

    /**
     * Maps a virtual stream id to its Entry; isActive is just "this map is non-empty", so merged
     * mode exists only after a load filled it.
     */
    private val byVirtual = ConcurrentHashMap<Int, Entry>()
    /**
     * Maps a virtual category id such as "m3_12" to the label of the account it came from;
     * categorySourceLabel reads it.
     */
    private val categorySource = ConcurrentHashMap<String, String>()

    /**
     * Labels of the shown accounts that contributed at least one category; replaced on every load.
     */
    private val shownLabels = ConcurrentHashMap<String, String>()

    /**
     * Slot of every account that had a snapshot; loads only add to it and only clear() empties it,
     * whereas shownSlots is replaced on each load.
     */
    private val accountSlots = ConcurrentHashMap<String, Int>()
    private val shownSlots = ConcurrentHashMap<String, Int>()

    /**
     * Compose state with no meaning of its own beyond change; it is only incremented, through
     * bumpVersion.
     */
    var version by mutableIntStateOf(0)
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Tüm birleşim kaynaklarının değiştiğini UI'a bildir (anlık görüntü tazelendi vb.). */
    private fun bumpVersion() {
        // Increments from background threads are posted to the main looper, so the snapshot state
        // is always written on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) version++
        else mainHandler.post { version++ }
    }

    /**
     * Accounts whose snapshot was missing or not fresh at the last full load; this also includes
     * every account in missingIds.
     */
    @Volatile var outdated: List<PlaylistAccount> = emptyList()
        private set
    @Volatile var missingIds: Set<String> = emptySet()
        private set

    /**
     * claimAutoUpdate returns true only the first time an id is added during this process.
     */
    private val autoUpdated = ConcurrentHashMap.newKeySet<String>()

    /**
     * Slots run 1..199, so the largest slot-based id magnitude is 199 × 10_000_000 + 9_999_999 =
     * 1_999_999_999, below the 2_000_000_000 base of hashed ids; the two ranges never overlap.
     */
    private const val MAX_SLOT = 199
    private const val SLOT_SPAN = 10_000_000
    private const val PREFS = "galvotia_preferences"
    private const val K_NEXT_SLOT = "merged_next_slot"
    private const val K_SLOT = "merged_slot_"

    /**
     * Serializes loads so the shared maps and memo fields are rewritten by one run at a time, and
     * at most two account snapshots are read or fetched at once.
     */
    private val loadMutex = Mutex()
    private val readSlots = Semaphore(2)

    /**
     * memoIds holds only the account ids and is what peek compares; memoKey also includes the save
     * stamps and cacheOnly.
     */
    @Volatile private var memoIds: String? = null
    @Volatile private var memoKey: String? = null
    @Volatile private var memoResult: Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>>? = null

    /**
     * Key without the user-only accounts, plus whether the memo was built from cache alone; both
     * gate the shortcut in loadLocked.
     */
    @Volatile private var memoOthersStamp: String? = null
    @Volatile private var memoCacheOnly: Boolean = false

    /**
     * Normalized channel name to the first EPG id seen for it; written by indexEpg.
     */
    @Volatile private var epgByName: Map<String, String> = emptyMap()

    /**
     * Stream id to the EPG id borrowed from a same-named channel; applied by shareEpgIds.
     */
    @Volatile private var sharedEpg: Map<Int, String> = emptyMap()

    private suspend fun fetchEpg(
        channel: XtreamLiveChannel,
        short: Boolean,
        primary: XtreamApi
    ) = run {
        // A virtual id is sent to its owning account's server with the real stream id; any other
        // id goes to primary unchanged.
        val e = resolve(channel.streamId)
        val api = e?.let { XtreamApi(it.account.serverUrl, it.account.username, it.account.password) }
            ?: primary
        val sid = e?.real?.streamId ?: channel.streamId
        val canTv = e?.real?.tvArchive ?: channel.tvArchive
        // A full day is requested only when short is false and the channel has archive; failures
        // turn into null through getOrNull.
        val sonuç = if (!short && canTv) api.loadDayEpg(sid) else api.loadShortEpg(sid)
        sonuç.getOrNull()
    }

    /** fetchEpg boş döndüğünde diğer kaynaklardaki aynı adlı kanalların EPG'sini dener. */
    suspend fun loadEpg(
        channel: XtreamLiveChannel,
        short: Boolean,
        primary: XtreamApi,
        allChannels: List<XtreamLiveChannel>
    ) = fetchEpg(channel, short, primary).let { first ->
        if (!first.isNullOrEmpty() || !isActive()) return@let first

        // An empty key would match every other channel whose name normalizes to nothing, so the
        // search stops here.
        val wanted = normalizedName(channel.name)
        if (wanted.isEmpty()) return@let first

        // Donor channels must come from another source account, where non-virtual ids count as
        // "primary", and must have a different stream id.
        val ownSource = sourceKey(channel.streamId)

        // Normalizing every name in the list runs on the Default dispatcher, off the caller's
        // thread.
        val adaylar = withContext(Dispatchers.Default) {
            allChannels.filter {
                it.streamId != channel.streamId &&
                        sourceKey(it.streamId) != ownSource &&
                        normalizedName(it.name) == wanted
            }
        }
        // Donors are tried in list order, one request each, until one returns data; if none does,
        // the first result, null or empty, is returned.
        for (donor in adaylar) {
            val alt = fetchEpg(donor, short, primary)
            if (!alt.isNullOrEmpty()) return@let alt
        }
        first
    }

    /**
     * The memo is always dropped, but the maps and version are touched only if something was
     * merged, so repeated calls do not trigger recomposition.
     */
    fun clear() {
        memoResult = null
        memoIds = null
        memoKey = null
        memoOthersStamp = null
        if (primaryLabel == null && byVirtual.isEmpty()) return
        byVirtual.clear()
        categorySource.clear()
        accountSlots.clear()
        shownSlots.clear()
        shownLabels.clear()
        primaryLabel = null
        bumpVersion()
    }

    /** Birleşik mod yalnız ikinci kaynak aktifken bir anlam taşır. */
    fun isActive(): Boolean = byVirtual.isNotEmpty()

    /** Sanal kimliği gerçek kanala çözer (normal akışta negatif, gerçek kimlikle çakışmaz). */
    fun resolve(virtualId: Int): Entry? = if (virtualId < 0) byVirtual[virtualId] else null

    /** Kanalın geldiği kaynağın hesap kimliği (yoksa birincil). */
    private fun sourceKey(streamId: Int): String = byVirtual[streamId]?.account?.id ?: "primary"

    /** Adı ön ek, kalite etiketi ve aksanlardan arındırıp yalnız harf ve rakamları bırakır. */
    fun normalizedName(name: String): String {
        // Example: "TR: Kanal HD" becomes "tr: kanal hd", then "kanal hd" once the prefix is
        // removed, then "kanal  " after the quality tag, and finally "kanal".
        var s = name.lowercase(Locale.ROOT)

        s = s.replace(PREFIX, "")
        s = s.replace(QUALITY, " ")

        // NFD splits "ç" into "c" plus a combining mark that MARKS removes; dotless "ı" has no
        // decomposition, so it is mapped to "i" explicitly.
        s = Normalizer.normalize(s, Normalizer.Form.NFD).replace(MARKS, "").replace('\u0131', 'i')

        val sb = StringBuilder(s.length)
        for (ch in s) if (ch.isLetterOrDigit()) sb.append(ch)
        return sb.toString()
    }

    /**
     * Matches a two- or three-letter tag at the start followed by ":", "|" or "-", such as "tr|"
     * or "uk - ".
     */
    private val PREFIX = """^\s*[a-z]{2,3}\s*[:|\-]\s*""".toRegex()

    private val QUALITY = """\b(fhd|uhd|hd|sd|4k|hevc|h265|h\.265|backup|yedek)\b""".toRegex()

    private val MARKS = "\\p{Mn}+".toRegex()

    /**
     * Example: slot 3 and category "12" give "m3_12".
     */
    internal fun virtualCategoryId(salt: Int, categoryId: String): String = "m${salt}_$categoryId"

    /**
     * In range: slot 3 and stream 42 give -30_000_042. Otherwise the hash of "account:stream"
     * lands in -2_000_000_000..-2_146_999_999, which still fits in Int, so every result is
     * negative, apart from positive real ids, and matches resolve's check.
     */
    internal fun virtualId(salt: Int, accountId: String, streamId: Int): Int =
        if (streamId in 0 until SLOT_SPAN) {
            -(salt * SLOT_SPAN + streamId)
        } else {
            val h = StringBuilder(accountId).append(':').append(streamId).toString().hashCode() and Int.MAX_VALUE
            -(2_000_000_000 + (h % 147_000_000))
        }

    fun virtualIdFor(context: Context, accountId: String, streamId: Int): Int =
        virtualId(slotOf(context, accountId), accountId, streamId)

    /**
     * The slot is kept in SharedPreferences, so an account keeps the same virtual ids and palette
     * color across launches; the unlocked read is the fast path.
     */
    internal fun slotOf(context: Context, accountId: String): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val kayıtlı = prefs.getInt(K_SLOT + accountId, 0)
        if (kayıtlı > 0) return kayıtlı
        synchronized(this) {

            // Checked again under the lock so two threads cannot both hand out a slot to the same
            // account.
            val tekrar = prefs.getInt(K_SLOT + accountId, 0)
            if (tekrar > 0) return tekrar
            val sıradaki = prefs.getInt(K_NEXT_SLOT, 1)
            // Slotlar tükenince hesap kimliğinin özetinden bir slot seçilir.
            val sıra = if (sıradaki > MAX_SLOT) (accountId.hashCode() and Int.MAX_VALUE) % MAX_SLOT + 1 else sıradaki

            // commit writes synchronously, so the next read sees the slot; the counter keeps
            // rising even after the slots run out.
            prefs.edit().putInt(K_SLOT + accountId, sıra).putInt(K_NEXT_SLOT, sıradaki + 1).commit()
            return sıra
        }
    }

    /**
     * Non-null only when the last load produced categories; most label and color functions return
     * null while it is null.
     */
    @Volatile private var primaryLabel: String? = null
    @Volatile private var primarySlot: Int = 0
    @Volatile private var primaryAccountId: String? = null

    /** Önbellekteki anlık görüntüyü verir; taze değilse ve cacheOnly kapalıysa katalogu sunucudan yeniden yükler. */
    private suspend fun snapshotOf(context: Context, account: PlaylistAccount, cacheOnly: Boolean = false): LiveTvCache.Snapshot? =
        withContext(Dispatchers.IO) {
            val okuma = runCatching {
                // A failed read is logged and then treated as if there were no cache.
                LiveTvCache.load(context, account.serverUrl, account.username, account.password, false)
            }
            okuma.exceptionOrNull()?.let { ErrorJournal.error("fusion: lecture playlist", it) }
            val ön = okuma.getOrNull()

            // cacheOnly accepts a stale snapshot; a fresh one is returned without any network
            // call.
            if (ön != null && (cacheOnly || LiveTvCache.isFresh(ön))) return@withContext ön
            if (cacheOnly) return@withContext null

            val api = XtreamApi(account.serverUrl, account.username, account.password)
            val cats = api.loadLiveCategories().getOrNull()
            val ch = api.loadLiveChannels().getOrNull()
                ?.let { c -> c + api.completeEmptyCategories(cats.orEmpty(), c) }
            // If the channel fetch failed or came back empty, the cached snapshot is returned,
            // stale or null.
            if (ch.isNullOrEmpty()) return@withContext ön

            // Save failures are ignored; the returned snapshot is stamped with the current time.
            runCatching {
                LiveTvCache.save(context, account.serverUrl, account.username, account.password, cats.orEmpty(), ch)
            }
            LiveTvCache.Snapshot(System.currentTimeMillis(), cats.orEmpty(), ch)
        }

    /** Kanalın geldiği kaynağın etiketi; sanal kanal değilse birincil etiket. */
    fun sourceLabel(streamId: Int): String? = byVirtual[streamId]?.account?.label ?: primaryLabel

    /** Gösterilen ikinci kaynaklar için "m<slot>", aksi halde "primary" grup anahtarı. */
    fun groupKeyForAccount(accountId: String?): String =
        if (primaryLabel == null || accountId == null || accountId == primaryAccountId) "primary"
        else shownSlots[accountId]?.let { "m$it" } ?: "primary"

    /** EPG kimliği olmayan kanallara aynı adlı kanalın EPG kimliğini eşler. */
    fun indexEpg(channels: List<XtreamLiveChannel>) {
        // Outside merged mode, both maps are emptied so shareEpgIds changes nothing.
        if (!isActive()) { sharedEpg = emptyMap(); epgByName = emptyMap(); return }
        val map = HashMap<String, String>()
        for (c in channels) {
            if (c.epgChannelId.isNullOrBlank()) continue
            val anahtar = normalizedName(c.name)
            // With putIfAbsent, the first channel in list order wins for each name.
            if (anahtar.isNotEmpty()) map.putIfAbsent(anahtar, c.epgChannelId)
        }
        val shared = HashMap<Int, String>()
        if (map.isNotEmpty()) {
            for (c in channels) {
                if (!c.epgChannelId.isNullOrBlank()) continue
                val anahtar = normalizedName(c.name)
                if (anahtar.isNotEmpty()) map[anahtar]?.let { shared[c.streamId] = it }
            }
        }
        epgByName = map
        sharedEpg = shared
    }

    /** Listede birden fazla kaynaktan kanal varsa true döner. */
    fun isMixed(channels: List<XtreamLiveChannel>): Boolean {
        if (!isActive()) return false
        var ilk: String? = null
        for (c in channels) {
            // Non-virtual positive ids count as the primary source; unknown ids at or below zero
            // are skipped.
            val kaynak = byVirtual[c.streamId]?.account?.id

                ?: if (c.streamId > 0) "primary" else continue
            when (ilk) {
                null -> ilk = kaynak
                kaynak -> continue
                else -> return true
            }
        }
        return false
    }

    /** Aynı hesap kümesi için bellekteki son birleşim sonucunu yükleme yapmadan döndürür. */
    fun peek(
        account: PlaylistAccount?,
        others: List<PlaylistAccount>,
        userOnly: List<PlaylistAccount> = emptyList()
    ): Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>>? {
        if (account != null && (others.isNotEmpty() || userOnly.isNotEmpty())) {
            // The memo counts only while a merge is active, and only the ids are compared, not the
            // stamps or cacheOnly as in loadLocked.
            if (byVirtual.isEmpty()) return null
            val m = memoResult
            if (m != null && memoIds == idsKey(account, others, userOnly)) return m
        }
        return null
    }

    /** indexEpg'in eşlediği EPG kimliklerini kanallara uygular. */
    fun shareEpgIds(channels: List<XtreamLiveChannel>): List<XtreamLiveChannel> {
        val map = sharedEpg
        if (!isActive() || map.isEmpty()) return channels
        return channels.map { c ->
            if (!c.epgChannelId.isNullOrBlank()) return@map c
            val id = map[c.streamId] ?: return@map c
            // Channels with their own EPG id keep it; only the ones without are copied.
            c.copy(epgChannelId = id)
        }
    }

    fun shownAccountIds(): Set<String> = shownSlots.keys.toSet()

    suspend fun load(
        context: Context,
        account: PlaylistAccount,
        others: List<PlaylistAccount>,
        userOnly: List<PlaylistAccount> = emptyList(),
        cacheOnly: Boolean = false
    ): Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>> =
        loadMutex.withLock { loadLocked(context, account, others, userOnly, cacheOnly) }

    /**
     * Ana hesap ve diğer kaynakların kataloglarını sanal kimliklerle tek listede birleştirir;
     * kaynaklar ve kayıt zamanları değişmediyse bellekteki sonucu döndürür.
     */
    private suspend fun loadLocked(
        context: Context,
        account: PlaylistAccount,
        others: List<PlaylistAccount>,
        userOnly: List<PlaylistAccount>,
        cacheOnly: Boolean
    ): Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>> {
        // With no other sources, merged mode is switched off and an empty pair is returned.
        if (others.isEmpty() && userOnly.isEmpty()) {
            clear()
            return Pair(emptyList(), emptyList())
        }
        val ids = idsKey(account, others, userOnly)
        // One live-catalog save time per account, in the order of others followed by userOnly.
        val stamps = withContext(Dispatchers.IO) {
            (others + userOnly).map { a ->
                CatalogDb.savedAt(context, CatalogDb.keyOf(a.serverUrl, a.username, a.password), "live").toString()
            }
        }
        // Example: "p|a,b|u|111,222,333|false"; a new save by any source changes the key.
        val key = ids + "|" + stamps.joinToString(",") + "|" + cacheOnly
        val memo = memoResult
        if (memo != null && memoKey == key && byVirtual.isNotEmpty()) return memo

        // Uses only the primary, the shown accounts and their stamps, which are the first
        // others.size entries.
        val othersStamp = account.id + "|" + others.joinToString(",") { it.id } + "|" +
                stamps.take(others.size).joinToString(",")
        // Yalnız kullanıcı kaynakları düştüyse önceki sonuçtan onların kanalları ayıklanır.
        if (userOnly.isEmpty() && memo != null && byVirtual.isNotEmpty() && memoOthersStamp == othersStamp &&
            (cacheOnly || !memoCacheOnly)
        ) {
            // A memo built from cache alone is reused only for another cache-only request;
            // byVirtual and the memo fields stay as they were.
            return Pair(memo.first, memo.second.filter { it.categoryId != USER_ONLY_CATEGORY })
        }

        // Only accounts in others get their categories listed; userOnly channels go under
        // USER_ONLY_CATEGORY.
        val shownIds = others.map { it.id }.toHashSet()
        val snapshots = coroutineScope {
            (others + userOnly).map { a ->
                async(Dispatchers.IO) {
                    // awaitAll keeps the order of others followed by userOnly, so each pair
                    // matches its account.
                    readSlots.withPermit { a to snapshotOf(context, a, cacheOnly) }
                }
            }.awaitAll()
        }

        outdated = snapshots.filterNot { (_, snap) -> snap != null && LiveTvCache.isFresh(snap) }.map { it.first }
        // Accounts with no snapshot at all are skipped in the merge below.
        missingIds = snapshots.filter { it.second == null }.mapTo(HashSet()) { it.first.id }

        val virtual = HashMap<Int, Entry>()
        val sources = HashMap<String, String>()
        val slots = HashMap<String, Int>()
        val labels = HashMap<String, String>()
        val categories = ArrayList<XtreamLiveCategory>()
        val channels = ArrayList<XtreamLiveChannel>()
        for ((a, snap) in snapshots) {
            if (snap == null) continue
            val slot = slotOf(context, a.id)
            accountSlots[a.id] = slot
            val shown = a.id in shownIds
            // Only shown accounts that have categories get a label and a group slot.
            if (shown && snap.categories.isNotEmpty()) {
                slots[a.id] = slot
                labels[a.id] = a.label
            }
            if (shown) {
                for (category in snap.categories) {
                    val id = virtualCategoryId(slot, category.categoryId)
                    sources[id] = a.label
                    categories += category.copy(categoryId = id)
                }
            }
            // Channels of every loaded account, userOnly included, get virtual ids and go into
            // byVirtual.
            for (channel in snap.channels) {
                val id = virtualId(slot, a.id, channel.streamId)
                virtual[id] = Entry(a, channel)
                channels += channel.copy(
                    streamId = id,
                    categoryId = if (shown) virtualCategoryId(slot, channel.categoryId) else USER_ONLY_CATEGORY
                )
            }
        }
        byVirtual.clear()
        byVirtual.putAll(virtual)
        categorySource.clear()
        categorySource.putAll(sources)
        shownSlots.clear()
        shownSlots.putAll(slots)
        shownLabels.clear()
        shownLabels.putAll(labels)
        // With no categories, labels and colors switch off even though byVirtual may hold
        // user-only channels.
        primaryLabel = if (categories.isEmpty()) null else account.label
        primarySlot = slotOf(context, account.id)
        primaryAccountId = account.id
        // Readers are notified before the memo is stored; both happen while loadMutex is still
        // held.
        bumpVersion()
        val result = Pair<List<XtreamLiveCategory>, List<XtreamLiveChannel>>(categories, channels)
        memoIds = ids
        memoKey = key
        memoResult = result
        memoOthersStamp = othersStamp
        memoCacheOnly = cacheOnly
        return result
    }

    private fun idsKey(
        account: PlaylistAccount,
        others: List<PlaylistAccount>,
        userOnly: List<PlaylistAccount>
    ): String =
        account.id + "|" + others.joinToString(",") { it.id } +
                "|" + userOnly.joinToString(",") { it.id }

    /**
     * Returns null until a merge produced categories; an unknown account is given a new persisted
     * slot here.
     */
    fun accountColor(context: Context, accountId: String): Color? =
        if (primaryLabel == null) null else SourcePalette.of(slotOf(context, accountId))

    fun sourceColor(streamId: Int): Color? {
        if (!isActive()) return null
        // Non-virtual ids, and accounts without a recorded slot, use the primary account's slot.
        val slot = byVirtual[streamId]?.account?.id?.let { accountSlots[it] } ?: primarySlot
        return SourcePalette.of(slot)
    }

    fun categoryColor(categoryId: String): Color? {
        if (primaryLabel == null) return null

        // The "ALL" and "FAVORITES" entries never get a source color.
        if (categoryId == "ALL" || categoryId == "FAVORITES") return null

        // Ids without "u_" use the slot SourcePalette derives from the id, or else the primary
        // slot.
        if (!categoryId.startsWith("u_")) {
            return SourcePalette.of(SourcePalette.slotOfCategory(categoryId) ?: primarySlot)
        }
        // "u_" categories are colored by their owner's shown slot, found through UserLive.ownerOf.
        return slotForGroup(UserLive.ownerOf(categoryId))?.let { SourcePalette.of(it) }
    }

    /**
     * An owner that is null or not shown falls back to the primary slot.
     */
    private fun slotForGroup(accountId: String?): Int? =
        if (primaryLabel == null) null else (accountId?.let { shownSlots[it] } ?: primarySlot)

    fun categorySourceLabel(categoryId: String): String? {
        if (categoryId == "ALL" || categoryId == "FAVORITES") return null

        // Unlike the "u_" path, this one answers even when primaryLabel is null, through
        // categorySource.
        if (!categoryId.startsWith("u_")) return categorySource[categoryId] ?: primaryLabel

        if (primaryLabel == null) return null
        val acc = UserLive.ownerOf(categoryId)
        // Owners that are missing, primary or not shown are labelled with the primary label.
        return if (acc == null || acc == primaryAccountId || !shownSlots.containsKey(acc)) primaryLabel
        else shownLabels[acc] ?: primaryLabel
    }

    /**
     * Used as a once-per-process gate for each account.
     */
    fun claimAutoUpdate(accountId: String): Boolean = autoUpdated.add(accountId)
}
