package com.galvotia.player.ui.common

/** Text label row inside a grouped list. */
data class GroupLabelRow(val text: String, val id: String) : GroupedRow<Nothing> {
    /**
     * The "lbl:" prefix keeps label keys apart from header keys built from the same text.
     */
    override val key: String get() = "lbl:$id"
}
