package com.galvotia.player.ui.live

import androidx.compose.ui.graphics.Color

object SourcePalette {
    // Eight colors. Indexes wrap by the list size, so adding or reordering colors changes
    // which index gets which color.
    private val colors: List<Color> = listOf(
        Color(0xFFFF9F1C),
        Color(0xFF2EC4B6),
        Color(0xFF4D96FF),
        Color(0xFFEF476F),
        Color(0xFFB388EB),
        Color(0xFF8AC926),
        Color(0xFFFFD166),
        Color(0xFF06D6A0),
    )

    // Anchored at the start: "m7_news" yields 7, while "xm7_a" and "m_a" do not match.
    private val CATEGORY_SLOT = Regex("^m(\\d+)_")

    /**
     * 1-tabanlı sıra için renk (taşmada döner).
     */
    fun of(index: Int): Color =
        // floorMod keeps the slot in range for any int: 1 → 0, 8 → 7, 9 → 0, 0 → 7, -1 → 6.
        colors[Math.floorMod(index - 1, colors.size)]

    /**
     * "m7_…" önekinden slot numarasını çeker; yoksa null.
     */
    fun slotOfCategory(category: String): Int? =
        // Group 1 holds the digits after "m".
        CATEGORY_SLOT.find(category)?.groupValues?.get(1)?.toIntOrNull()
}
