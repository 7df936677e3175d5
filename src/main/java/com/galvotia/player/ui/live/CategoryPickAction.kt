/*
 * Builds a click callback that hands the category's id to onPick.
 */
package com.galvotia.player.ui.live

private fun categoryPickAction(
    onPick: (String) -> Unit,
    item: CategoryEntry,
): () -> Unit = { onPick.invoke(item.id) }
