/*
 * A fallback key function that returns null for any item.
 */
package com.galvotia.player.ui.vod

private val groupItemsDefaultKey: (Any?) -> Any? = { null }
