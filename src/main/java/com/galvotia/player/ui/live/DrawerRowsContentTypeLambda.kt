package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.GroupedRow

/**
 * `contentType` function for the drawer row list: returns the [contentType] of the row at the given index of [items].
 */
class DrawerRowsContentTypeLambda(
    private val contentType: (GroupedRow<CategoryEntry>) -> Any?,
    private val items: List<GroupedRow<CategoryEntry>>,
) : (Int) -> Any? {
    /**
     * A null from contentType is passed through unchanged, and the index must lie inside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
