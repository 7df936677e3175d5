package com.galvotia.player.data.settings

/**
 * Carries the user's settings across a playlist re-import, where channel and
 * category IDs are reissued.
 *
 * Category rules follow the section's group and last-known NAME; channel
 * settings follow the channel's identity key ([channelKey]) recorded in
 * [ChannelSettings.knownChannels].
 */
object SettingsReconcile {

    /** Built-in sections whose ids never change. */
    private val SPECIAL = setOf("FAVORITES", "ALL", "RECENT")

    /** The `m<digits>_` prefix that puts a section id into its own group. */
    private val SLOT = Regex("^m(\\d+)_")

    /**
     * Map each channel's stored id onto the id it has now, so its settings
     * survive a re-import. [live] pairs every current channel id with its
     * identity key. A stored id that is no longer live moves to the live
     * channel sharing its last-known key, unless that key is shared by
     * several live channels, or the target already carries settings or has
     * been claimed by another id. Where two ids land on one target, the
     * first-stored setting wins.
     *
     * [remappedSections] renames the sections that moves and orders refer to.
     * [ChannelSettings.knownChannels] is rebuilt for every id that still
     * carries a setting.
     */
    fun channels(
        settings: ChannelSettings,
        live: List<Pair<Int, String>>,
        remappedSections: Map<String, String>,
    ): ChannelSettings {
        if (live.isEmpty()) return settings
        val liveById = HashMap<Int, String>(live.size * 2)
        val keyToId = HashMap<String, Int?>(live.size * 2)
        // The check is containsKey, not a null test, so a third channel with the same key keeps
        // the entry null instead of claiming it.
        for (y in live) {
            liveById[y.first] = y.second
            // A key shared by several live channels points at none of them.
            keyToId[y.second] = if (y.second in keyToId) null else y.first
        }

        // Every channel id carrying any setting. Only these are remapped, and none of them is ever
        // a target.
        val stored = HashSet<Int>().apply {
            addAll(settings.hidden); addAll(settings.renames.keys)
            addAll(settings.numbers.keys); addAll(settings.logos.keys)
            addAll(settings.moves.keys); for (list in settings.orders.values) addAll(list)
        }
        val channelRemap = HashMap<Int, Int>()
        for (id in stored) {
            if (liveById.containsKey(id)) continue
            val key = settings.knownChannels[id] ?: continue
            // Ambiguous keys resolve to null and are skipped.
            val target = keyToId[key] ?: continue
            // A target with its own settings is skipped, so the settings of two channels never
            // merge.
            if (target in stored) continue
            // Each target is taken once. Among stale ids sharing a key, which one claims it
            // follows the iteration order of the stored HashSet.
            if (target in channelRemap.values) continue
            channelRemap[id] = target
        }

        // With nothing to remap, the same instance passes on, and only knownChannels may change
        // below.
        val updated = if (channelRemap.isEmpty() && remappedSections.isEmpty()) {
            settings
        } else {
            val hidden = HashSet<Int>()
                .apply { for (id in settings.hidden) add(channelRemap.remapChannel(id)) }
            val renames = settings.renames.remapValues(channelRemap)
            val numbers = settings.numbers.remapValues(channelRemap)
            val logos = settings.logos.remapValues(channelRemap)
            // Move values are section names, so they follow the section remap as well.
            val moves = settings.moves.remapValues(channelRemap)
                .mapValues { remappedSections.remapName(it.value) }
            val orders = LinkedHashMap<String, List<Int>>()
            // Sections remapped onto one name have their lists concatenated and de-duplicated,
            // keeping the first occurrence. For example, [1, 2] then [2, 3] gives [1, 2, 3].
            for ((section, list) in settings.orders) {
                val name = remappedSections.remapName(section)
                val existing = orders[name].orEmpty()
                orders[name] = (existing + list.map { channelRemap.remapChannel(it) }).distinct()
            }
            settings.copy(
                hidden = hidden,
                renames = renames,
                numbers = numbers,
                logos = logos,
                moves = moves,
                orders = orders,
            )
        }

        // New id → the stored id it was remapped from.
        val previousId = HashMap<Int, Int>()
        for ((oldId, newId) in channelRemap) previousId[newId] = oldId

        val ids = HashSet<Int>().apply {
            addAll(updated.hidden); addAll(updated.renames.keys)
            addAll(updated.numbers.keys); addAll(updated.logos.keys)
            addAll(updated.moves.keys); for (list in updated.orders.values) addAll(list)
        }
        val knownChannels = HashMap<Int, String>(ids.size)
        for (id in ids) {
            // Key precedence is the live key, then the key stored for this id, then the key stored
            // for the id it was remapped from. Ids with none are left out.
            val key = liveById[id]
                ?: settings.knownChannels[id]
                ?: previousId[id]?.let { settings.knownChannels[it] }
                ?: continue
            knownChannels[id] = key
        }
        // No copy is made when the rebuilt map is unchanged.
        if (knownChannels == updated.knownChannels) return updated
        return updated.copy(knownChannels = knownChannels)
    }

    private fun <V> Map<Int, V>.remapValues(map: HashMap<Int, Int>): Map<Int, V> {
        if (map.isEmpty()) return this
        val out = LinkedHashMap<Int, V>()
        // Untouched keys go in first, so on a collision the entry already at that key beats a
        // remapped one. Pass 2 keeps the first remapped value.
        for ((k, v) in this) if (k !in map) out[k] = v	// pass 1: untouched
        for ((k, v) in this) if (k in map) out.putIfAbsent(map.remapChannel(k), v)	// pass 2: remapped
        return out
    }

    private fun HashMap<Int, Int>.remapChannel(id: Int): Int = this[id] ?: id
    private fun Map<String, String>.remapName(name: String): String = this[name] ?: name

    /**
     * The group prefix keeps same-named channels from different section groups apart.
     */
    fun channelKey(category: String, name: String, host: String): String =
        "${groupOf(category)}|${norm(name)}|${norm(host)}"

    /** `m<digits>_` ids belong to group `m<digits>`, every other id to `p`. */
    fun groupOf(id: String): String {
        // The regex is anchored and needs at least one digit. "m12_x" gives "m12", while "m_x" and
        // "xm1_" give "p".
        val slot = SLOT.find(id)?.groupValues?.get(1)
        if (slot != null) return "m$slot"
        return "p"
    }

    /**
     * The normalized text is lowercased before it becomes part of a key.
     */
    fun norm(text: String): String = text.trim().lowercase()

    /**
     * Map each section rule's stored id onto the id the CURRENT list gives
     * the same section, so hidden/order/rename survive an id change.
     *
     * Only ids that are no longer live are touched, and only through their
     * last-known name within the same group. Built-in sections and `u_` ids
     * are never remapped, and a name shared by several live sections of one
     * group is left alone. Returns the updated settings and the old → new id map.
     */
    fun section(
        sections: SectionSettings,
        categories: List<CategoryRef>,
    ): Pair<SectionSettings, Map<String, String>> {
        // With no live categories, nothing is remapped and knownNames stays as is.
        if (categories.isEmpty()) return Pair(sections, emptyMap())
        val live = HashSet<String>().apply { for (c in categories) add(c.id) }

        val byName = HashMap<String, String?>()
        for (c in categories) {
            val key = "${groupOf(c.id)}|${norm(c.name)}"
            // A group-and-name key shared by several live sections maps to null and is never a
            // target. This differs from the last-wins name fallback in SectionSettings.arrange.
            byName[key] = if (key in byName) null else c.id
        }

        // Every id the rules refer to: explicit order, hides and renames.
        val referenced = LinkedHashSet<String>().apply {
            // Built-in and u_ ids are excluded before any lookup, so they keep their id even when
            // not live.
            addAll(sections.order); addAll(sections.hidden); addAll(sections.renames.keys)
        }.filter { it !in SPECIAL && !it.startsWith("u_") }

        val repairs = HashMap<String, String>()
        for (id in referenced) {
            if (id in live) continue
            val name = sections.knownNames[id] ?: continue
            // Several stale ids may repair to one target. The distinct and putIfAbsent calls below
            // resolve that by keeping the first.
            val target = byName["${groupOf(id)}|${norm(name)}"] ?: continue
            repairs[id] = target
        }

        val order = if (repairs.isEmpty()) {
            sections.order
        } else {
            // distinct keeps the first position. For example, [old, x, new] with old → new gives
            // [new, x].
            sections.order.map { repairs.remapName(it) }.distinct()
        }
        val hidden = if (repairs.isEmpty()) {
            sections.hidden
        } else {
            sections.hidden.mapTo(LinkedHashSet()) { repairs.remapName(it) }
        }
        val renames = if (repairs.isEmpty()) {
            sections.renames
        } else {
            LinkedHashMap<String, String>().apply {
                for ((k, v) in sections.renames) if (k !in repairs) put(k, v)
                // As in remapValues, a rename already keyed by the live id wins over a repaired
                // one.
                for ((k, v) in sections.renames) if (k in repairs) putIfAbsent(repairs.remapName(k), v)
            }
        }

        // Last-known names: kept for ids that still carry a rule but are not
        // live, refreshed for every live one.
        val tracked = HashSet<String>().apply {
            // This set is built from the repaired rules, so an old id that was repaired away loses
            // its stored name.
            addAll(order); addAll(hidden); addAll(renames.keys)
        }
        val knownNames = HashMap<String, String>()
        for ((id, name) in sections.knownNames) if (id in tracked && id !in live) knownNames[id] = name
        for (c in categories) knownNames[c.id] = c.name

        return Pair(
            sections.copy(order = order, hidden = hidden, renames = renames, knownNames = knownNames),
            repairs,
        )
    }
}
