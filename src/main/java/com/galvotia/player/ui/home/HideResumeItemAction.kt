/*
 * Hides one resume entry, keyed as its kind and id joined by a hyphen, in the same order as the
 * live row: focus a neighbour, store the key, add it to the hidden set, then set a refocus target
 * only if no neighbour took focus.
 */
package com.galvotia.player.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class HideResumeItemAction(
    private val item: ResumeItem,
    private val resumeItems: List<ResumeItem>,
    private val index: Int,
    private val context: Context,
    private val requesterOf: (String, Any) -> FocusRequester,
    private val hiddenResume: MutableState<Set<String>>,
    private val refocus: MutableState<Pair<String, Int>?>,
) : () -> Unit {
    override fun invoke() {
        // Neighbour keys and OpenResumeItemAction build this same kind-id form, so all of them
        // must stay in step.
        val key = "${item.kind}-${item.id}"
        // Park focus on a neighbour before the hidden tile leaves the row; otherwise refocus the row later.
        val f = focusNeighbour(requesterOf, "resume", resumeItems.map { "${it.kind}-${it.id}" }, index)
        HomeRowHidden.hide(context, "resume", key)
        setHiddenResume(hiddenResume, hiddenResume(hiddenResume) + key)
        if (!f) setRefocus(refocus, Pair("resume", index))
    }

}
