/*
 * Compose effect cleanup that passes its possibly null rail key to NavRailFocus.unregister on
 * dispose.
 */
package com.galvotia.player.ui.common

import androidx.compose.runtime.DisposableEffectResult

class NavItemDisposable(private val railKey: Int?) : DisposableEffectResult {
    override fun dispose() = NavRailFocus.unregister(railKey)
}
