/*
 * Attaches a SourceTag to any item. Equality compares both the item and the tag.
 */
package com.galvotia.player.data.xtream

data class Sourced<T>(val item: T, val source: SourceTag)
