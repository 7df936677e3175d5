/*
 * Clears the LiveCategoryAdd.attached flag when the Compose effect that returns this object is
 * disposed.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.DisposableEffectResult

class AttachedCleanup : androidx.compose.runtime.DisposableEffectResult {
            override fun dispose() {
            LiveCategoryAdd.attached = false
            }
        }
