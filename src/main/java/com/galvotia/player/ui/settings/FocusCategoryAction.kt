/*
 * Callback that marks one category as focused by writing its id into the shared focused-id state,
 * which CategoryItemContent compares against each row's id.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory

class FocusCategoryAction(
    private val focusedIdDelegate: MutableState<String?>,
    private val item: ArrangedCategory,
) : () -> Unit {
    override fun invoke() = setFocusedId(focusedIdDelegate, item.id)
}
