package com.galvotia.player.ui.common

import com.galvotia.player.ui.live.SourcePalette
import com.galvotia.player.ui.live.UserLive

/**
 * Groups a playlist's entries into the header/item rows of a category tree, see [build].
 */
object PlaylistGroups {

    /** Key of the group for categories that are neither user-made nor in a palette slot. */
    const val PRIMARY = "primary"

    /**
     * Group key of a category: null for the synthetic tops, the user group's key for
     * user categories, otherwise "m<slot>" for a palette slot or [PRIMARY].
     */
    fun keyOf(text: String): String? = when {
        // Tops are checked first, so "RECENT", "FAVORITES" and "ALL" never get a key, even one
        // that would otherwise match a user or palette rule.
        isTop(text) -> null
        // The user check runs before the palette lookup, so a "u_" category never lands in a
        // palette slot or in PRIMARY.
        isUser(text) -> UserLive.groupKeyOf(text)
        else -> SourcePalette.slotOfCategory(text)?.let { "m$it" } ?: PRIMARY
    }

    /** Synthetic top-level entries that are never grouped. */
    fun isTop(text: String) =
        text == "RECENT" || text == "FAVORITES" || text == "ALL"

    /** User-made categories are shown before provider ones inside a group. */
    fun isUser(text: String) = text.startsWith("u_")

    /**
     * Build the ordered row list for a list of entries.
     *
     * The synthetic tops and entries without a group become top-level [GroupItemRow]s in
     * relative order. Grouped entries become a [GroupHeaderRow] carrying the group's
     * provider and user entry counts. When that group's key equals [selectedKey] its
     * entries follow inline — user entries first, then the provider ones. With [labels],
     * the user entries are preceded by its first caption, and the provider entries by its
     * second caption when the group also has user entries. [textOf] reads each entry's
     * category text.
     */
    fun <T> build(
        list: List<T>,
        textOf: (T) -> String,
        groupOf: (String) -> PlaylistGroup?,
        selectedKey: String?,
        labels: Pair<String, String>? = null,
    ): List<GroupedRow<T>> {
        val top = ArrayList<GroupedRow<T>>()
        val grouped = LinkedHashMap<String, Triple<PlaylistGroup, MutableList<T>, MutableList<T>>>()
        for (item in list) {
            val text = textOf(item)
            // Tops never reach groupOf. A null from groupOf also keeps the entry top-level.
            val key = if (isTop(text)) null else groupOf(text)
            if (key == null) {
                top.add(GroupItemRow(item, text))
                continue
            }
            // Buckets are keyed by the group key, so entries whose PlaylistGroup values differ but
            // share a key end up together. LinkedHashMap keeps groups in first-seen order.
            val bucket = grouped.getOrPut(key.key) { Triple(key, ArrayList(), ArrayList()) }
            val userBucket = bucket.second
            val pBucket = bucket.third
            // When the first provider entry reaches a group that so far holds only user
            // entries, the bucket takes this entry's group.
            if (!isUser(text) && pBucket.isEmpty() && userBucket.isNotEmpty()) {
                // The same two lists are reused, so user entries already collected stay in the
                // bucket.
                grouped[key.key] = Triple(key, userBucket, pBucket)
            }
            if (isUser(text)) userBucket.add(item) else pBucket.add(item)
        }
        // Room for every entry plus a header and up to two captions per group, e.g. 10 entries in
        // 2 groups reserve 16.
        val out = ArrayList<GroupedRow<T>>(list.size + grouped.size * 3)
        // All top-level rows come before any group header, wherever they stood in the list.
        out.addAll(top)
        for ((key, bucket) in grouped) {
            val g = bucket.first
            val u = bucket.second
            val p = bucket.third
            val expanded = key == selectedKey
            // count = provider entries only (excludes this group's user items).
            out.add(GroupHeaderRow(g, p.size, expanded, userCount = u.size))
            if (expanded) {
                // Buckets were filled in list order above, so items are emitted as they are.
                if (labels != null && u.isNotEmpty()) out.add(GroupLabelRow(labels.first, key + ":u"))
                for (item in u) { out.add(GroupItemRow(item, textOf(item))) }
                if (labels != null && u.isNotEmpty() && p.isNotEmpty()) out.add(GroupLabelRow(labels.second, key + ":p"))
                for (item in p) { out.add(GroupItemRow(item, textOf(item))) }
            }
        }
        return out
    }

    /**
     * Count line for a group header: [totalPattern] with "{n}" as the provider count. When the
     * group has user entries it is prefixed by [userPattern] with "{n}" as the user count and " · ".
     */
    fun countText(row: GroupHeaderRow, totalPattern: String, userPattern: String): String {
        // E.g. "{n} channels" with count 12 gives "12 channels". With 3 user entries and "{n}
        // mine" it gives "3 mine · 12 channels".
        val total = totalPattern.replace("{n}", row.count.toString())
        if (row.userCount <= 0) return total
        return userPattern.replace("{n}", row.userCount.toString()) + " · " + total
    }
}
