package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.ui.common.ParentalUi

/** Locks de categoría de En vivo. */
object LiveLocks {
    private val lockedState = mutableStateOf<Set<String>>(emptySet())
    private val closedState = mutableStateOf<Set<String>>(emptySet())
    var locked: Set<String>
        get() = lockedState.value
        set(value) { lockedState.value = value }
    var closed: Set<String>
        get() = closedState.value
        set(value) { closedState.value = value }

    /** Pide el código parental; al aceptarlo abre la categoría y corre [onOpen]. */
    fun openWithCode(context: Context, category: String, onOpen: () -> Unit = {}) {
        // Opening the category and onOpen run only inside the code callback; the category is
        // opened under the "live" scope before onOpen runs.
        ParentalUi.ask {
            CategoryLocks.open(context, "live", category)
            onOpen()
        }
    }
}
