/*
 * Renders one category row by index, checked when its id is missing from the disabled set;
 * toggling reports a new set through onChange.
 */
package com.galvotia.player.ui.common

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvotia.player.data.settings.CategoryChoice

class SectionListItem(
    private val items: List<CategoryChoice.Entry>,
    private val disabled: Set<String>,
    private val onLeft: () -> Unit,
    private val onRight: () -> Unit,
    private val onChange: (Set<String>) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val e = items[index]
        // Selection is kept inversely, so an empty disabled set means every entry is checked.
        val selected = e.id !in disabled
        // A checked entry becomes disabled when toggled; a disabled one is enabled again.
        val onChangeRow = remember(onChange, selected, disabled, e) {
            { onChange(if (selected) disabled + e.id else disabled - e.id) }
        }
        ChoiceRow(e.name, selected, false, null, onLeft, onRight, onChange = onChangeRow)
    }
}
