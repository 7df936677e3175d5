package com.galvotia.player.ui.live;

import unnamed.Action0;

/**
 * Holds the action that brings focus back to the selected category of the live category strip.
 */
public final class LiveCategoryReturn {
    private LiveCategoryReturn() {
    }
    
    /**
     * Null until set, so callers must check it. Because it is volatile, a value set on one thread
     * is seen by the others.
     */
    private static volatile Action0 focusSelected;
    
    public final Action0 getFocusSelected() {
        return focusSelected;
    }
    
    public final void setFocusSelected(Action0 focusSelected) {
        LiveCategoryReturn.focusSelected = focusSelected;
    }
    
    public static final int $stable = 8;
    
    public static final LiveCategoryReturn INSTANCE = new LiveCategoryReturn();
}
