package com.galvotia.player.i18n

/**
 * Holds the callback that applies a UI language change.
 */
object AppLanguageSwitch {
    @Volatile
    var apply: ((AppLanguage) -> Unit)? = null

    /**
     * Switches the live UI language through the registered [apply] callback, if any.
     */
    fun change(language: AppLanguage) {
        // The callback is read once into a local, so a concurrent setApply(null) between the check
        // and the call cannot fail. With no callback, the change is dropped.
        val callback = apply
        if (callback != null) {
            callback.invoke(language)
        }
    }
}
