/*
 * Draws one poster card in a horizontal "similar" row: an image with a watch ribbon and a title
 * below it, scaled up and outlined while focused. Each instance registers its FocusRequester in
 * the shared itemFocus map under its index and writes its index into focusedIndex[0] when it gains
 * focus. The card's focus callback reads the row's LazyListState and uses rowScope to move focus
 * to the first visible card. onOpen runs with the item through detailClickable.
 */
package com.galvotia.player.ui.vod

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.material3.Text
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.WatchMark
import com.galvotia.player.ui.common.WatchRibbon
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SimilarPosterItemContent<T>(
    private val items: List<T>,
    private val itemFocus: HashMap<Int, FocusRequester?>,
    private val focusedIndex: IntArray,
    private val rowState: LazyListState,
    private val rowScope: CoroutineScope,
    private val compact: Boolean,
    private val onOpen: (T) -> Unit,
    private val title: (T) -> String,
    private val image: (T) -> String?,
    private val mark: @Composable (T) -> WatchMark,
    private val language: AppLanguage
) {
    /**
     * Called per index from a lazy row, so index must be valid for items; scope is not used here.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        var focused by remember { mutableStateOf(false) }
        // Animates toward the scale that LivaColors.focusScale gives for the current focus state
        // with 1.05f.
        val scale by animateFloatAsState(LivaColors.focusScale(focused, 1.05f), label = "similarScale")
        val requester = remember { FocusRequester() }
        // Re-keyed on index, so a recycled card re-registers under its new index.
        DisposableEffect(index, requester) {
            itemFocus[index] = requester
            // Clears the entry only if it still holds this requester, so a newer card registered
            // under the same index is not removed.
            onDispose { if (itemFocus[index] === requester) itemFocus[index] = null }
        }
        val cardModifier = Modifier
            .focusRequester(requester)
            .onFocusChanged {
                if (it.isFocused) {
                    // Read before the overwrite below; -1 in slot 0 means no card in this row has
                    // been focused yet.
                    val wasInvalid = focusedIndex[0] == -1
                    focusedIndex[0] = index
                    val first = rowState.firstVisibleItemIndex
                    // when focus first enters the row, move it to the first visible item
                    if (wasInvalid && index != first) {
                        // Example: focus first lands on index 4 while index 2 is first visible;
                        // slot 0 becomes 4 and card 2 is asked for focus; card 2's callback sees
                        // 4, not -1, so it does not redirect again.
                        rowScope.launch {
                            try {
                                // Nothing is requested if no requester is registered for that
                                // index; any exception from requestFocus is dropped.
                                itemFocus[first]?.requestFocus()
                            } catch (e: Throwable) {
                                // ignored
                            }
                        }
                    }
                }
            }
            .width(if (compact) 96.dp else 124.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                // Pivot at the left edge, vertically centred, so the card grows to the right and
                // evenly up and down.
                transformOrigin = TransformOrigin(0f, 0.5f)
            }
            .onFocusChanged { focused = it.isFocused }
            .detailClickable { onOpen(item) }

        // The second onFocusChanged above drives the visual state; the first handles shared row
        // focus.
        Column(modifier = cardModifier) {
            Box(contentAlignment = Alignment.TopStart) {
                // A null image URL becomes an empty string. The image fills the card width at a
                // 2:3 width-to-height ratio, with a 2 dp border only while focused.
                RemoteImage(
                    image(item).orEmpty(),
                    title(item),
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.6666667f)
                        .clip(CardShape)
                        .background(LivaColors.Surface, RectangleShape)
                        .border(
                            if (focused) 2.dp else 0.dp,
                            if (focused) NeonOrangeLight else Color.Transparent,
                            CardShape
                        ),
                    targetPx = 260,
                    placeholder = { Box(Modifier.fillMaxSize()) }
                )
                // mark is composable, so it is evaluated during composition on every recomposition
                // of this card.
                val watchMark = mark(item)
                WatchRibbon(watchMark, language, CardShape)
            }
            Spacer(Modifier.height(5.dp))
            // The title turns orange on focus, uses 10 sp when compact and 11 sp otherwise, and is
            // cut to two lines with an ellipsis.
            Text(title(item), color = if (focused) NeonOrangeLight else LivaColors.TextPrimary, fontSize = if (compact) 10.sp else 11.sp, fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
