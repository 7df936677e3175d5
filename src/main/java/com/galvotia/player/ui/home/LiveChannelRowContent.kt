/*
 * Draws one recent live channel tile for a lazy row and wires it to the shared state. A long tap
 * sets the remove mode for the whole row, remove hides the channel through HideLiveChannelAction,
 * and a click opens it by stream id. The tile takes its focus from rowFocus, which gets a
 * requester keyed by "live" and the stream id, the pending refocus target, and a left handler that
 * clears that target.
 */
package com.galvotia.player.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.leftToNavRail

// One tile of the recent live channels row.
internal class LiveChannelRowContent(
  private val items: List<Any?>,
  private val logoTileWidth: Float,
  private val language: AppLanguage,
  private val requesterOf: (String, Any) -> FocusRequester,
  private val recentLive: List<RecentChannel>,
  private val context: Context,
  private val onOpenChannel: (Int) -> Unit,
  private val firstRecentTile: FocusRequester?,
  private val removeRow: MutableState<String?>,
  private val hiddenLive: MutableState<Set<String>>,
  private val refocus: MutableState<Pair<String, Int>?>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    // The cast throws if the entry at this index is not a RecentChannel.
    val channel = items[index] as RecentChannel
    return RecentChannelTile(
      channel = channel,
      tileWidth = logoTileWidth,
      language = language,
      removeMode = removedRow(removeRow) == "live",
      onLongTap = remember {
        // A long tap on any tile puts the whole live row into remove mode.
        RemoveLiveRowAction(removeRow)
      },
      onRemove = remember(requesterOf, recentLive, index, context, channel) {
        // Rebuilt when the index or the row list changes, so the neighbour lookup uses current
        // positions.
        HideLiveChannelAction(recentLive, index, context, channel, requesterOf, hiddenLive, refocus)
      },
      onClick = remember(onOpenChannel, channel) {
        OpenLiveChannelAction(onOpenChannel, channel)
      },
      modifier = rowFocus(
        row = "live",
        index = index,
        count = recentLive.size,
        refocusIndex = refocus(refocus),
        node = requesterOf(
          "live",
          channel.streamId,
        ),
        onLeft = remember {
          ClearLiveRefocusAction(refocus)
        },
      ).leftToNavRail(index == 0)
        .then(
          if (index == 0 && firstRecentTile != null) {
            // Only the first tile also takes the external requester, and only when one is given.
            Modifier.focusRequester(firstRecentTile)
          } else {
            Modifier
          },
        ),
    )
  }
}
