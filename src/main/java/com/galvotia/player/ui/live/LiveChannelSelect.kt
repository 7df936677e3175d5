package com.galvotia.player.ui.live

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

/** Selección múltiple de canales en vivo + destino de foco/dispatch al ocultar. */
object LiveChannelSelect {
    private val selectingState = mutableStateOf(false)
    var selecting: Boolean
        get() = selectingState.value
        private set(value) { selectingState.value = value }
    val checked = mutableStateListOf<Int>()
    /** Canal de origen de la selección (restaura foco al cancelar). */
    private var origin: Int? = null

    /** Entra al modo selección con [seed] marcado. */
    fun start(seed: Int?) {
        checked.clear()
        if (seed != null) checked.add(seed)
        origin = seed
        selecting = true
    }

    /** Selección total: el grid observa [selectAllTick]. */
    private val selectAllTickState = mutableStateOf(0)
    var selectAllTick: Int
        get() = selectAllTickState.value
        private set(value) { selectAllTickState.value = value }

    fun startAll(seed: Int? = null) {
        checked.clear()
        origin = seed
        selecting = true
        // Increments so the grid reacts even when selection is already on.
        selectAllTick++
    }

    /** Sale del modo (con origen: foco al origen; sin origen: cuenta una salida). */
    fun cancel() {
        // Only an active selection records an exit: focus returns to the origin if there is one,
        // otherwise the exit is counted.
        if (selecting) {
            val o = origin
            when {
                o != null -> {
                    focusAfter = o
                    hideTick++
                }
                else -> exits++
            }
        }
        selecting = false
        checked.clear()
    }

    private val exitsState = mutableStateOf(0)
    var exits: Int
        get() = exitsState.value
        private set(value) { exitsState.value = value }

    /** Alterna el check de una fila. */
    fun toggle(index: Int) {
        // remove returns false when the row is absent, so one call flips the row and never adds
        // duplicates.
        if (!checked.remove(index)) checked.add(index)
    }

    /** Callback invocado por [hide] con las filas a ocultar. */
    var hideHandler: ((List<Int>) -> Unit)? = null

    /** Orden visible de los canales del grid actual. */
    var visibleOrder: List<Int> = emptyList()
    /** Índice que debe tomar el foco al ocultarse (calculado por [prepareFocus]). */
    private val focusAfterState = mutableStateOf<Int?>(null)
    private val hideTickState = mutableStateOf(0)
    private val emptyTickState = mutableStateOf(0)
    var focusAfter: Int?
        get() = focusAfterState.value
        set(value) { focusAfterState.value = value }
    var hideTick: Int
        get() = hideTickState.value
        private set(value) { hideTickState.value = value }
    /** Aviso: no queda ningún canal al que mover el foco. */
    var emptyTick: Int
        get() = emptyTickState.value
        private set(value) { emptyTickState.value = value }

    /** Calcula el foco sucesor en el orden visible a partir de qué canales se van a ir. */
    fun prepareFocus(gone: Collection<Int>) {
        val goneSet = gone.toHashSet()
        // Anchors on the last gone position in visible order: the first survivor after it, else
        // the nearest survivor before it. With [1,2,3,4], gone {2,3} gives 4, gone {3,4} gives 2,
        // and nothing visible gone gives null.
        val after = visibleOrder.indexOfLast { it in goneSet }.let { first ->
            if (first < 0) null
            else visibleOrder.drop(first + 1).firstOrNull { it !in goneSet }
                ?: visibleOrder.take(first).lastOrNull { it !in goneSet }
        }
        focusAfter = after
        // Bumped even when there is no successor, so observers always react.
        hideTick++
    }

    /**
     * Oculta [indices] vía [hideHandler].
     * Con [doHide] = false no calcula el foco sucesor (lo deja en null).
     */
    fun hide(indices: List<Int>, doHide: Boolean = true) {
        if (indices.isEmpty()) return
        // Without doHide the tick is not bumped, so no focus move is requested.
        if (doHide) prepareFocus(indices) else focusAfter = null
        selecting = false
        checked.clear()
        hideHandler?.invoke(indices)
    }

    /** Pide llevar el foco a [index]. */
    fun refocus(index: Int) {
        focusAfter = index
        hideTick++
    }

    /** Restablece la selección y el foco pendiente. */
    fun reset() {
        selecting = false
        checked.clear()
        origin = null
        focusAfter = null
    }

    /** Canales quitados: prepara el foco sucesor y sale del modo selección. */
    fun removed(gone: Collection<Int>) {
        if (gone.isEmpty()) return
        prepareFocus(gone)
        // No survivor is left to focus, so emptyTick signals it instead.
        if (focusAfter == null) emptyTick++
        selecting = false
        checked.clear()
        origin = null
    }
}
