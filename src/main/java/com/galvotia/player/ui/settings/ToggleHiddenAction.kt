/*
 * Settings transform that flips the hidden state of one category id through withToggledHidden and
 * returns the resulting SectionSettings; CategoryMutateAction hands it to mutate.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.SectionSettings

class ToggleHiddenAction(
    private val item: ArrangedCategory,
) : (SectionSettings) -> SectionSettings {
    override fun invoke(s: SectionSettings): SectionSettings {
        return s.withToggledHidden(item.id)
    }
}
