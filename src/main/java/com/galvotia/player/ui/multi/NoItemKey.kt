package com.galvotia.player.ui.multi

// Content type used when none is given: always null.
object NoItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override operator fun invoke(p: Any?): Nothing? = null
}
