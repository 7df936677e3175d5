/*
 * Opens the quick menu for a positive request count while home shows, and never closes it.
 */
package com.galvotia.player

import androidx.compose.runtime.MutableState

suspend fun openQuickMenuFromHome(menuRequests: Int, showHome: MutableState<Boolean>, quickMenuOpen: MutableState<Boolean>) {
  if ((menuRequests > 0) && showHome.value) { quickMenuOpen.value = true }
}
