/*
 * Focus callback that only writes the entry's id into the shared selection state. Unlike the click
 * action, it never asks for an unlock code.
 */
package com.galvotia.player.ui.multi

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.live.CategoryEntry

internal class SelectCategoryAction(
    private val entry: CategoryEntry,
    private val selectedCategoryId: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        selectedCategoryId.value = entry.id
    }
}
