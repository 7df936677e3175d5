package com.galvotia.player.ui.common

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

/** One extra action offered in a selection panel: its text, icon, focus requester and click handler. */
data class SelectionExtraAction(
    val text: String,
    val icon: ImageVector,
    val focus: FocusRequester,
    val onClick: () -> Unit,
)
