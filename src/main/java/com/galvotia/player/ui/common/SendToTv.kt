/*
 * Builds a Compose dialog that finds TVs on the local network, lets the user pick one or type an
 * address, asks for a four-digit code when one is needed, and sends a JSON payload from the caller
 * to the chosen TV. Discovery runs inside a DisposableEffect keyed on local network access, so a
 * permission change restarts it. Each TV it finds goes into a state list that drives the rows. The
 * row clicks, the code field and the Send button all call the local send() function. It blocks
 * double sends with the sending flag, runs the network call on the IO dispatcher and shows either
 * a toast or an inline error.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Builds the dialog strings by position, so the argument order must match the SendTexts
 * constructor. A fresh instance is made on every call, including every recomposition of the
 * dialog.
 */
private fun sendTexts(language: AppLanguage) = SendTexts(
    tr(language, R.string.send_to_tv),
    tr(language, R.string.looking_for_tvs_on_your_network),
    tr(language, R.string.on_the_tv_quick_menu_remote_the_code_and),
    tr(language, R.string.tv_address_e_g_192_168_1_20_8790),
    tr(language, R.string.s_4_digit_code_shown_on_the_tv),
    tr(language, R.string.send),
    tr(language, R.string.close),
    tr(language, R.string.wrong_code),
    tr(language, R.string.can_t_reach_the_tv_are_you_on_the_same),
    tr(language, R.string.opening_on_the_tv),
)

/** Localized "Send to TV" label. */
fun sendToTvLabel(language: AppLanguage): String = sendTexts(language).title

/**
 * Requested at runtime and checked only from API level 37 on; see localNetworkGranted.
 */
private const val LOCAL_NETWORK_PERMISSION = "android.permission.ACCESS_LOCAL_NETWORK"

/**
 * Shows the send dialog. buildData is called once per send attempt, just before the request
 * starts. onSent runs only after a successful send, after the toast. The dialog never dismisses
 * itself; the caller decides in onDismiss or onSent.
 */
@Composable
fun SendToTvDialog(
    language: AppLanguage,
    buildData: () -> JSONObject,
    onDismiss: () -> Unit,
    onSent: () -> Unit,
) {
    val context = LocalContext.current
    val texts = sendTexts(language)
    val scope = rememberCoroutineScope()
    // Discovered TVs in arrival order, with no duplicate keys. selected starts as the first
    // arrival and only a row click replaces it; it never returns to null.
    val targets = remember { mutableStateListOf<TvTarget>() }
    var selected by remember { mutableStateOf<TvTarget?>(null) }
    // A non-blank manual address overrides the selected TV when sending and removes the highlight
    // from every row.
    var manualAddress by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    // True while a request is in flight. send() returns early while it is set, so quick taps or
    // typing cannot start a second request.
    var sending by remember { mutableStateOf(false) }
    // The launcher callback checks the grant again instead of trusting only the result, so on API
    // levels below 37 a refused request still counts as granted.
    var localAccess by remember { mutableStateOf(localNetworkGranted(context)) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        localAccess = granted || localNetworkGranted(context)
    }
    // Asks once per time the dialog enters composition. runCatching swallows a launch failure, and
    // discovery then runs with whatever access already exists.
    LaunchedEffect(Unit) {
        if (!localAccess) runCatching { permissionLauncher.launch(LOCAL_NETWORK_PERMISSION) }
    }

    // Restart discovery once local network access changes.
    DisposableEffect(localAccess) {
        // A TV is added only if its key is new. The first one found becomes the selection and its
        // saved code goes into the field. The list is not cleared when discovery restarts, so TVs
        // found earlier stay listed.
        val stopSearch = TvLinkClient.discover(context) { tv ->
            if (targets.none { it.key == tv.key }) {
                targets.add(tv)
                if (selected == null) {
                    selected = tv
                    pin = TvLinkClient.savedPin(context, tv)
                }
            }
        }
        // Stops the current search on dispose, and also when localAccess changes, before the new
        // search starts.
        onDispose { stopSearch() }
    }

    val focusRequester = remember { FocusRequester() }

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = LivaColors.textPrimary,
        unfocusedTextColor = LivaColors.textPrimary,
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        cursorColor = LivaColors.accent,
        focusedBorderColor = LivaColors.accent,
        unfocusedBorderColor = LivaColors.border,
        focusedLabelColor = LivaColors.accent,
        unfocusedLabelColor = LivaColors.textSecondary,
    )

    // Picks the target: a typed address is parsed on every call, otherwise the selected TV is
    // used. Example: a selected TV with a stored token and an empty code passes the check; a typed
    // address with a two-digit code returns without doing anything.
    fun send() {
        val target = if (manualAddress.isNotBlank()) TvLinkClient.parseManual(manualAddress) else selected
        // A discovered TV that already holds a token needs no PIN; a manual address always does.
        val needsPin = manualAddress.isNotBlank() || target?.token.isNullOrEmpty()
        // Also returns silently when the target is null, meaning nothing was found yet or
        // parseManual rejected the address.
        if (target == null || (needsPin && pin.length != 4) || sending) return
        sending = true
        status = ""
        // The payload is built on the main thread before the switch to IO.
        val body = buildData()
        scope.launch {
            val result = withContext(Dispatchers.IO) { TvLinkClient.send(target, pin, body) }
            // If the dialog leaves composition first, the remembered scope is cancelled and
            // nothing from here on runs.
            sending = false
            when (result) {
                TvSendResult.OK -> {
                    // A code is saved only when four digits were typed or loaded; a send that uses
                    // only a token saves nothing.
                    if (pin.length == 4) TvLinkClient.savePin(context, target, pin)
                    Toast.makeText(context, texts.sent, Toast.LENGTH_SHORT).show()
                    onSent()
                }
                TvSendResult.BAD_PIN -> status = texts.badPin
                TvSendResult.FAILED -> status = texts.failed
            }
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        HideSystemBarsInDialog()
        Column(
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(LivaColors.surface)
                .border(1.dp, LivaColors.border, RoundedCornerShape(18.dp))
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
        ) {
            Text(texts.title, color = LivaColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(texts.hint, color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // Shown only until the first TV arrives, since the list never shrinks.
            if (targets.isEmpty()) Text(texts.searching, color = LivaColors.textMuted, fontSize = 13.sp)
            targets.forEach { tv ->
                val isSelected = manualAddress.isBlank() && selected?.key == tv.key
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 3.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (isSelected) LivaColors.selectedFill else LivaColors.surfaceDeep)
                        .border(
                            if (isSelected) 2.dp else 1.dp,
                            if (isSelected) LivaColors.accent else LivaColors.border,
                            RoundedCornerShape(12.dp),
                        )
                        .clickable {
                            // Clearing the manual address makes the clicked row the target that
                            // send() will use.
                            manualAddress = ""
                            selected = tv
                            status = ""
                            pin = TvLinkClient.savedPin(context, tv)
                            // Sends at once if a four-digit code is saved or the TV holds a token;
                            // otherwise focus moves to the code field. Example: an empty token
                            // with no full saved code moves focus; a saved code of four digits
                            // sends straight away.
                            if (pin.length != 4 && tv.token.isEmpty()) {
                                runCatching { focusRequester.requestFocus() }
                            } else {
                                send()
                            }
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Filled.Tv,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = LivaColors.accent,
                    )
                    Spacer(Modifier.size(10.dp))
                    Column {
                        Text(
                            tv.name,
                            color = LivaColors.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(tv.key, color = LivaColors.textMuted, fontSize = 11.sp)
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Input is cut to 60 characters; parseManual decides later whether it is usable.
            OutlinedTextField(
                value = manualAddress,
                onValueChange = { manualAddress = it.take(60) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(texts.manual, fontSize = 12.sp) },
                singleLine = true,
                colors = fieldColors,
            )
            Spacer(Modifier.height(8.dp))
            // Keeps digits only, at most four. It sends automatically only on the edit that first
            // reaches four digits and only for a discovered TV. With a typed address, or after a
            // code was already full, the Send button must be used.
            OutlinedTextField(
                value = pin,
                onValueChange = {
                    val hadFullPin = pin.length == 4
                    pin = it.filter(Char::isDigit).take(4)
                    if (!hadFullPin && pin.length == 4 && manualAddress.isBlank() && selected != null) send()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                label = { Text(texts.pin, fontSize = 12.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                colors = fieldColors,
            )
            // Holds the last error. It is cleared when a send starts or a row is clicked.
            if (status.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text(status, color = LivaColors.danger, fontSize = 12.sp)
            }
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
            ) {
                DialogButton(texts.cancel, false, onDismiss)
                // While sending, the primary slot shows an ellipsis with no action. The Send
                // button appears only for a typed address and is highlighted only with four
                // digits, but it stays clickable, and send() checks the code length itself.
                if (sending) {
                    DialogButton("…", true) {}
                } else if (manualAddress.isNotBlank()) {
                    DialogButton(texts.send, pin.length == 4) { send() }
                }
            }
        }
    }
}

/**
 * Clickable styled text. primary gives the accent fill with contrast text; otherwise it uses the
 * deep surface with a plain border.
 */
@Composable
private fun DialogButton(text: String, primary: Boolean, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (primary) LivaColors.accent else LivaColors.surfaceDeep)
            .border(1.dp, if (primary) LivaColors.accent else LivaColors.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        color = if (primary) LivaColors.onAccent else LivaColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * On API levels below 37 returns true without a check. From 37 on, it reports the runtime grant of
 * the local network permission.
 */
private fun localNetworkGranted(context: android.content.Context): Boolean =
    Build.VERSION.SDK_INT < 37 ||
        ContextCompat.checkSelfPermission(context, LOCAL_NETWORK_PERMISSION) ==
        PackageManager.PERMISSION_GRANTED
