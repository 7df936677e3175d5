/*
 * Wraps one list value as a grouped row whose key is its raw id.
 */
package com.galvotia.player.ui.common

data class GroupItemRow<T>(val value: T, val id: String) : GroupedRow<T> {
    override val key: String get() = id
}
