/*
 * Adapts a per-item content-type function to the index-based form a lazy list uses, by passing
 * items[index] through contentType.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ArrangedCategory

class ContentTypeItemsFunction(
    private val items: MutableList<ArrangedCategory>,
    private val contentType: (Any) -> Any?,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
