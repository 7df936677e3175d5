package com.galvotia.player.ui.live

/** Default content type for the category picker's rows: none. */
object CategoryPickerItemsDefault1 : kotlin.Function1<Any?, Nothing?> {
    /**
     * Returning null leaves every row with the same, unset content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
