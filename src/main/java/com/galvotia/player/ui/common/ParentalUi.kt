package com.galvotia.player.ui.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.data.settings.SettingsStore

/**
 * App-wide parental-control coordinator holding the pending PIN request.
 */
object ParentalUi {

    enum class Kind { ASK, CREATE, CHANGE }

    class Request(val kind: Kind, val onOk: () -> Unit)

    /**
     * Only one request is held, and a new call replaces a pending one without running its
     * callback.
     */
    var request by mutableStateOf<Request?>(null)
        private set

    /** Ask for the PIN before running [action] — or just run it when parental
     *  control is off. */
    fun ask(action: () -> Unit) {
        if (!SettingsStore.current.parentalEnabled) { action(); return }
        request = Request(Kind.ASK, action)
    }

    /** Open the code-management dialog (create or change). [onDone] runs only on
     *  success. */
    fun changeCode(onDone: () -> Unit = {}) {
        request = Request(
            if (SettingsStore.current.parentalEnabled) Kind.CHANGE else Kind.CREATE,
            onDone,
        )
    }

    /** Create-code dialog if no code exists; otherwise just run [action]. */
    fun ensureCode(action: () -> Unit) {
        // Unlike ask, this runs action without a PIN once a code exists.
        if (SettingsStore.current.parentalEnabled) action()
        else request = Request(Kind.CREATE, action)
    }

    fun finish(ok: Boolean) {
        // Repeated calls do nothing, and clearing before onOk lets the callback post a new request
        // without it being wiped.
        val r = request ?: return
        request = null
        if (ok) r.onOk()
    }
}
