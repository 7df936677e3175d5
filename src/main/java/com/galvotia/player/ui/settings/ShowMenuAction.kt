/*
 * Callback that opens the per-category menu by storing this category in the shared menu state;
 * CategoryItemContent creates one for each row.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory

class ShowMenuAction(
    private val menuForDelegate: MutableState<ArrangedCategory?>,
    private val item: ArrangedCategory,
) : () -> Unit {
    override fun invoke() = setMenuFor(menuForDelegate, item)
}
