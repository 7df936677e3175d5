package com.galvotia.player.ui.live

import androidx.compose.runtime.mutableStateOf

/** Petición pendiente de abrir las acciones de un canal en vivo. */
object LiveChannelActions {
    private val pendingState = mutableStateOf<Int?>(null)
    var pending: Int?
        get() = pendingState.value
        set(value) { pendingState.value = value }
    /** Categoría asociada a la apertura pendiente. */
    var pendingCategory: String? = null
        private set
    /** Categoría que usa [open] por defecto. */
    var contextCategory: String? = null

    /**
     * The default is read at call time, so it takes the current contextCategory.
     */
    fun open(channelIndex: Int, category: String? = contextCategory) {
        // Set before the observed pending, so readers see the matching category.
        pendingCategory = category
        pending = channelIndex
    }
}
