package com.galvotia.player

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.TvPlayRequest

// A pending play request closes every overlay screen so playback can take the foreground.
suspend fun clearShowFlagsOnLinkPlay(linkPlay: TvPlayRequest?, showSearch: MutableState<Boolean>, showSport: MutableState<Boolean>, showSettings: MutableState<Boolean>, showMovies: MutableState<Boolean>, showSeries: MutableState<Boolean>, showMulti: MutableState<Boolean>, showLiveTv: MutableState<Boolean>) {
  // A null request changes nothing; flags are only cleared, never set, and the home flag is not
  // among them.
  if ((linkPlay != null)) { showSearch.value = false; showSport.value = false; showSettings.value = false; showMovies.value = false; showSeries.value = false; showMulti.value = false; showLiveTv.value = false }
}
