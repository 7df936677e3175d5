@file:JvmName("ChannelManagerScreenKt")

package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import unnamed.pt0
import unnamed.ra4

@Composable
private fun MoveArrow(icon: ImageVector, onClick: () -> Unit) {
    // The whole 34 dp rounded box takes the tap, not just the 20 dp icon.
    Box(
        modifier = Modifier
            .size(34.dp)
            .background(LivaColors.ChipVeil, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = textPrimary,
        )
    }
}

@Composable
private fun MovingBadge() {
    Box(
        modifier = Modifier
            .size(38.dp)
            .background(neonOrange, RoundedCornerShape(9.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = ra4.b(),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = LivaColors.OnAccent,
        )
    }
}

@Composable
private fun TextPrompt(
    title: String,
    label: String,
    initialValue: String,
    confirmText: String,
    dismissText: String,
    numeric: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Keyed on the prompt inputs, so reusing this slot for a different prompt restarts from its
    // initialValue. A plain remember would keep the earlier text.
    var value by remember(title, label, initialValue) { mutableStateOf(initialValue) }
    // Remembered so the requester attached to the confirm button stays the one the effect focuses
    // across recompositions.
    val dialogFocus = remember { FocusRequester() }
    // Give the dialog a moment to attach before moving focus onto the confirm button.
    LaunchedEffect(Unit) {
        // requestFocus throws when the requester is not yet attached to a node. The 120 ms wait
        // usually covers that, and any failure is swallowed so the dialog still opens with its
        // default focus.
        delay(120)
        try {
            dialogFocus.requestFocus()
        } catch (e: Throwable) {
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surfaceLight,
        title = {
            HideSystemBarsInDialog()
            Text(text = title, color = textPrimary, fontSize = 15.sp, fontWeight = pt0.j)
        },
        text = {
            Column {
                Text(text = label, color = textMuted, fontSize = 11.sp)
                Spacer(modifier = Modifier.height(8.dp))
                // numeric only picks the soft keyboard. Typed or pasted non-digits still reach
                // value, and onConfirm gets the raw string, which may be empty or padded with
                // spaces.
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (numeric) KeyboardType.Number else KeyboardType.Text,
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = surfaceDark,
                        unfocusedContainerColor = surfaceDark,
                        focusedBorderColor = neonOrange,
                        unfocusedBorderColor = borderDark,
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        cursorColor = neonOrange,
                    ),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(value) },
                modifier = Modifier.focusRequester(dialogFocus),
            ) {
                Text(text = confirmText, color = neonOrange, fontSize = 13.sp)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = dismissText, color = textSecondary, fontSize = 13.sp)
            }
        },
    )
}
