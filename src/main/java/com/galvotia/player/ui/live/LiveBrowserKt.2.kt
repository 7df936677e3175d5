package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.theme.LivaColors

/**
 * Shows the current category between two arrows. D-pad left and right, a horizontal swipe or a tap
 * on an arrow steps by one, and the confirm key or a tap on the label opens the picker.
 */
@Composable
fun CategoryArrowSelector(
    categories: List<CategoryEntry>,
    selectedCategoryId: String,
    channelCountFor: (String) -> Int,
    language: AppLanguage,
    strings: LiveStrings,
    isCompact: Boolean,
    isTelevision: Boolean,
    focusRequester: FocusRequester,
    upFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    onStepCategory: (Int) -> Unit,
    onSelectCategory: (String) -> Unit,
    onBack: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // Sign of the last step; decides which way the label slides.
    var direction by remember { mutableIntStateOf(1) }
    var menuVisible by remember { mutableStateOf(false) }

    fun step(delta: Int) {
        // Set before the callback, so the label transition for the new selection slides in the
        // direction of this step.
        direction = delta
        onStepCategory(delta)
    }

    // Falls back to the first entry when the selected id is not in the list. It is null only for
    // an empty list, which leaves the label blank.
    val current =
        categories.firstOrNull { it.id == selectedCategoryId }
            ?: categories.firstOrNull()

    // Recomputed only when the selected id or the list size changes. A different result from
    // channelCountFor under the same keys is not picked up.
    val channelCount =
        remember(selectedCategoryId, categories.size) {
            channelCountFor(selectedCategoryId)
        }

    // Height in dp. It is also passed to the picker popup.
    val defaultHeight =
        if (isCompact)
            40f
        else
            48f

    val shape = RoundedCornerShape(14.dp)

    // Vertical position of the selector, handed to the picker popup.
    var popupAnchor by remember { mutableIntStateOf(0) }

    Box(
        modifier =
            Modifier.onGloballyPositioned {
                // Root y in pixels, truncated to an integer.
                popupAnchor = it.positionInRoot().y.toInt()
            }
    ) {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .height(defaultHeight.dp)
                    .clip(shape)
                    .background(
                        if (focused)
                            LivaColors.softFocus(focusedFill)
                        else surfaceDark
                    )
                    .border(
                        if (focused) 2.dp else 1.dp,
                        if (focused) neonOrange else borderDark,
                        shape
                    )
                    .onFocusChanged { focused = it.isFocused }
                    .focusRequester(focusRequester)
                    .focusProperties {
                        // Up and down go to the given requesters. Left and right are taken by the
                        // key handler below.
                        up = upFocusRequester
                        down = downFocusRequester
                    }
                    .focusable()
                    .onKeyEvent { keyEvent ->
                        val event = keyEvent.nativeKeyEvent
                        // Both down and up events for the handled keys are consumed, so the focus
                        // system never sees them and focus stays here.
                        val isDown = event.action == KeyEvent.ACTION_DOWN
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                // Fires on every ACTION_DOWN, so holding the key steps again on
                                // each auto-repeat.
                                if (isDown) step(-1)
                                true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                if (isDown) step(1)
                                true
                            }
                            // The down event is consumed as well, so only this handler acts on the
                            // press.
                            KeyEvent.KEYCODE_DPAD_CENTER,
                            KeyEvent.KEYCODE_ENTER,
                            KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                                // Open the picker when the confirm key is released.
                                if (event.action == KeyEvent.ACTION_UP) menuVisible = true
                                true
                            }
                            else -> false
                        }
                    }
                    .pointerInput(categories.size) {
                        // Horizontal swipe steps through the categories.
                        var dragAmount = 0f
                        // One step per gesture, whatever the distance. A net drag to the left
                        // (negative) moves forward, to the right moves back, and a net of zero
                        // does nothing.
                        detectHorizontalDragGestures(
                            onDragStart = { dragAmount = 0f },
                            onDragEnd = {
                                if (dragAmount < 0f) step(1)
                                else if (dragAmount > 0f) step(-1)
                            },
                        ) { change, amount ->
                            change.consume()
                            // Summed over the whole gesture. Consuming each change keeps parents
                            // from also scrolling.
                            dragAmount += amount
                        }
                    },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier =
                    Modifier.fillMaxHeight()
                        .width(if (isCompact) 28.dp else 34.dp)
                        .pointerInput(Unit) {
                            // A single tap steps back one category.
                            detectTapGestures { step(-1) }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                    modifier = Modifier.size(if (isCompact) 22.dp else 26.dp),
                    tint =
                        if (focused)
                            LivaColors.onFocus(neonOrangeLight)
                        else neonOrange,
                )
            }

            Box(
                modifier =
                    Modifier.weight(1f)
                        .fillMaxHeight()
                        .pointerInput(Unit) {
                            detectTapGestures { menuVisible = true }
                        },
                contentAlignment = Alignment.Center,
            ) {
                // Keyed by category id, so only a real change of selection animates. The slide is
                // a third of the width: at 300 px the new label enters from +100 and the old one
                // leaves to -100 on a forward step, mirrored for a backward one.
                AnimatedContent(
                    targetState = current?.id,
                    transitionSpec = {
                        val slideSign = if (direction >= 0) 1 else -1
                        (slideInHorizontally(tween(180)) { it / 3 * slideSign } +
                            fadeIn(tween(180))) togetherWith
                            (slideOutHorizontally(tween(140)) { -it / 3 * slideSign } +
                                fadeOut(tween(140)))
                    },
                    label = "categoryArrow",
                ) { categoryId ->
                    val entry = categories.firstOrNull { it.id == categoryId }
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AutoShrinkText(
                            entry?.name ?: "",
                            if (isCompact) 11.sp else 13.sp,
                            if (isCompact) 6.sp else 7.sp,
                            LivaColors.onFocusIf(focused, textPrimary),
                            FontWeight.Bold,
                            Modifier.weight(1f, fill = false),
                            TextAlign.Center,
                        )
                        // An empty id is passed when there is no category.
                        CategorySourceBadge(
                            categoryId ?: "",
                            isCompact,
                            Modifier.padding(start = 6.dp),
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "($channelCount)",
                            color = LivaColors.onFocusIf(focused, textSecondary),
                            fontSize = if (isCompact) 9.sp else 11.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                        )
                    }
                }
            }

            Box(
                modifier =
                    Modifier.fillMaxHeight()
                        .width(if (isCompact) 28.dp else 34.dp)
                        .pointerInput(Unit) {
                            detectTapGestures { step(1) }
                        },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(if (isCompact) 22.dp else 26.dp),
                    tint =
                        if (focused)
                            LivaColors.onFocus(neonOrangeLight)
                        else neonOrange,
                )
            }
        }

        if (menuVisible) {

            CategoryPickerPopup(
                categories,
                selectedCategoryId,
                strings,
                isCompact,
                defaultHeight.dp,
                popupAnchor,
                { id ->
                    val from = categories.indexOfFirst { it.id == selectedCategoryId }
                    val to = categories.indexOfFirst { it.id == id }
                    // Index -1 is returned for an id not in the list. Re-picking the current
                    // category, or an unknown current one, counts as forward.
                    direction = if (to >= from) 1 else -1
                    // The menu is hidden before the selection is reported.
                    menuVisible = false
                    onSelectCategory(id)
                    // Focus is returned to the selector once the popup closes.
                    focusRequester.requestFocus()
                },
                {
                    // Dismissing without a choice leaves the selection and direction unchanged and
                    // also returns focus here.
                    menuVisible = false
                    focusRequester.requestFocus()
                },
            )
        }
    }
}
