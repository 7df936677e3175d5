package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.GroupedRow

/**
 * `key` function for the drawer row list: returns the [key] of the row at the given index of [items].
 */
class DrawerRowsKeyLambda(
    private val key: (GroupedRow<CategoryEntry>) -> Any,
    private val items: List<GroupedRow<CategoryEntry>>,
) : (Int) -> Any {
    /**
     * The index must lie inside items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
