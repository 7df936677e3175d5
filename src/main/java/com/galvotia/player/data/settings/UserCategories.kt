/*
 * Keeps user-made categories of channel keys as one JSON array in SharedPreferences and mirrors
 * the parsed list in a StateFlow for observers. Each change reads the current list through list(),
 * which loads from preferences only on first use via ensure. It then builds a new list and hands
 * it to write, which serializes the whole array, saves it and publishes it to state. Item keys
 * carry an account id before the first colon, which drives account cleanup and owner checks. A
 * separate comma-joined string keeps up to three recently used ids.
 */
package com.galvotia.player.data.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object UserCategories {
    private const val PREFS = "galvotia_preferences"
    private const val K_JSON = "user_live_categories"
    private const val K_RECENT = "user_live_recent"
    const val MAX_NAME = 30

    /**
     * Stays empty until ensure or a write runs, so collectors see an empty list before the first
     * load.
     */
    private val _state = MutableStateFlow<List<UserCategory>>(emptyList())
    val state: StateFlow<List<UserCategory>> = _state.asStateFlow()
    /**
     * Once true, every later read trusts the in-memory list instead of preferences; volatile makes
     * the flag visible across threads.
     */
    @Volatile private var loaded = false

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Any parse failure, such as malformed JSON, yields an empty list instead of throwing.
     */
    private fun read(context: Context): List<UserCategory> = try {
        val raw = prefs(context).getString(K_JSON, null)
        if (raw.isNullOrBlank()) emptyList() else {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    // Entries that are not objects or have a blank id are skipped; a blank name
                    // becomes "?", a blank account becomes null, and blank item strings are
                    // dropped after trimming.
                    val o = arr.optJSONObject(i) ?: continue
                    val id = o.optString("id", "").trim()
                    if (id.isNotEmpty()) add(
                        UserCategory(
                            id = id,
                            items = buildList {
                                val ia = o.optJSONArray("items") ?: JSONArray()
                                for (j in 0 until ia.length()) {
                                    val k = ia.optString(j, "").trim()
                                    if (k.isNotEmpty()) add(k)
                                }
                            },
                            name = o.optString("name", "").trim().ifEmpty { "?" },
                            accountId = o.optString("account", "").trim()
                                .takeIf { it.isNotEmpty() }
                        )
                    )
                }
            }
        }
    } catch (_: Throwable) {
        emptyList()
    }

    private fun write(context: Context, list: List<UserCategory>) {
        val arr = JSONArray()
        list.forEach { category ->
            arr.put(
                JSONObject()
                    .put("id", category.id)
                    .put("name", category.name)
                    .put("items", JSONArray(category.items))
                    .apply { category.accountId?.let { put("account", it) } }
            )
        }
        // apply saves in the background, but state changes at once, so readers in this process see
        // the new list before it reaches disk.
        prefs(context).edit().putString(K_JSON, arr.toString()).apply()
        _state.value = list
        loaded = true
    }

    /**
     * Only the first call reads preferences, so later edits to the stored key made outside this
     * object are not picked up.
     */
    fun ensure(context: Context) {
        if (loaded) return
        _state.value = read(context)
        loaded = true
    }

    fun list(context: Context): List<UserCategory> {
        ensure(context)
        return _state.value
    }

    fun create(context: Context, name: String, accountId: String? = null): UserCategory? {
        // For example, "  Sports  " becomes "Sports" and longer names are cut to 30 characters; a
        // whitespace-only name returns null without writing.
        val clean = name.trim().take(MAX_NAME)
        if (clean.isEmpty()) return null
        val category = UserCategory(
            id = UUID.randomUUID().toString().take(8),
            name = clean,
            items = emptyList(),
            accountId = accountId
        )
        write(context, list(context) + category)
        return category
    }

    fun rename(context: Context, id: String, name: String) {
        val clean = name.trim().take(MAX_NAME)
        if (clean.isEmpty()) return
        write(
            context,
            list(context).map { if (it.id == id) it.copy(name = clean) else it }
        )
    }

    fun delete(context: Context, id: String) =
        write(context, list(context).filterNot { it.id == id })

    fun contains(context: Context, id: String, item: String): Boolean =
        list(context).find { it.id == id }?.items?.contains(item) == true

    /** Adiciona todos os itens faltantes numa lista (idempotente, 1 write). Retorna os que entraram. */
    fun addAll(context: Context, id: String, items: List<String>): List<String> {
        // An unknown id returns an empty list without writing.
        val category = list(context).find { it.id == id } ?: return emptyList()
        // Example: items [a] and input [b, a, b] give distinct [b, a], then added [b], so [a, b]
        // is stored and [b] returned.
        val added = items.distinct().filterNot { it in category.items }
        if (added.isEmpty()) return emptyList()
        write(context, list(context).map {
            if (it.id == id) it.copy(items = it.items + added) else it
        })
        return added
    }

    fun toggle(context: Context, id: String, item: String) {
        write(
            context,
            list(context).map {
                // Removes the item if present; otherwise it is appended at the end.
                if (it.id != id) it
                else if (item in it.items) it.copy(items = it.items - item)
                else it.copy(items = it.items + item)
            }
        )
    }

    /** Aplica uma ordem (só pelas que ainda existem), preservando as demais no fim. */
    fun reorder(context: Context, id: String, order: List<String>) {
        write(
            context,
            list(context).map { category ->
                if (category.id != id) return@map category
                // Example: items [a, b, c] and order [c, x, a, c] give ordered [c, a] and result
                // [c, a, b]; unknown keys are dropped and unmentioned items keep their relative
                // order at the end.
                val have = category.items.toHashSet()
                val ordered = order.filter { it in have }.distinct()
                category.copy(items = ordered + category.items.filterNot { it in ordered })
            }
        )
    }

    /** Remove itens da categoria em lote, em 1 write. */
    fun removeAll(context: Context, id: String, items: Collection<String>) {
        // An empty input returns before any write.
        val victims = items.toHashSet()
        if (victims.isEmpty()) return
        write(
            context,
            list(context).map {
                if (it.id == id) it.copy(items = it.items.filterNot { k -> k in victims }) else it
            }
        )
    }

    /** Contas referenciadas pelos itens das categorias. */
    fun referencedAccountIds(context: Context): Set<String> {
        val out = mutableSetOf<String>()
        list(context).forEach { category ->
            category.items.forEach { key ->
                val accountId = key.substringBefore(':', "")
                if (accountId.isNotEmpty()) out += accountId
            }
        }
        return out
    }

    /** Nome já usado na mesma conta? (case-insensitive). `ignoreId` pula a própria
     *  categoria (renomear). Isolado por conta: "Filmes" da conta A ≠ "Filmes" da B. */
    fun nameTaken(
        context: Context,
        name: String,
        accountId: String?,
        ignoreId: String? = null
    ): Boolean {
        val clean = name.trim()
        // Owners come from ownerAccountId, so categories without an accountId are matched by their
        // first item's account. A null accountId matches only categories with no derivable owner.
        // The name is trimmed but not cut to MAX_NAME.
        return list(context).any {
            it.id != ignoreId &&
                it.ownerAccountId() == accountId &&
                it.name.equals(clean, ignoreCase = true)
        }
    }

    /** Apaga as categorias cujo dono é a conta dada. */
    fun deleteForAccount(context: Context, accountId: String) {
        // Categories without an accountId whose derived owner matches are deleted too.
        write(
            context,
            list(context).filterNot { it.ownerAccountId() == accountId }
        )
    }

    fun forgetAccount(context: Context, accountId: String) {
        // The colon keeps "acc1" from also matching "acc10:" keys; categories stay even if this
        // empties them.
        val prefix = "$accountId:"
        write(
            context,
            list(context).map { it.copy(items = it.items.filterNot { key -> key.startsWith(prefix) }) }
        )
    }

    /**
     * A missing or empty value yields an empty list because blank pieces are filtered out.
     */
    fun recent(context: Context): List<String> =
        (prefs(context).getString(K_RECENT, "") ?: "")
            .split(',').filter { it.isNotBlank() }

    fun markUsed(context: Context, id: String) {
        // Moves the id to the front, drops its older copy and keeps three: [b, a, c] plus a gives
        // [a, b, c].
        val updated = (listOf(id) + recent(context).filterNot { it == id }).take(3)
        prefs(context).edit().putString(K_RECENT, updated.joinToString(",")).apply()
    }
}
