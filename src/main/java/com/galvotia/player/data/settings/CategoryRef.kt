package com.galvotia.player.data.settings

/** A category reference by id and name, with an item count. */
data class CategoryRef(val id: String, val name: String, val count: Int = 0)
