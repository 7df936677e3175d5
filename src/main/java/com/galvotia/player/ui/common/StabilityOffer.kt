/*
 * Shows, at most once per composition, a dialog that offers a lighter setup after StabilityWatch
 * reports unstable sessions. A remembered open flag is worked out once from StabilityWatch and the
 * current Soft and performance settings. Each button sets the flag false and then reports the
 * choice to StabilityWatch. The confirm button first applies the next step: Soft when it is off,
 * Low mode when Soft is already on.
 */
package com.galvotia.player.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.net.StabilityWatch
import com.galvotia.player.data.settings.PerformanceMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

/**
 * The offer after unstable sessions ([StabilityWatch.shouldOfferSoft]): the lighter Soft style, or
 * the Low performance mode once Soft is on. Switching clears the counted events (accepted); Keep
 * as is stops the offer for thirty days (decline). Back closes it for this session only.
 */
@Composable
fun StabilityOffer(language: AppLanguage) {
    val context = LocalContext.current
    // Read on each composition; it picks both the texts and what confirm applies.
    val soft = LivaColors.soft
    // Computed only once, with no key. Example: Soft on with mode LOW gives false, because there
    // is no lighter step left to offer, even if StabilityWatch would offer one.
    var open by remember {
        mutableStateOf(
            StabilityWatch.INSTANCE.shouldOfferSoft(context) &&
                !(soft && SettingsStore.current.performanceMode == PerformanceMode.LOW),
        )
    }
    if (!open) return
    // Dismissing sets open false without calling accepted or decline, so StabilityWatch is not
    // told anything.
    AlertDialog(
        onDismissRequest = { open = false },
        containerColor = LivaColors.surface,
        title = {
            HideSystemBarsInDialog()
            Text(
                tr(language, if (soft) R.string.galvotia_struggled_on_the_last else R.string.soft_offer_title),
                color = LivaColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                tr(language, if (soft) R.string.it_turns_off_the_heaviest_features else R.string.soft_offer_text),
                color = LivaColors.textSecondary, fontSize = 13.sp,
            )
        },
        confirmButton = {
            TextButton(onClick = {
                open = false
                if (soft) SettingsStore.setPerformanceMode(context, PerformanceMode.LOW) else LivaColors.selectSoft(context, true)
                StabilityWatch.INSTANCE.accepted(context)
            }) { Text(tr(language, if (soft) R.string.switch_to_low else R.string.switch_to_soft), color = LivaColors.accent, fontSize = 13.sp) }
        },
        dismissButton = {
            TextButton(onClick = {
                open = false
                StabilityWatch.INSTANCE.decline(context)
            }) { Text(tr(language, R.string.keep_as_is), color = LivaColors.textSecondary, fontSize = 13.sp) }
        },
    )
}
