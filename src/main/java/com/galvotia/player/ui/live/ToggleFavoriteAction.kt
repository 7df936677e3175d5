/*
 * Builds a callback that passes an Int id, together with the favorites list and context, to
 * toggleFavorite.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun ToggleFavoriteAction(
    favorites: SnapshotStateList<Int>,
    context: Context,
): (Int) -> Unit = { toggleFavorite(favorites, context, it) }
