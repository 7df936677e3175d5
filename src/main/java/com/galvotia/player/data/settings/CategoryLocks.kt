/*
 * Decides whether a category sits behind the parental code and whether it is currently opened.
 * Manually locked keys and their display names are stored in shared preferences. Keys have the
 * form section|accountId|category, built by keyOf from the active playlist account. ensure loads
 * the stored set and names once into Compose state. lock, unlock, unlockKey, publishNames and
 * reconcile call ensure first and then persist through write, which drops names whose key is no
 * longer locked. Opening is held only in memory, as one open key or a session flag, and closeAll
 * clears both.
 */
package com.galvotia.player.data.settings

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.mutableStateOf

import java.util.Collections
import java.util.HashSet
import java.util.Locale

import org.json.JSONObject

/**
 * Parental locks on categories, kept in shared preferences.
 */
object CategoryLocks {


    const val LIVE   = "live"
    const val MOVIE  = "movie"
    const val SERIES = "series"

    /**
     * The same preferences file name is used by MergedSources, so both objects read and write one
     * store.
     */
    private const val PREFS     = "galvotia_preferences"
    private const val K_LOCKED  = "locked_categories"
    private const val K_NAMES   = "locked_category_names"

    // Set once the preferences have been read; ensure() loads under a lock, so a call made while
    // the first is still loading waits for it.
    @Volatile private var loaded = false

    /**
     * Compose state holders, so UI that reads names, locked, sessionOpen or openKey recomposes on
     * change; the properties below have private setters, so only this object changes them.
     */
    private val namesState = mutableStateOf<Map<String, String>>(emptyMap())
    private val lockedState = mutableStateOf<Set<String>>(emptySet())
    private val sessionOpenState = mutableStateOf(false)
    private val openKeyState = mutableStateOf<String?>(null)

    var names: Map<String, String>
        get() = namesState.value
        private set(m) { namesState.value = m }
    var locked: Set<String>
        get() = lockedState.value
        private set(s) { lockedState.value = s }
    var sessionOpen: Boolean
        get() = sessionOpenState.value
        private set(b) { sessionOpenState.value = b }
    var openKey: String?
        get() = openKeyState.value
        private set(k) { openKeyState.value = k }

    private fun settings(): AppSettings = SettingsStore.current

    /**
     * When parental control is off in the current settings, isLocked reports every category as
     * unlocked.
     */
    val codeSet: Boolean get() = settings().parentalEnabled

    @Synchronized
    fun ensure(context: Context) {
        if (loaded) return
        val p: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val locked = p.getStringSet(K_LOCKED, emptySet())
        // toSet copies the returned set, so the state never holds the instance that
        // SharedPreferences owns.
        this.locked = (locked ?: emptySet()).toSet()
        var names: Map<String, String> = emptyMap()
        try {
            // A missing entry reads as an empty JSON object; text that fails to parse throws and
            // leaves names empty.
            val raw = p.getString(K_NAMES, "{}")
            val o = JSONObject(raw ?: "")
            val tmp = LinkedHashMap<String, String>()
            for (k in o.keys().asSequence()) {
                tmp[k] = o.optString(k)
            }
            names = tmp
        } catch (ignored: Throwable) {
            // unreadable stored names fall back to an empty map
        }
        this.names = names
        // Set only after both state values are assigned, so a caller that sees it true finds them
        // filled.
        loaded = true
    }

    /**
     * For example "live|a1|42" gives "live".
     */
    fun sectionOf(key: String): String = key.substringBefore('|')

    /**
     * Example: section "movie", active id "a7", category "42" give "movie|a7|42"; the same
     * category under another account gets a different key.
     */
    fun keyOf(context: Context, section: String, category: String): String {
        val acc = PlaylistAccounts.activeId(context)
        return section + "|" + (acc ?: "") + "|" + category
    }

    fun isManual(context: Context, section: String, category: String): Boolean {
        ensure(context)
        return locked.contains(keyOf(context, section, category))
    }

    /**
     * Matched as substrings of the upper-cased name, so "Adult Movies" matches "ADULT".
     */
    private val ADULT_WORDS = listOf("XXX", "ADULT", "+18", "18+", "YETISKIN", "YETİŞKİN")

    fun isAdultName(name: String): Boolean {
        val u = name.uppercase(Locale.ROOT)
        // Turkish upper-casing turns "yetişkin" into "YETİŞKİN", which the root locale would not
        // produce; root upper-casing still catches "yetiskin" as "YETISKIN".
        val u2 = name.uppercase(Locale.forLanguageTag("tr"))
        for (w in ADULT_WORDS) {
            if (u.contains(w) || u2.contains(w)) return true
        }
        return false
    }

    fun isLocked(context: Context, section: String, category: String, name: String): Boolean {
        if (!codeSet) return false
        // FAVORITES, ALL and RECENT are never locked. Otherwise a manual lock wins, and adult-name
        // locking applies only when lockAdult is on.
        return when (category) {
            "FAVORITES", "ALL", "RECENT" -> false
            else -> {
                if (isManual(context, section, category)) return true
                settings().lockAdult && isAdultName(name)
            }
        }
    }

    /**
     * Closed means locked and not yet opened with the code in the current mode.
     */
    fun isClosed(context: Context, section: String, category: String, name: String): Boolean {
        if (!isLocked(context, section, category, name)) return false
        return !isOpen(keyOf(context, section, category))
    }

    /**
     * In ask-every-time mode only the one opened key counts, so opening one category leaves the
     * others closed; otherwise one open covers every locked category until closeAll.
     */
    private fun isOpen(key: String): Boolean {
        if (settings().parentalAskEveryTime) return openKey == key
        return sessionOpen
    }

    fun open(context: Context, section: String, category: String) {
        if (settings().parentalAskEveryTime) {
            openKey = keyOf(context, section, category)
        } else {
            sessionOpen = true
        }
    }

    fun closeAll() {
        sessionOpen = false
        openKey = null
    }

    /**
     * In ask-every-time mode, moving to another category drops the open key, so coming back needs
     * the code again; staying on the same key keeps it open. The session flag is untouched.
     */
    fun onCategoryChanged(context: Context, section: String, category: String) {
        val cur = openKey
        if (cur != null && cur != keyOf(context, section, category)) {
            openKey = null
        }
    }

    fun lock(context: Context, section: String, category: String, name: String) {
        ensure(context)
        val k = keyOf(context, section, category)
        val m = names
        // The new name survives the pruning in write, because k is in the set passed to it.
        names = if (m.isEmpty()) Collections.singletonMap(k, name) else LinkedHashMap(m).apply { put(k, name) }
        write(context, locked + k)
    }

    fun unlock(context: Context, section: String, category: String) {
        ensure(context)
        // write removes the stored name together with the key.
        write(context, locked - keyOf(context, section, category))
    }

    fun unlockKey(context: Context, key: String) {
        ensure(context)
        write(context, locked - key)
    }

    // Refreshes the stored name of every locked category of this source in [refs], so the lock
    // list shows the current names and reconcile() matches by them.
    fun publishNames(context: Context, serverUrl: String, username: String, section: String, refs: List<CategoryRef>) {
        ensure(context)
        if (refs.isEmpty() || locked.isEmpty()) return
        // Uses the account that matches this server and username if there is one, else the active
        // account, so names land under that account's keys.
        val acc = PlaylistAccounts.duplicateOf(context, serverUrl, username)?.id ?: PlaylistAccounts.activeId(context) ?: ""
        val prefix = "$section|$acc|"
        val fresh = LinkedHashMap(names)
        // Only categories that are already locked get a name; nothing new is locked here.
        for (ref in refs) if (prefix + ref.id in locked) fresh[prefix + ref.id] = ref.name
        // Persists only when some name actually changed.
        if (fresh != names) {
            names = fresh
            write(context, locked)
        }
    }

    /**
     * The locked set is replaced first, then names are cut to keys in that set. Both are then
     * saved in one asynchronous edit, with a HashSet copy of the set.
     */
    private fun write(context: Context, set: Set<String>) {
        locked = set
        val pruned = LinkedHashMap<String, String>()
        for ((key, value) in names) {
            if (set.contains(key)) pruned[key] = value
        }
        names = pruned

        val o = JSONObject()
        for ((key, value) in names) {
            // JSONObject.put declares a checked JSONException; it is rethrown unchecked.
            // Rethrows a checked exception without wrapping it.
            o.put(key, value)
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putStringSet(K_LOCKED, HashSet(set))
            .putString(K_NAMES, o.toString())
            .apply()
    }

    /**
     * Moves locks whose category id no longer appears in cats to the category with the same group
     * and normalized name. Example: "live|a1|7" named "Sports", where cats now hold id "9" named
     * "Sports" in the same group and no id "7", becomes "live|a1|9". Keys of other sections or
     * accounts, keys without a stored name and names with no unique match stay as they are.
     */
    fun reconcile(context: Context, section: String, cats: List<Pair<String, String>>) {
        ensure(context)
        if (cats.isEmpty() || locked.isEmpty()) return

        val acc = PlaylistAccounts.activeId(context) ?: ""
        val prefix = "$section|$acc|"

        val ids = HashSet<String>()
        for (e in cats) ids.add(e.first)

        // names shared by several categories map to null
        val byName = HashMap<String, String?>()
        for ((id, name) in cats) {
            val k = SettingsReconcile.groupOf(id) + "|" + SettingsReconcile.norm(name)
            // A second category with the same group and name sets the entry to null, and later
            // ones keep it null, so ambiguous names never match.
            if (byName.containsKey(k)) byName[k] = null else byName[k] = id
        }

        var newLocked = locked
        var newNames: Map<String, String> = names

        // Iterates over the original set while building newLocked separately, so the replacements
        // do not disturb the loop.
        val it = locked.iterator()
        while (it.hasNext()) {
            val key = it.next()
            if (!key.startsWith(prefix)) continue
            val id = key.removePrefix(prefix)
            if (ids.contains(id)) continue
            val name = names[key]
            if (name == null) continue
            val g = SettingsReconcile.groupOf(id)
            val matchId = byName[g + "|" + SettingsReconcile.norm(name)]
            if (matchId == null) continue
            val newKey = prefix + matchId
            newLocked = newLocked - key + newKey
            val rm = newNames - key
            newNames = if (rm.isEmpty()) Collections.singletonMap(newKey, name) else LinkedHashMap(rm).apply { put(newKey, name) }
        }
        if (newLocked != locked) {
            // names is assigned before write, so its pruning keeps the moved entries under their
            // new keys.
            names = newNames
            write(context, newLocked)
        }
    }
}
