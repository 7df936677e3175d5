/*
 * Renders one row of the category manager list from the category at the given index in items. It
 * derives the row's focused and moving flags from shared MutableState holders and passes them to
 * CategoryRow with remembered callback objects. Those callbacks either write back into the same
 * state holders (focus, moving, menu) or persist hiding and reordering through mutate. Each
 * remember is keyed on the values its callback captures, so a callback is rebuilt only when those
 * values change.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CatalogSection

internal class CategoryItemContent(
    private val returnToDelegate: MutableState<String?>,
    private val focusedIdDelegate: MutableState<String?>,
    private val menuForDelegate: MutableState<ArrangedCategory?>,
    private val movingIdDelegate: MutableState<String?>,
    private val allIds: List<String>,
    private val arranged: MutableList<ArrangedCategory>,
    private val context: Context,
    private val items: MutableList<ArrangedCategory>,
    private val listFocus: FocusRequester,
    private val isTv: Boolean,
    private val returnFocus: FocusRequester,
    private val section: CatalogSection,
    private val strings: ManagerStrings,
    private val username: String,
    private val visibleIds: List<String>,
    private val serverUrl: String,
) {
    @Composable
    operator fun invoke(p1: LazyItemScope, it: Int) {
        // it is the lazy-list index and must lie within items.
        val c = items[it]
        val focused = c.id == readFocusedId(focusedIdDelegate)
        val moving = readMovingId(movingIdDelegate) == c.id
        // Reordering controls are offered only when not running on TV.
        val canReorder = !isTv
        // The row matching the arranged list's last entry takes the list focus,
        // the row being returned to takes the return focus.
        val listFocusTarget = if (c.id == arranged.last().id) listFocus else null
        val returnFocusTarget = if (c.id == readReturnTo(returnToDelegate)) returnFocus else null
        CategoryRow(
            c, strings, focused, moving, canReorder, listFocusTarget, returnFocusTarget,
            onFocus = remember(c) { FocusCategoryAction(focusedIdDelegate, c) },
            onToggleHidden = remember(context, serverUrl, username, section, c) {
                CategoryMutateAction(context, serverUrl, section, username, c)
            },
            onStartMove = remember(c) { StartMoveAction(movingIdDelegate, c) },
            onEndMove = remember { ClearMoveAction(movingIdDelegate) },
            onMove = remember(context, serverUrl, username, section, c, allIds, visibleIds) {
                MoveCategoryAction(context, serverUrl, section, username, c, allIds, visibleIds)
            },
            onMore = remember(c) { ShowMenuAction(menuForDelegate, c) },
        )
    }
}
