package com.galvotia.player.ui.common

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

// Kotlin form of the composable that PrivateModeKt.java holds in decompiled form.

/** Header button that toggles private mode and shows an accent dot while it is on. */
@Composable
fun PrivateModeButton(language: AppLanguage, startPadding: Dp = 0.dp, endPadding: Dp = 0.dp) {
    val context = LocalContext.current
    // Load the stored private-mode flag once per context.
    remember(context) { PrivateMode.INSTANCE.ensure(context); true }
    val enabled = PrivateMode.INSTANCE.enabled
    if (startPadding > 0.dp) Spacer(Modifier.width(startPadding))
    Box {
        HeaderIconButton(Icons.Filled.VisibilityOff, privateModeToast(language, enabled)) {
            // Flips the stored state, then reads it again so the toast names the new state.
            val mode = PrivateMode.INSTANCE
            mode.set(context, !mode.enabled)
            Toast.makeText(context, privateModeToast(language, mode.enabled), Toast.LENGTH_SHORT).show()
        }
        if (enabled) {
            Box(
                Modifier.align(Alignment.TopEnd).padding(3.dp).size(9.dp).clip(CircleShape)
                    .background(LivaColors.accent)
            )
        }
    }
    if (endPadding > 0.dp) Spacer(Modifier.width(endPadding))
}

private fun privateModeToast(language: AppLanguage, enabled: Boolean): String =
    tr(language, if (enabled) R.string.private_mode_on else R.string.private_mode_off)
