/*
 * Holds Compose-observable state for a category picker. pick stores the keys with an optional
 * callback and a focus target, and closePicker clears all three, runs the callback only when
 * asked, then refocuses. addTo saves keys into a category and records undo info with a localized
 * message.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.R
import com.galvotia.player.data.settings.UserCategories
import com.galvotia.player.data.settings.UserCategory
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object PrivateCategoryUi {

    /**
     * stamp defaults to the creation time, so otherwise identical records made at different times
     * compare unequal.
     */
    data class UndoInfo(val categoryId: String, val keys: List<String>, val text: String, val stamp: Long = System.currentTimeMillis())

    var pickKeys: List<String>? by mutableStateOf(null)
        private set

    var undo: UndoInfo? by mutableStateOf(null)

    private var afterPick: (() -> Unit)? = null

    private var returnTo: Int? = null

    fun pick(keys: List<String>, afterPick: (() -> Unit)? = null, returnTo: Int? = null) {
        // An empty list never opens the picker and leaves the earlier callback and return target
        // untouched.
        if (keys.isEmpty()) return
        this.afterPick = afterPick
        this.returnTo = returnTo
        pickKeys = keys.toList()
    }

    fun closePicker(invokeAfter: Boolean, refocus: Boolean = true) {
        pickKeys = null
        // The callback is captured and cleared before it runs, so a callback that calls pick again
        // keeps its new state.
        val a = afterPick
        afterPick = null
        val r = returnTo
        returnTo = null
        if (invokeAfter) a?.let { it() }
        if (r != null && refocus) {
            LiveChannelSelect.refocus(r)
        }
    }

    /**
     * Returns the account part of the key, split at ':', or null when that part is empty.
     */
    fun accountOf(key: String): String? = key.substringBefore(':', "").ifEmpty { null }

    /** Adds the keys to the category, marks it as used and sets the undo info with its message. */
    fun addTo(context: Context, language: AppLanguage, category: UserCategory, keys: List<String>) {
        val added = UserCategories.addAll(context, category.id, keys)
        UserCategories.markUsed(context, category.id)
        // The message counts only the keys that addAll returns. For example, 3 keys with 1 new
        // gives {n}=1, and no new keys gives the already-there text.
        undo = UndoInfo(
            category.id, added,
            if (added.isEmpty()) tr(language, R.string.uc_already_there).replace("{name}", category.name)
            else tr(language, R.string.uc_added).replace("{n}", added.size.toString()).replace("{name}", category.name),
        )
    }
}
