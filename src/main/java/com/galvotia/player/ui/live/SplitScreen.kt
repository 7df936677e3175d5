package com.galvotia.player.ui.live

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.i18n.AppLanguage

/** Label of the split-screen action. */
fun splitLabel(language: AppLanguage): String = when (language) {
    AppLanguage.FRENCH -> "Écran partagé"
    AppLanguage.TURKISH -> "Bölünmüş ekran"
    AppLanguage.GERMAN -> "Geteilter Bildschirm"
    AppLanguage.SPANISH -> "Pantalla dividida"
    AppLanguage.POLISH -> "Podzielony ekran"
    else -> "Split screen"
}

/** Title and current programme of a pane of the split view. */
@Composable
fun SplitInfoCard(title: String, programs: List<XtreamEpgProgram>, isTv: Boolean, language: AppLanguage, modifier: Modifier = Modifier) {
    val now = System.currentTimeMillis()
    val current = findCurrentProgram(programs, now)
    Surface(modifier.fillMaxWidth().padding(10.dp), shape = RoundedCornerShape(12.dp), color = OverlayPanelVeil) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(title, color = OverlayTextPrimary, fontSize = if (isTv) 16.sp else 13.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (current != null) {
                Text(
                    formatEpgTime(current.startTime) + " \u2013 " + formatEpgTime(current.endTime) + "  " + current.title,
                    color = OverlayTextSecondary, fontSize = if (isTv) 13.sp else 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
