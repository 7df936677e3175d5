/*
 * Describes one menu entry: its label, optional icon, danger flag and click action.
 */
package com.galvotia.player.ui.settings

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuOption(
    val label: String,
    val danger: Boolean = false,
    val icon: ImageVector? = null,
    val onClick: () -> Unit
)
