/*
 * Header row for one playlist group, keyed as "grp:" plus the group's own key.
 */
package com.galvotia.player.ui.common

/** Collapsible group header row. */
data class GroupHeaderRow(
    val group: PlaylistGroup,
    val count: Int,
    val expanded: Boolean,
    val userCount: Int = 0,
) : GroupedRow<Nothing> {
    override val key: String get() = "grp:${group.key}"
}
