package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.GroupedRow

/** Maps a row index of the category picker's lazy list to the content type of that row. */
class CategoryPickerItemsContentType(
    private val contentType: (GroupedRow<CategoryEntry>) -> Any?,
    private val items: List<GroupedRow<CategoryEntry>>,
) : kotlin.Function1<Int, Any?> {
    /**
     * Rows that share a content type can reuse each other's composition. The index must lie within
     * items.
     */
    override operator fun invoke(index: Int): Any? = contentType.invoke(items.get(index))
}
