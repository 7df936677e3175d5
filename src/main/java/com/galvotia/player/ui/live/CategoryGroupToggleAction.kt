package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupedRow

/** Toggles a playlist group in the category picker and keeps focus on its header. */
private fun groupHeaderAction(
    row: GroupedRow<CategoryEntry>,
    expanded: MutableState<String?>,
    keepFocusOn: MutableState<String?>,
): () -> Unit = {
    expanded.value = if ((row as GroupHeaderRow).expanded) null else (row as GroupHeaderRow).group.key
    keepFocusOn.value = (row as GroupHeaderRow).key
}
