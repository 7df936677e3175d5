/*
 * A fallback poster key function that returns null for any item.
 */
package com.galvotia.player.ui.vod

private val posterItemsDefaultKey: (Any?) -> Any? = { null }
