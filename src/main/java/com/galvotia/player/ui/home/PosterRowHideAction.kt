/*
 * Hides one poster from a row after trying to move focus to a neighbouring poster. It then tells
 * onHide whether that hand-off worked.
 */
package com.galvotia.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester

internal class PosterRowHideAction(
    private val items: List<NewItem>,
    private val index: Int,
    private val itemScope: LazyItemScope,
    private val onHide: (Int, NewItem, Boolean) -> Unit,
    private val item: NewItem,
    private val requesterOf: (String, Any) -> FocusRequester,
    private val rowKey: String,
) : Function0<Unit> {
    override fun invoke() {
        // Hands focus to the next poster, or the previous one, before the item is hidden.
        val neighbour = items.getOrNull(index + 1) ?: items.getOrNull(index - 1)
        // Only a thrown exception makes this false; the value returned by requestFocus is not
        // inspected.
        val handedOff =
            neighbour != null &&
                runCatching {
                    requesterOf(
                        rowKey,
                        neighbour.id,
                    ).requestFocus()
                }.isSuccess
        onHide(index, item, handedOff)
    }
}
