/*
 * Turns a per-item key function into an index-based one by applying key to items[index]; the index
 * must lie inside items.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ArrangedCategory

class KeyItemsFunction(
    private val items: MutableList<ArrangedCategory>,
    private val key: (Any) -> Any,
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
