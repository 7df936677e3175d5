package com.galvotia.player.ui.theme

/**
 * Each style has a stored string key. Keys must stay unique and unchanged, because from() looks
 * styles up by key.
 */
enum class ThemeStyle(val key: String) {
    LIVA("liva"),
    MIDNIGHT("midnight"),
    AURORA("aurora"),
    GLASS("glass"),
    CYBER("cyber"),
    EMERALD("emerald");

    companion object {
        /**
         * Linear search by key. A key that matches no style yields LIVA, never null.
         */
        fun from(key: String?): ThemeStyle = entries.firstOrNull { it.key == key } ?: LIVA
    }
}
