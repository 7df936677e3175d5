/*
 * Settings transform that moves one category id by delta, delegating to
 * SectionSettings.withMovedVisible with both the full and visible id lists and returning the new
 * settings.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.SectionSettings

class MoveVisibleAction(
    private val allIds: List<String>,
    private val visibleIds: List<String>,
    private val item: ArrangedCategory,
    private val delta: Int,
) : (SectionSettings) -> SectionSettings {
    override fun invoke(s: SectionSettings): SectionSettings {
        return s.withMovedVisible(item.id, delta, allIds, visibleIds)
    }
}
