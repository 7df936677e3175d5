/*
 * Shows the settings about area: the app name and version, an optional update card, the active
 * account's status read from the Xtream panel, a button that sends a report to support, and the
 * legal documents with the date they were accepted. AboutSection keeps three pieces of state: the
 * account result, a sending flag that gates the report button, and the legal document whose dialog
 * is open. AccountLines renders a loaded account, and dateOf turns epoch seconds into a medium
 * date.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.LegalConsent
import com.galvotia.player.ui.common.LegalDocument
import com.galvotia.player.ui.common.LegalDocumentDialog
import com.galvotia.player.ui.common.RemoteRelay
import com.galvotia.player.ui.theme.LivaColors
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Version and update card, the active account's status, and the report to support. */
@Composable
fun AboutSection(language: AppLanguage, serverUrl: String, username: String, password: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null while loading; Result.failure when the panel gives no account information.
    var account by remember(serverUrl, username) { mutableStateOf<Result<RealAccountInfo>?>(null) }
    var sending by remember { mutableStateOf(false) }
    var document by remember { mutableStateOf<LegalDocument?>(null) }
    LaunchedEffect(serverUrl, username, password) {
        // Result.map converts only a success into RealAccountInfo; a failure passes through
        // unchanged and shows the error line.
        account = XtreamApi(serverUrl, username, password).loadAccountInfo().map {
            RealAccountInfo(
                it.username, it.status, it.expirationTimestamp, it.createdTimestamp, it.activeConnections,
                it.maxConnections, it.isTrial, it.allowedOutputFormats,
            )
        }
    }
    Column(Modifier.fillMaxWidth()) {
        SettingGroup(tr(language, R.string.about))
        InfoCard {
            Text(context.applicationInfo.loadLabel(context.packageManager).toString(), color = LivaColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(tr(language, R.string.iptv_player_for_tv_tablet_and_mobile), color = LivaColors.textSecondary, fontSize = 13.sp)
            InfoLine(tr(language, R.string.version), versionName(context))
            Spacer(Modifier.height(6.dp))
            Text(tr(language, R.string.galvotia_is_a_player_it_hosts_provides), color = LivaColors.textMuted, fontSize = 12.sp)
            Text(tr(language, R.string.your_credentials_favourites_and_history), color = LivaColors.textMuted, fontSize = 12.sp)
        }
        // The update card is drawn only when something has set UpdateCheckSlot.card.
        UpdateCheckSlot.card?.invoke(language)

        SettingGroup(tr(language, R.string.account_status))
        InfoCard {
            // The state is copied to a local value so the when branches can smart-cast it.
            val info = account
            when {
                info == null -> Text(tr(language, R.string.loading_information), color = LivaColors.textMuted, fontSize = 13.sp)
                info.isFailure -> Text(tr(language, R.string.unable_to_retrieve_account_information), color = LivaColors.danger, fontSize = 13.sp)
                else -> AccountLines(language, info.getOrThrow())
            }
        }

        SettingGroup(tr(language, R.string.technical_information))
        SettingPicker(
            tr(language, R.string.cloud_report_to_support),
            tr(language, R.string.cloud_report_to_support_hint),
            if (sending) tr(language, R.string.sending) else "",
        ) {
            // While a report is being sent, further taps are ignored, so only one report is in
            // flight at a time.
            if (!sending) {
                sending = true
                scope.launch {
                    // The report is sent on the IO dispatcher; the code after it runs back on the
                    // composition scope, where the state can be written.
                    val ok = withContext(Dispatchers.IO) { sendReportOk(context) }
                    // The flag is cleared before the toast whatever the outcome, so a failed
                    // report can be retried.
                    sending = false
                    // The success text includes the identifier returned by RemoteRelay.myMac.
                    val text = if (ok) tr(language, R.string.cloud_report_sent, RemoteRelay.myMac(context))
                    else tr(language, R.string.cloud_report_failed)
                    Toast.makeText(context.applicationContext, text, Toast.LENGTH_LONG).show()
                }
            }
        }

        // The documents accepted at the first start, and when.
        SettingGroup(tr(language, R.string.legal_section_title))
        SettingPicker(tr(language, R.string.legal_terms_title), "", "") { document = LegalDocument.TERMS }
        SettingPicker(tr(language, R.string.legal_privacy_title), "", "") { document = LegalDocument.PRIVACY }
        // acceptedAt is in milliseconds while dateOf takes seconds, hence the division;
        // 1700000000000 ms becomes 1700000000 s. A value of 0 or less means no acceptance is
        // recorded, and no card is shown.
        LegalConsent.INSTANCE.acceptedAt(context).takeIf { it > 0 }?.let {
            InfoCard { InfoLine(tr(language, R.string.legal_accepted_on), dateOf(it / 1000)) }
        }
    }
    // The dialog sits outside the column and closes by clearing the document.
    document?.let { LegalDocumentDialog(language, it) { document = null } }
}

@Composable
private fun AccountLines(language: AppLanguage, info: RealAccountInfo) {
    // Panel timestamps are in seconds, so the current time is converted to seconds before
    // comparing.
    val now = System.currentTimeMillis() / 1000
    // An expiry in the past counts as expired whatever status the panel reports.
    val expired = info.expirationTimestamp?.let { it in 1 until now } == true
    // The status is compared to "active" ignoring case.
    val active = info.status.equals("active", true) && !expired
    InfoLine(tr(language, R.string.active_account), info.username)
    InfoLine(
        tr(language, R.string.account_status),
        when {
            expired -> tr(language, R.string.expired)
            active -> tr(language, R.string.active_2)
            else -> info.status
        },
        if (active) LivaColors.success else LivaColors.danger,
    )
    InfoLine(tr(language, R.string.account_type), if (info.isTrial) tr(language, R.string.trial) else tr(language, R.string.standard))
    InfoLine(
        tr(language, R.string.expiration_date),
        info.expirationTimestamp?.takeIf { it > 0 }?.let { dateOf(it) } ?: tr(language, R.string.unlimited),
    )
    // The creation line is left out when there is no positive timestamp.
    info.createdTimestamp?.takeIf { it > 0 }?.let { InfoLine(tr(language, R.string.creation_date), dateOf(it)) }
    // The connections are shown as used over allowed, for example "1 / 2".
    InfoLine(tr(language, R.string.active_connections), "${info.activeConnections} / ${info.maxConnections}")
    if (info.allowedOutputFormats.isNotEmpty()) {
        InfoLine(tr(language, R.string.allowed_formats), info.allowedOutputFormats.joinToString(", "))
    }
}

/**
 * Takes epoch seconds and formats them as a date in the device locale.
 */
private fun dateOf(seconds: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(seconds * 1000))

/**
 * An empty string is returned when the package info cannot be read or has no versionName.
 */
private fun versionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

@Composable
private fun InfoCard(content: @Composable () -> Unit) {
    val shape = RoundedCornerShape(11.dp)
    Column(
        Modifier
            .fillMaxWidth()
            .background(ctlSurface, shape)
            .border(1.dp, ctlBorder, shape)
            .padding(13.dp),
    ) { content() }
    // The spacer sits outside the card, so consecutive cards are spaced apart.
    Spacer(Modifier.height(6.dp))
}

@Composable
private fun InfoLine(label: String, value: String, valueColor: androidx.compose.ui.graphics.Color = ctlTextPrimary) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // The label takes the spare width, which pushes each value to the end of its line.
        Text(label, Modifier.weight(1f), color = ctlTextSecondary, fontSize = 13.sp)
        Text(value, color = valueColor, fontSize = 13.sp, fontWeight = FontWeight.Medium)
    }
}
