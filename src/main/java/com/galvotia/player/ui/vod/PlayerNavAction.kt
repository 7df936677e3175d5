/*
 * Describes one player navigation control by its icon, label and click callback.
 */
package com.galvotia.player.ui.vod

import androidx.compose.ui.graphics.vector.ImageVector

data class PlayerNavAction(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
)
