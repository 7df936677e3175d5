package com.galvotia.player.data.settings

/**
 * Edits the user applied on top of the channel catalogue: hidden channels,
 * renames, numbers, logos, category moves (see [moves]), per-category channel
 * orders (see [orders]) and the known channels.
 */
data class ChannelSettings(
    val hidden: Set<Int> = emptySet(),
    val renames: Map<Int, String> = emptyMap(),
    val numbers: Map<Int, Int> = emptyMap(),
    val logos: Map<Int, String> = emptyMap(),
    val moves: Map<Int, String> = emptyMap(),
    val orders: Map<String, List<Int>> = emptyMap(),
    val knownChannels: Map<Int, String> = emptyMap(),
) {
    fun isHidden(id: Int) = id in hidden
    fun nameOf(id: Int, original: String) = renames[id] ?: original

    // A blank stored logo counts as no logo.
    fun logoOf(id: Int, original: String) = logos[id]?.takeUnless { it.isBlank() } ?: original

    /** The category as the user sees it: the moved-to category if one exists,
     *  otherwise the given server category. */
    fun categoryOf(id: Int, serverCategory: String) = moves[id] ?: serverCategory

    /** A value of 0 or less removes the channel's number. */
    fun withNumber(id: Int, value: Int) = copy(
        numbers = if (value > 0) numbers + (id to value) else numbers - id
    )

    /**
     * A name that is blank after trimming removes the rename.
     */
    fun withRename(id: Int, name: String): ChannelSettings {
        val trimmed = name.trim()
        return copy(
            renames = if (trimmed.isEmpty()) renames - id else renames + (id to trimmed)
        )
    }

    fun withToggledHidden(id: Int) = copy(
        hidden = if (id in hidden) hidden - id else hidden + id
    )

    fun withLogo(id: Int, logo: String): ChannelSettings {
        val trimmed = logo.trim()
        return copy(
            logos = if (trimmed.isEmpty()) logos - id else logos + (id to trimmed)
        )
    }

    /** Drops the stored channel order of a category. */
    fun withOrderReset(category: String) = copy(orders = orders - category)

    /**
     * Moves the channel by direction places within current and stores the whole resulting list as
     * the category's order. For example, current [5, 7, 9] with channel 9 and direction -1 gives
     * [5, 9, 7].
     */
    fun withChannelMoved(category: String, channelId: Int, direction: Int, current: List<Int>): ChannelSettings {
        val working = current.toMutableList()
        val from = working.indexOf(channelId)
        // Leaving here for an absent channel also covers an empty list, where coerceIn(0, -1)
        // would throw.
        if (from < 0) return this
        // Moves past either end stop at the first or last place, and a channel already there is
        // left unchanged.
        val to = (from + direction).coerceIn(0, working.lastIndex)
        if (to == from) return this
        working.removeAt(from)
        working.add(to, channelId)
        return copy(orders = orders + (category to working))
    }

    /**
     * Moves a channel to [target]. A null or blank target, or one equal to
     * [serverCategory], removes the channel's move. The channel is also taken
     * out of every stored category order; orders left empty are dropped.
     */
    fun withMove(id: Int, target: String?, serverCategory: String): ChannelSettings {
        // A target naming the server category is treated as no move.
        val effective = target?.takeUnless { it.isBlank() || it == serverCategory }

        // This runs even when the move is cleared.
        val updatedOrders = orders.mapValues { (_, ids) -> ids.filter { it != id } }.filterValues { it.isNotEmpty() }
        val updatedMoves = if (effective == null) {
            moves - id
        } else {
            moves + (id to effective)
        }
        return copy(moves = updatedMoves, orders = updatedOrders)
    }
}
