package com.galvotia.player.data.settings

/**
 * User overrides for one category bar — order, hidden set, name overrides.
 * An empty [order] means "keep whatever order the source returned".
 */
data class SectionSettings(
    val order: List<String> = emptyList(),
    val hidden: Set<String> = emptySet(),
    val renames: Map<String, String> = emptyMap(),
    /**
     * The category NAME each ID had the last time it was seen. IDs shuffle
     * when a playlist is rewritten, so this is what lets a same-named category
     * keep its place in [order] under a fresh ID. Refreshed from the live
     * list by [remembering].
     */
    val knownNames: Map<String, String> = emptyMap(),
) {
    /** Every category the user hid, reduced to the set of live IDs that are hidden right now. */
    fun hiddenIdsAmong(live: List<CategoryRef>): Set<String> {
        // Goes through arrange instead of intersecting hidden with live ids, so a hide stored
        // under a stale id still catches the live category matched by its last-known name.
        if (hidden.isEmpty() || live.isEmpty()) return emptySet()
        return arrange(live, includeHidden = true)
            .filter { it.hidden }
            .mapTo(HashSet(), ArrangedCategory::id)
    }

    /**
     * Merge the live category list with the user's order / hidden / rename
     * rules. Categories they named but that no longer exist are dropped from
     * the output but their rules stay stored.
     *
     * Matching is two-stage because category IDs are unstable: an ordered
     * entry is matched by its live ID first and, failing that, by its
     * last-known NAME.
     */
    fun arrange(live: List<CategoryRef>, includeHidden: Boolean = false): List<ArrangedCategory> {
        if (live.isEmpty()) return emptyList()
        val byId = live.associateBy { it.id }
        // Names are trimmed and lowercased. When two live categories share a name, the later one
        // in source order wins the name fallback.
        val byName = live.associateBy { it.name.trim().lowercase() }

        val seen = HashSet<String>(live.size)
        val out = ArrayList<ArrangedCategory>(live.size)

        // unordered: placed after the explicit order while one exists.
        fun push(cat: CategoryRef, unordered: Boolean, ruleKey: String) {
            // Each live category is emitted at most once. If an ID match and a name match land on
            // the same category, the earlier order entry's rule key applies.
            if (!seen.add(cat.id)) return
            val isHidden = ruleKey in hidden || cat.id in hidden
            if (isHidden && !includeHidden) return
            // The rename lookup tries the stored rule key before the live ID, the same precedence
            // the hide check uses.
            out.add(
                ArrangedCategory(
                    cat.id,
                    cat.name,
                    renames[ruleKey] ?: renames[cat.id] ?: cat.name,
                    cat.count,
                    isHidden,
                    unordered,
                )
            )
        }

        // 1) Explicitly ordered — by live ID first, then by stored name.
        for (id in order) {
            val cat = byId[id]
            if (cat != null) {
                push(cat, unordered = false, ruleKey = id)
                continue
            }
            val name = knownNames[id]?.trim()?.lowercase() ?: continue
            // An entry whose name is unknown or no longer live is skipped here but stays in order.
            val renamed = byName[name] ?: continue
            push(renamed, unordered = false, ruleKey = id)
        }
        // 2) The rest, in source order.
        for (cat in live) push(cat, unordered = order.isNotEmpty(), ruleKey = cat.id)

        return out
    }

    /** Live category ids in display order — respects hides and order. */
    fun visibleIds(live: List<CategoryRef>): List<String> =
        arrange(live).map(ArrangedCategory::id)

    fun withToggledHidden(id: String): SectionSettings =
        copy(hidden = if (id in hidden) hidden - id else hidden + id)

    fun withHidden(ids: Collection<String>): SectionSettings =
        if (ids.isEmpty()) this else copy(hidden = hidden + ids)

    /**
     * Remember the live names for the IDs we now know. Names of IDs that are
     * no longer live are kept only while the user still has a rule for them.
     */
    fun remembering(live: List<CategoryRef>): SectionSettings {
        // An empty live list leaves knownNames as is rather than dropping every stored name.
        if (live.isEmpty()) return this
        val liveIds = live.mapTo(HashSet(), CategoryRef::id)
        val tracked = HashSet<String>().apply {
            addAll(order); addAll(hidden); addAll(renames.keys)
        }
        val merged = HashMap<String, String>()
        for ((id, name) in knownNames) if (id in tracked && id !in liveIds) merged[id] = name
        for (c in live) merged[c.id] = c.name
        return copy(knownNames = merged)
    }

    fun withRename(id: String, name: String): SectionSettings {
        // A blank name clears the override instead of storing an empty one.
        val trimmed = name.trim()
        return copy(
            renames = if (trimmed.isEmpty()) renames - id else renames + (id to trimmed)
        )
    }

    /**
     * Move [id] up (dir = -1) or down (dir = +1) **within the visible rows**
     * the user is looking at, writing the result back as a full explicit order.
     *
     * Hidden categories are excluded from view — their stored position is
     * meaningless to the user. If we reordered them too, pressing Up on the
     * first visible category would jump over an invisible hidden one and
     * appear to do nothing. [visibleRowsAfter] is the row sequence as the user
     * sees it, in their order.
     */
    fun withMovedVisible(
        id: String,
        dir: Int,
        knownIds: List<String>,
        visibleRowsAfter: List<String>,
    ): SectionSettings {
        val rowIx = visibleRowsAfter.indexOf(id)
        val neighbour = visibleRowsAfter.getOrNull(rowIx + dir) ?: return this
        // indexOf gives -1 for an id that is not visible, and getOrNull(-1 + dir) can still return
        // row 0, so this check is what rejects that id.
        if (rowIx < 0) return this

        // Start from the stored order, pruned to the known ids, with the ids it
        // does not list yet appended, so the explicit order is total from now on.
        val seed = if (order.isNotEmpty()) {
            // For example, order [b, a, z] with known [a, b, c] gives [b, a, c]: the stale z is
            // dropped and the new c is appended.
            order.filter(knownIds::contains) + knownIds.filterNot(order::contains)
        } else {
            knownIds
        }
        val full = seed.toMutableList()
        if (!full.remove(id)) return this
        // Inserting next to the neighbour, not at a shifted index, leaves hidden ids between them
        // in place. For example, with full [a, h, b] and visible [a, b], moving b up gives [a, h]
        // and then [b, a, h].
        val targetIx = full.indexOf(neighbour)
        if (targetIx < 0) return this
        // dir > 0 means the visible neighbour is below → insert after it;
        // otherwise it is above → insert before it.
        val insertAt = if (dir > 0) targetIx + 1 else targetIx
        full.add(insertAt, id)
        return copy(order = full)
    }

    /**
     * Move [id] up (dir = -1) or down (dir = +1) within [knownIds].
     * Works in *index space* over the stored order, so it behaves the same
     * no matter which categories happen to be hidden at the time. If [order]
     * is empty, we seed it from [knownIds] first so the move is meaningful.
     */
    fun withMoved(id: String, dir: Int, knownIds: List<String>): SectionSettings {
        // Keep the stored order's known ids and merge any newly-seen ids at the
        // end so they remain addressable.
        val seed = if (order.isNotEmpty()) {
            order.filter(knownIds::contains) + knownIds.filterNot(order::contains)
        } else {
            knownIds
        }
        val full = seed.toMutableList()
        val ix = full.indexOf(id)
        // This also covers an empty full list, where coerceIn(0, -1) would throw.
        if (ix < 0) return this
        // Moves past either end are clamped. For example, [a, b, c] with c moved down gives target
        // 2, which equals ix, so nothing changes.
        val target = (ix + dir).coerceIn(0, full.lastIndex)
        if (target == ix) return this
        full.removeAt(ix)
        full.add(target, id)
        return copy(order = full)
    }
}
