/*
 * Renders one row of a category list inside a lazy list. The constructor captures the entries, the
 * selected id and a pick callback, and invoke draws the entry at the given index. A row counts as
 * selected when its id equals selectedId, which switches its fill, text colour and font weight
 * together. Because onPick takes a non-null String, entry ids are non-null, so a null selectedId
 * leaves every row unselected. Tapping a row reports its id and does not change selection here.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.galvotia.player.ui.theme.LivaColors

internal class PortraitCategoryListItem(
    private val items: List<CategoryEntry>,
    private val selectedId: String?,
    private val onPick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        val selected = row.id == selectedId
        // Clip comes before background and clickable, so both the fill and the press feedback
        // follow the 10dp rounded corners.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (selected) LivaColors.SelectedFill else Color.Transparent)
                .clickable { onPick(row.id) }
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name the space left beside the badge, so a long name is cut to
            // one ellipsized line and the badge keeps its own width at the row's end.
            Text(
                text = row.name,
                modifier = Modifier.weight(1f),
                color = if (selected) LivaColors.AccentLight else LivaColors.TextPrimary,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            CategorySourceBadge(row.id, true)
        }
    }
}
