/*
 * Shows a modal card that pairs a phone with the TV: the address read from TvLink, a QR image of
 * that address when one can be made, the code from TvLink.pin, and localized instructions. The QR
 * bitmap is built inside remember keyed on the address, so recompositions reuse it and a new
 * bitmap is made only when the address changes. A null address shows no image and a dash in place
 * of the address text. The Close label and a dismiss request from the dialog both call the same
 * onDismiss.
 */
package com.galvotia.player.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

/** The TV side of the phone link: the address and QR code a phone opens, the code requests carry, and what the phone can do. */
@Composable
fun TvLinkDialog(language: AppLanguage, onDismiss: () -> Unit) {
    // Read on each composition; it is the only key of the QR cache below, and it may be null, as
    // the null checks further down allow.
    val address = TvLink.address
    // A null address skips qrBitmap entirely and leaves qr null, which hides the image in the row
    // below.
    val qr = remember(address) { address?.let { TvLink.qrBitmap(it) } }
    Dialog(onDismissRequest = onDismiss) {
        HideSystemBarsInDialog()
        // widthIn comes before fillMaxWidth, so the card fills the window's width but stops at
        // 560dp. The clip and the border use the same 18dp shape, so the fill and the outline
        // share their corners.
        Column(
            Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(LivaColors.surface)
                .border(1.dp, LivaColors.border, RoundedCornerShape(18.dp))
                .padding(20.dp),
        ) {
            Text(tr(language, R.string.link_title), color = LivaColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(tr(language, R.string.link_card_hint), color = LivaColors.textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a QR image its spacer is left out too, so the address column starts at
                // the row's edge.
                if (qr != null) {
                    // The textPrimary background fills the rounded square behind the bitmap and
                    // shows through wherever the bitmap leaves transparent pixels.
                    Image(
                        qr.asImageBitmap(), null,
                        Modifier.size(180.dp).clip(RoundedCornerShape(10.dp)).background(LivaColors.textPrimary),
                    )
                    Spacer(Modifier.width(18.dp))
                }
                Column {
                    Text(tr(language, R.string.link_address), color = LivaColors.textMuted, fontSize = 12.sp)
                    // A dash stands in for the address when there is none.
                    Text(address ?: "—", color = LivaColors.accent, fontSize = 15.sp, fontFamily = FontFamily.Monospace)
                    Spacer(Modifier.height(10.dp))
                    Text(tr(language, R.string.link_code), color = LivaColors.textMuted, fontSize = 12.sp)
                    // The code is shown large and monospaced next to the address, read straight
                    // from TvLink on every composition.
                    Text(TvLink.pin, color = LivaColors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                }
            }
            Spacer(Modifier.height(14.dp))
            Text(tr(language, R.string.link_remote_title), color = LivaColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(tr(language, R.string.link_remote_text), color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Text(tr(language, R.string.link_send_text), color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Text(tr(language, R.string.link_same_wifi), color = LivaColors.textMuted, fontSize = 12.sp)
            Spacer(Modifier.height(14.dp))
            // A clickable label serves as the Close button: clip comes before clickable, so the
            // press feedback stays inside the rounded pill, and the padding comes after it, so the
            // padded area also takes the click.
            Text(
                tr(language, R.string.close),
                Modifier
                    .align(Alignment.End)
                    .clip(RoundedCornerShape(12.dp))
                    .background(LivaColors.accent)
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                color = LivaColors.onAccent,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
