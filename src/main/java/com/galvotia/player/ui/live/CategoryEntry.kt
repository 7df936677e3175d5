/*
 * Pairs a category id with a name; equality and hashing compare both fields.
 */
package com.galvotia.player.ui.live

data class CategoryEntry(val id: String, val name: String)
