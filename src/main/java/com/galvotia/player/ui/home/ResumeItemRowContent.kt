/*
 * Draws one resume poster tile and wires it to the shared state. The tile shows the title, poster,
 * progress, kind label and watch mark. A long tap puts the whole row into remove mode, remove
 * hides the entry through HideResumeItemAction, and a click records the return target and opens
 * the movie or series. Focus comes from rowFocus, which gets a requester keyed by the kind-id
 * string, the pending refocus target, and a left handler that clears that target.
 */
package com.galvotia.player.ui.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.leftToNavRail

// One poster tile of the resume row.
internal class ResumeItemRowContent(
  private val items: List<Any?>,
  private val resumeItems: List<ResumeItem>,
  private val requesterOf: (String, Any) -> FocusRequester,
  private val posterWidth: Float,
  private val language: AppLanguage,
  private val context: Context,
  private val onOpenMovie: (Int) -> Unit,
  private val onOpenSeries: (Int) -> Unit,
  private val refocus: MutableState<Pair<String, Int>?>,
  private val removeRow: MutableState<String?>,
  private val hiddenResume: MutableState<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    // The cast throws if the entry at this index is not a ResumeItem.
    val item = items[index] as ResumeItem
    // The requester key is built the same way as the hide key, so moving focus to a neighbour
    // finds these tiles.
    return PosterTile(
      modifier = rowFocus(
        row = "resume",
        index = index,
        count = resumeItems.size,
        refocusIndex = refocus(refocus),
        node = requesterOf(
          "resume",
          item.kind.toString() + "-" + item.id,
        ),
        onLeft = remember {
          ClearResumeRefocusAction(refocus)
        },
      ).leftToNavRail(index == 0),
      title = item.title,
      poster = item.poster,
      progress = item.progress,
      tileWidth = posterWidth,
      sub = kindLabel(
        kind = item.kind,
        strings = language,
      ),
      removeMode = removedRow(removeRow) == "resume",
      watchState = homeMark(
        kind = item.kind,
        id = item.id,
      ),
      language = language,
      onLongTap = remember {
        // A long tap on any poster switches the resume row into remove mode.
        RemoveResumeRowAction(removeRow)
      },
      onRemove = remember(item, requesterOf, resumeItems, index, context) {
        // Rebuilt when the item, index or list changes, so the neighbour lookup sees current
        // positions.
        HideResumeItemAction(item, resumeItems, index, context, requesterOf, hiddenResume, refocus)
      },
      onClick = remember(item, onOpenMovie, onOpenSeries) {
        OpenResumeItemAction(item, onOpenMovie, onOpenSeries)
      },
    )
  }
}
