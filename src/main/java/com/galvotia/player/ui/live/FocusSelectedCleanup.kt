/*
 * When its Compose effect is disposed, resets LiveCategoryReturn.focusSelected to null.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

class FocusSelectedCleanup : androidx.compose.runtime.DisposableEffectResult {
            override fun dispose() {
            LiveCategoryReturn.focusSelected = null
            }
        }
