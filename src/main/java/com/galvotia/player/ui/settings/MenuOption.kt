package com.galvotia.player.ui.settings

import unnamed.Action0
import unnamed.DispatcherRef

/**
 * Only label and onClick are required; danger and icon have defaults.
 */
data class MenuOption(
    val label: String,
    val danger: Boolean = false,
    val icon: DispatcherRef? = null,
    val onClick: Action0
)
