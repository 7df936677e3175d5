/*
 * Immutable data-class record of an entry's id, kind, title and poster, plus a Float progress.
 */
package com.galvotia.player.ui.home

data class ResumeItem(val id: Int, val kind: ResumeKind, val title: String, val poster: String, val progress: Float)
