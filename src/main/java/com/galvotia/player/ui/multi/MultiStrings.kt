/*
 * Groups a fixed set of text values so they travel together as one read-only value.
 */
package com.galvotia.player.ui.multi

/**
 * As a data class, equals, hashCode and copy() cover all eleven fields by value.
 */
data class MultiStrings(
    val title: String,
    val empty: String,
    val pick: String,
    val sound: String,
    val change: String,
    val clear: String,
    val categories: String,
    val all: String,
    val search: String,
    val loading: String,
    val none: String
)
