/*
 * Immutable data-class record of an entry's id, kind, title, poster and Long addedAt value.
 */
package com.galvotia.player.ui.home

data class NewItem(val id: Int, val kind: ResumeKind, val title: String, val poster: String, val addedAt: Long)
