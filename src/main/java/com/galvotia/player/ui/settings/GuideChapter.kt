package com.galvotia.player.ui.settings

/** One chapter of the user guide: its title, an intro and its lines. */
data class GuideChapter(val title: String, val intro: String, val lines: List<GuideLine>)
