package com.galvotia.player.ui.live

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Selected category kept in Compose state; with no argument it starts at "ALL".
 */
class CategorySelectionState(initial: String = "ALL") {
    var selectedCategory: String by mutableStateOf(initial)
}
