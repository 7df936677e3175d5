package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.GroupedRow

/** Maps a row index of the category picker's lazy list to the key of that row. */
class CategoryPickerItemsKey(
    private val key: (GroupedRow<CategoryEntry>) -> Any,
    private val items: List<GroupedRow<CategoryEntry>>,
) : kotlin.Function1<Int, Any> {
    /**
     * Lazy-list keys must be unique and stable across rows. The index must lie within items.
     */
    override operator fun invoke(index: Int): Any = key.invoke(items.get(index))
}
