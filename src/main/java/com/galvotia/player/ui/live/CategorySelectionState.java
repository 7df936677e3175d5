package com.galvotia.player.ui.live;

import unnamed.d94;
import unnamed.ow1;
import unnamed.tb0;

/**
 * Selected category kept in ow1 state; the one-argument constructor accepts null as the initial
 * value.
 */
public final class CategorySelectionState {
    public static final int $stable = 0;
    private final ow1 selectedCategoryState;

    public CategorySelectionState(String str) {
        this.selectedCategoryState = d94.c(str);
    }

    public final String getSelectedCategory() {
        return (String) this.selectedCategoryState.getValue();
    }

    public final void setSelectedCategory(String str) {
        this.selectedCategoryState.setValue(str);
    }

    // Bit 0 of the mask selects the default category
    public CategorySelectionState(String str, int i, tb0 marker) {
        this((i & 1) != 0 ? "ALL" : str);
    }

    /**
     * Starts at "ALL", because mask 1 makes the masked constructor ignore the null argument.
     */
    public CategorySelectionState() {
        this(null, 1, null);
    }
}
