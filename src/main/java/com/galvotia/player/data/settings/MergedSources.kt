/*
 * Tracks which playlist accounts are merged into one source list. Their ids are stored
 * comma-joined in shared preferences and mirrored in a StateFlow. refresh is the central step: it
 * keeps stored ids whose accounts still exist, puts the active account in when there is one,
 * publishes the result and returns the matching accounts. selected, isMerged and isSelected all go
 * through refresh. toggle and selectOnly change the selection and move the active account so it
 * stays in the list.
 */
package com.galvotia.player.data.settings

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Playlist accounts merged into one source list. The selected account ids are kept
 * in shared preferences and published through {@link #getSelectedIds()}.
 */
object MergedSources {

    private const val PREFS = "galvotia_preferences"
    private const val K_SELECTED = "merged_source_ids"

    private val _selectedIds = MutableStateFlow<List<String>>(emptyList())
    val selectedIds: StateFlow<List<String>> = _selectedIds.asStateFlow()

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Skips the write and the emission when nothing changed, so reads that go through refresh do
     * not rewrite preferences or wake collectors each time.
     */
    private fun publish(context: Context, ids: List<String>) {
        val joined = ids.joinToString(",")
        val p = prefs(context)
        val current = p.getString(K_SELECTED, null)
        if (current != joined) {
            p.edit().putString(K_SELECTED, joined).apply()
        }
        if (_selectedIds.value != ids) {
            _selectedIds.value = ids
        }
    }

    fun selected(context: Context): List<PlaylistAccount> {
        return refresh(context)
    }

    fun isMerged(context: Context): Boolean {
        return selected(context).size > 1
    }

    fun isSelected(context: Context, id: String): Boolean {
        val sel = selected(context)
        if (sel.isEmpty()) return false
        for (a in sel) {
            if (a.id == id) return true
        }
        return false
    }

    fun refresh(context: Context): List<PlaylistAccount> {
        val accounts = PlaylistAccounts.list(context)
        val active = PlaylistAccounts.active(context)

        val stored = prefs(context).getString(K_SELECTED, "")
        // Splitting, trimming and dropping blanks turns "a, b,," into [a, b].
        val storedIds = (stored ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() }

        val accIds = accounts.map { it.id }

        // Order follows the account list rather than the stored order, and ids of removed accounts
        // drop out.
        val valid = accIds.filter { it in storedIds }

        // With active "a": valid [b] gives [a], so a lone other account is replaced rather than
        // merged; valid [b, c] gives [a, b, c]; valid [b, a] is kept as is.
        val resolved: List<String> = if (active != null) {
            if (valid.isEmpty()) {
                listOf(active.id)
            } else if (valid.size == 1 && valid[0] != active.id) {
                listOf(active.id)
            } else if (!valid.contains(active.id)) {
                listOf(active.id) + valid
            } else {
                valid
            }
        } else {
            valid
        }

        publish(context, resolved)

        // Accounts are returned in account-list order.
        return accounts.filter { resolved.contains(it.id) }
    }

    fun toggle(context: Context, id: String) {
        val current = selected(context).map { it.id }

        val accounts = PlaylistAccounts.list(context)
        if (accounts.none { it.id == id }) return

        val next: List<String>
        if (current.contains(id)) {
            if (current.size <= 1) return                 // en az 1 kalsin
            next = current - id
        } else {
            next = current + id
        }

        val ga = PlaylistAccounts
        val activeId = ga.activeId(context)
        // If the active account was just removed, the first remaining one becomes active, so the
        // next refresh does not add the removed one back.
        if (activeId != null && !next.contains(activeId)) {
            ga.setActive(context, next.first())
        }
        publish(context, next)
    }

    /**
     * Makes the account both active and the only selection; an unknown id changes nothing.
     */
    fun selectOnly(context: Context, id: String) {
        val accounts = PlaylistAccounts.list(context)
        if (accounts.any { it.id == id }) {
            PlaylistAccounts.setActive(context, id)
            publish(context, listOf(id))
        }
    }
}
