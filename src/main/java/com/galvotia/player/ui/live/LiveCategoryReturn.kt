package com.galvotia.player.ui.live

/**
 * Holds the action that brings focus back to the selected category of the live category strip.
 */
object LiveCategoryReturn {
    /**
     * Null until set, so callers must check it. Because it is volatile, a value set on one thread
     * is seen by the others.
     */
    @Volatile
    var focusSelected: (() -> Unit)? = null
}
