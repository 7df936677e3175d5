/*
 * Builds the login form for adding a playlist source and turns its fields into a checked account.
 * Four kinds share one form: Xtream credentials are trimmed and checked, an M3U link or a picked
 * .m3u/.m3u8 file is loaded, and a Stalker portal is paired with a validated MAC. Each check runs
 * in a coroutine through launchConnect, which clears connectionError and raises isConnecting
 * first. A passing check reaches finishLogin, which refuses a saved duplicate when validating and
 * otherwise hands name, URL, user and password to onSubmit. Details scanned from a phone arrive
 * through QrHub.incoming, fill the same state and start the same connect path, and the phone is
 * told the outcome through qrServer while qrPending is set.
 */
package com.galvotia.player.ui.login

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Theaters
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.MacInput
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.isPhoneLayout
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Login methods, in tab order; the QR form uses the same type names. */
private val LOGIN_KINDS = listOf("xtream", "m3u", "file", "stalker")

/** MIME types offered by the M3U file picker. */
private val PLAYLIST_MIME_TYPES = arrayOf(
    "audio/x-mpegurl",
    "audio/mpegurl",
    "application/x-mpegurl",
    "application/vnd.apple.mpegurl",
    "application/octet-stream",
    "text/plain",
)

/** Texts of the login screen in [language]. */
internal fun loginStrings(language: AppLanguage) = AppStrings(
    newWay = tr(language, R.string.a_new_way),
    everything = tr(language, R.string.all_your_content_in_one_place),
    description = tr(language, R.string.connect_your_own_iptv_service_and_access),
    addSource = tr(language, R.string.add_a_source),
    chooseMethod = tr(language, R.string.choose_your_connection_method),
    xtream = tr(language, R.string.xtream),
    m3uUrl = tr(language, R.string.m3u_url),
    m3uFile = tr(language, R.string.m3u_file),
    playlistName = tr(language, R.string.playlist_name_2),
    playlistPlaceholder = tr(language, R.string.playlist_2),
    serverUrl = tr(language, R.string.server_url),
    serverPlaceholder = tr(language, R.string.server_url_http),
    username = tr(language, R.string.username_2),
    usernamePlaceholder = tr(language, R.string.username),
    password = tr(language, R.string.password),
    passwordPlaceholder = tr(language, R.string.password),
    paste = tr(language, R.string.paste),
    connect = tr(language, R.string.connect),
    chooseFile = tr(language, R.string.choose_file),
    noFilePicker = tr(language, R.string.no_file_manager_on_this_device_install),
    wrongFileType = tr(language, R.string.only_m3u_or_m3u8_files),
    liveTv = tr(language, R.string.live_tv_2),
    movies = tr(language, R.string.movies_2),
    series = tr(language, R.string.series_2),
    showPassword = tr(language, R.string.show_password),
    hidePassword = tr(language, R.string.hide_password),
    connecting = tr(language, R.string.connecting_please_wait),
    missingFields = tr(language, R.string.please_fill_in_all_fields),
    connectionError = tr(language, R.string.could_not_connect_to_the_server),
)

/**
 * Writes the flag that the Connect button reads for its label and spinner. The connect helpers get
 * the same state object, so they can change it from inside a connect body.
 */
internal fun setConnecting(state: MutableState<Boolean>, connecting: Boolean) {
    state.value = connecting
}

/**
 * A null value hides the red message above the Connect button, and any text shows it. After a
 * connect body ends, launchConnect reads this value to tell a waiting phone why the login failed.
 */
internal fun setConnectionError(state: MutableState<String?>, error: String?) {
    state.value = error
}

/** Text of a login error key (the keys of StalkerSource.checkDetailed and of the checks below). */
fun loginError(language: AppLanguage, key: String): String = tr(
    language,
    when (key) {
        "auth" -> R.string.wrong_username_or_password
        "expired" -> R.string.subscription_expired_or_disabled
        "timeout" -> R.string.the_server_is_taking_too_long_to_answer
        "notfound" -> R.string.server_address_not_found
        "network" -> R.string.network_connection_problem
        "server" -> R.string.unable_to_connect_to_the_server
        "invalid" -> R.string.invalid_server_address
        "mac" -> R.string.invalid_mac_address_e_g_00_1a_79_12_34
        "stalker_mac" -> R.string.mac_address_refused_by_the_portal_not
        "stalker_empty" -> R.string.connected_to_the_portal_but_no_channels
        "m3u_empty" -> R.string.this_m3u_playlist_contains_no_channels
        else -> R.string.could_not_connect_to_the_server
    },
)

/** Error key of a failed request to a server. */
private fun errorKeyOf(error: Throwable): String = when {
    // The order of these cases matters because UnknownHostException, SocketTimeoutException and
    // ConnectException are all IOExceptions. If the broad IOException case came first, a misspelt
    // host would show "network" instead of "notfound".
    error is UnknownHostException -> "notfound"
    error is SocketTimeoutException -> "timeout"
    // HTTP status codes give a finer answer than the exception type. For example, 401 becomes
    // "auth", 403 becomes "expired", 404 and 410 become "notfound", and any other code becomes
    // "server".
    error is M3uSource.HttpStatusException -> when (error.code) {
        401 -> "auth"
        403 -> "expired"
        404, 410 -> "notfound"
        else -> "server"
    }
    // XtreamApi reports a refused login (auth 0 or no user_info) with this text.
    error.message == "Connexion au serveur refusée" -> "auth"
    // This case sits after the message check, so an IOException that carries the refused-login
    // text still maps to "auth" and not to "network".
    error is ConnectException || error is IOException -> "network"
    else -> "server"
}

/**
 * Checks an Xtream account through player_api.php; null when it can be used, otherwise the text
 * to show. The account's own status and expiry decide, as in PlaylistHealth.
 */
internal suspend fun checkXtreamConnection(
    url: String,
    username: String,
    password: String,
    language: AppLanguage,
): String? {
    // loadAccountInfo returns a Result. On failure, the getOrElse block returns from the whole
    // function with the mapped error text, so the status checks below only run on an answer that
    // was parsed.
    val info = XtreamApi(url, username, password).loadAccountInfo()
        .getOrElse { return loginError(language, errorKeyOf(it)) }
    // The status is trimmed and lowercased with the root locale, so " Active " and "ACTIVE" both
    // compare equal to "active", whatever the device language is.
    val status = info.status.trim().lowercase(Locale.ROOT)
    // Seconds and milliseconds are both accepted.
    val expiresAt = info.expirationTimestamp?.takeIf { it > 0 }
        ?.let { if (it < 100_000_000_000L) it * 1000 else it }
    // An account is unusable when its status is "expired", when its expiry lies in the past, or
    // when its status is any other non-empty word, such as "banned". A blank status with no expiry
    // counts as usable. As a worked example, 1_700_000_000 is below 100_000_000_000, so it is read
    // as seconds and becomes 1_700_000_000_000 ms before the comparison.
    val unusable = status == "expired" ||
        (expiresAt != null && expiresAt < System.currentTimeMillis()) ||
        (status.isNotEmpty() && status != "active")
    // Every unusable case gets the same "expired" text, whichever clause matched.
    return if (unusable) loginError(language, "expired") else null
}

/** Loads an M3U source ref once; null when it holds channels, otherwise the text to show. */
internal suspend fun m3uError(url: String, language: AppLanguage): String? = try {
    // A source that loads but yields an empty list is reported as "m3u_empty", not as a connection
    // failure, so the user learns that the address answered.
    if (M3uSource.load(url, true).isEmpty()) loginError(language, "m3u_empty") else null
} catch (e: CancellationException) {
    // Cancellation is rethrown so that a cancelled coroutine stops. Otherwise the Throwable branch
    // below would catch it and show it as a server error.
    throw e
} catch (e: Throwable) {
    // Every other failure, including one that is not an I/O error, goes through errorKeyOf.
    // Anything it does not recognise falls back to the generic "server" text.
    loginError(language, errorKeyOf(e))
}

/**
 * Asks for the storage permission where a picked file may need it, then opens the file picker.
 * A device without a document picker shows [AppStrings.noFilePicker] in [status].
 */
internal fun requestThenOpen(
    context: Context,
    storagePermission: ActivityResultLauncher<String>,
    strings: AppStrings,
    status: MutableState<String?>,
    playlistMimeTypes: Array<String>,
    pickerResult: ActivityResultLauncher<Array<String>>,
) {
    // The READ_EXTERNAL_STORAGE check only runs below API 33. From API 33 on, the picker is opened
    // directly.
    if (Build.VERSION.SDK_INT < 33 &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        // The picker is not opened here. The storagePermission launcher's callback opens it once
        // the user has answered the request, whether or not the permission was granted.
        storagePermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
    } else {
        // With the permission already held, or on API 33 and up, the picker opens at once.
        openPicker(strings, status, playlistMimeTypes, pickerResult)
    }
}

/**
 * Shared by requestThenOpen and by the permission callback, so both routes clear the old message
 * and handle a missing picker in the same way.
 */
private fun openPicker(
    strings: AppStrings,
    status: MutableState<String?>,
    playlistMimeTypes: Array<String>,
    pickerResult: ActivityResultLauncher<Array<String>>,
) {
    // Clearing the status first removes an earlier "wrong file type" or "no picker" line before
    // the new attempt.
    status.value = null
    // launch throws when no activity can handle OpenDocument. runCatching turns any such failure
    // into the noFilePicker message instead of a crash.
    runCatching { pickerResult.launch(playlistMimeTypes) }.onFailure { status.value = strings.noFilePicker }
}

/** Display name of a picked document, or its last path segment. */
private fun displayNameOf(context: Context, uri: Uri): String =
    runCatching {
        // The query can return a null cursor, and use closes the cursor when it is done. Any
        // exception from the provider falls through to the last path segment, or to an empty name
        // when the URI has no path.
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Only the first row is read, and moveToFirst is false for an empty cursor, so an
            // empty result also falls back to the path segment.
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment.orEmpty()

/**
 * The login form: account kind tabs (Xtream, M3U URL, M3U file, Stalker), their fields, the
 * language choice and the QR login from a phone. A checked login ends in [onSubmit] with the
 * playlist name, server URL (or source ref), user and password. With [validate] a playlist
 * already saved is refused. [onBack] closes the form from its back button, [onKill] answers the
 * Back key.
 */
@Composable
fun GalvoTiaLoginScreen(
    language: AppLanguage,
    onLanguageChange: (AppLanguage) -> Unit,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    validate: Boolean = false,
    onSubmit: (String, String, String, String) -> Unit,
    onKill: () -> Unit,
) {
    // LocalContext provides the context used for M3uSource.init, the device MAC, the file picker,
    // the duplicate lookup and the QR hub.
    val context = LocalContext.current
    // The texts are rebuilt only when the language changes. fileSelectorKeys depends on this
    // object, so it is rebuilt then too.
    val strings = remember(language) { loginStrings(language) }
    val compact = isCompactDevice()
    val phone = isPhoneLayout()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current

    // The first kind in LOGIN_KINDS, "xtream", is the tab selected when the form opens.
    var kind by remember { mutableStateOf(LOGIN_KINDS.first()) }
    var name by remember { mutableStateOf("") }
    var serverUrl by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    var link by remember { mutableStateOf("") }
    var portal by remember { mutableStateOf("") }
    // The MAC field starts filled with the device's own MAC, passed through MacInput.clean in the
    // same way as typed input.
    var mac by remember { mutableStateOf(MacInput.clean(StalkerSource.deviceMac(context))) }
    // isConnecting, connectionError, fileStatus and qrPending are held as MutableState objects,
    // not delegated vars, because they are passed to helpers that read and write them.
    val isConnecting = remember { mutableStateOf(false) }
    val connectionError = remember { mutableStateOf<String?>(null) }
    val fileStatus = remember { mutableStateOf<String?>(null) }
    // qrPending is true only while a login that came from a phone is still waiting for its
    // outcome. Each report path clears it first, so the phone is answered once.
    val qrPending = remember { mutableStateOf(false) }
    // qrServer is the server of the phone that sent the last details. report on it answers that
    // phone.
    var qrServer by remember { mutableStateOf<QrLoginServer?>(null) }
    val languageMenu = remember { mutableStateOf(false) }

    val firstTabFocus = remember { FocusRequester() }
    val pasteBringIntoView = remember { BringIntoViewRequester() }
    val passwordBringIntoView = remember { BringIntoViewRequester() }

    // This block runs once when the screen enters composition. M3uSource is initialised before any
    // M3U check can run, and then focus is moved to the first tab.
    LaunchedEffect(Unit) {
        M3uSource.init(context)
        focusFirstTabAfterDelay(firstTabFocus)
    }
    // The Back key always goes to onKill, even while a connection check is running.
    BackHandler { onKill() }

    // A cancelled pick delivers null and leaves the earlier pick and message as they were.
    val pickerResult = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val fileName = displayNameOf(context, uri)
            val lower = fileName.lowercase(Locale.ROOT)
            // The test is on the lowercased display name, so "List.M3U8" passes. A name with no
            // extension, or an empty fallback name, gets the wrong-type message.
            if (lower.endsWith(".m3u") || lower.endsWith(".m3u8")) {
                // The picked file is stored in M3uPick. The file tab reads it for its button
                // label, and connect() reads its uri.
                M3uPick.uri = uri
                M3uPick.name = fileName
                fileStatus.value = null
            } else {
                fileStatus.value = strings.wrongFileType
            }
        }
    }
    // Whatever the answer, the picker opens: SAF itself needs no permission.
    val storagePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        openPicker(strings, fileStatus, PLAYLIST_MIME_TYPES, pickerResult)
    }
    // The key handler receives the same launchers and status as the button's click, so a key press
    // follows the same permission-then-picker route.
    val fileSelectorKeys = remember(strings) {
        FileSelectorKeyHandler(context, storagePermission, strings, fileStatus, PLAYLIST_MIME_TYPES, pickerResult)
    }

    // A checked login: a saved duplicate is refused when validating, a pending phone hears of
    // the success, then the caller takes the account.
    val finishLogin: (String, String, String, String) -> Unit = { label, url, user, pass ->
        val duplicate = if (validate) PlaylistAccounts.duplicateOf(context, url, user) else null
        if (duplicate != null) {
            // On a duplicate, onSubmit is not called and qrPending is left set. If this runs
            // inside a connect body, launchConnect then reports the failure to the phone with this
            // message.
            setConnectionError(
                connectionError,
                tr(language, R.string.playlist_already_exists).replace("{name}", duplicate.label),
            )
        } else {
            // qrPending is cleared before the success report, so the check after the connect body
            // does not report a failure as well.
            if (qrPending.value) {
                qrPending.value = false
                qrServer?.report(true, null)
            }
            onSubmit(label, url, user, pass)
        }
    }

    // Runs one connect body; a phone waiting on the result hears of a failure afterwards.
    fun launchConnect(body: suspend () -> Unit) {
        // The old error is cleared before the check begins, so the after-body report to a phone
        // only carries a message written by this attempt.
        setConnectionError(connectionError, null)
        // The flag is raised before the coroutine starts, so a second connect() that comes before
        // the body runs returns at its first line.
        setConnecting(isConnecting, true)
        scope.launch {
            body()
            // If qrPending is still true here, finishLogin has not reported success. The phone
            // then gets connectionError, or the generic text when the body left no message.
            if (qrPending.value) {
                qrPending.value = false
                qrServer?.report(false, connectionError.value ?: strings.connectionError)
            }
        }
    }

    fun connect() {
        // A connect request made while another check is running is dropped, whether it comes from
        // a click or from the phone.
        if (isConnecting.value) return
        // A blank playlist name falls back to the placeholder text, so every kind submits a
        // non-empty label.
        val cleanName = name.trim().ifBlank { strings.playlistPlaceholder }
        when (kind) {
            "xtream" -> {
                val cleanUrl = serverUrl.trim().trimEnd('/')
                val cleanUsername = username.trim()
                val cleanPassword = password.trim()
                // All three fields must hold text after trimming. A password made only of spaces
                // counts as missing.
                if (cleanUrl.isBlank() || cleanUsername.isBlank() || cleanPassword.isBlank()) {
                    setConnectionError(connectionError, strings.missingFields)
                    return
                }
                launchConnect {
                    connectXtreamCredentials(
                        cleanUrl, cleanUsername, cleanPassword, language, finishLogin, cleanName,
                        isConnecting, connectionError,
                    )
                }
            }
            "m3u" -> {
                // The trimmed link is handed to connectXtreamOrM3u unchanged, together with the
                // context and the states.
                val cleanLink = link.trim()
                if (cleanLink.isBlank()) {
                    setConnectionError(connectionError, strings.missingFields)
                    return
                }
                launchConnect {
                    connectXtreamOrM3u(context, cleanLink, language, finishLogin, cleanName, isConnecting, connectionError)
                }
            }
            "file" -> {
                // The file kind takes its URI from M3uPick, not from a field. If nothing has been
                // picked yet, the missing-fields text is shown.
                val uri = M3uPick.uri
                if (uri == null) {
                    setConnectionError(connectionError, strings.missingFields)
                    return
                }
                launchConnect {
                    importM3uFile(language, finishLogin, cleanName, context, uri, isConnecting, connectionError)
                }
            }
            else -> {
                // This else branch serves "stalker" and any other kind value.
                val cleanPortal = portal.trim()
                // The MAC is tested for blank first and for format second, so an empty field shows
                // the missing-fields text and not the MAC example.
                if (cleanPortal.isBlank() || mac.isBlank()) {
                    setConnectionError(connectionError, strings.missingFields)
                    return
                }
                if (!StalkerSource.isValidMac(mac)) {
                    setConnectionError(connectionError, loginError(language, "mac"))
                    return
                }
                launchConnect {
                    // The MAC is normalised through StalkerSource.normalizeMac before it is used,
                    // while the field keeps the cleaned text the user sees.
                    connectStalker(
                        context, cleanPortal, StalkerSource.normalizeMac(mac), finishLogin, cleanName, language,
                        isConnecting, connectionError,
                    )
                }
            }
        }
    }

    // Details sent from a phone fill the form and connect at once.
    LaunchedEffect(QrHub.incoming) {
        // Setting incoming to null re-runs this effect, keyed on the null value, which returns
        // here, so each set of details is handled once.
        val credentials = QrHub.incoming ?: return@LaunchedEffect
        QrHub.incoming = null
        // Closing QrPick removes the QR dialog while the form fills in.
        QrPick.open = false
        // The server is captured now, so a later report answers the phone that sent these details.
        qrServer = QrHub.server
        name = credentials.name
        // Only "m3u" and "stalker" are told apart. Any other type fills the Xtream fields, and the
        // file kind cannot be reached from a phone.
        when (credentials.type) {
            "m3u" -> {
                kind = "m3u"
                link = credentials.url
            }
            "stalker" -> {
                kind = "stalker"
                portal = credentials.url
                // For a Stalker portal, the user value carries the MAC, which is cleaned in the
                // same way as typed input.
                mac = MacInput.clean(credentials.user)
            }
            else -> {
                kind = "xtream"
                serverUrl = credentials.url
                username = credentials.user
                password = credentials.pass
            }
        }
        // The fields have already been overwritten, but a running check is not disturbed. The
        // phone is told that a connection is already in progress.
        if (isConnecting.value) {
            qrServer?.report(false, strings.connecting)
            return@LaunchedEffect
        }
        // qrPending is raised before connecting, so both the success path in finishLogin and the
        // failure check in launchConnect know a phone is waiting.
        qrPending.value = true
        if (credentials.type == "m3u") {
            val cleanName = credentials.name.trim().ifBlank { strings.playlistPlaceholder }
            // M3U details skip connect() and go to finishQrM3uLogin, with the URL first turned
            // into a source ref by M3uSource.forUrl.
            launchConnect {
                finishQrM3uLogin(
                    credentials.copy(url = M3uSource.forUrl(credentials.url)), language, finishLogin, cleanName,
                    isConnecting, connectionError,
                )
            }
        } else {
            // connect() reads the fields through their state objects, so it sees the values
            // written above in this same run.
            connect()
        }
        // A form refused before connecting (a field missing, a bad MAC) is answered at once.
        if (!isConnecting.value && qrPending.value) {
            // connect() returned before launchConnect, so no body will report. The phone gets the
            // shown error, or the missing-fields text when none was set.
            qrPending.value = false
            qrServer?.report(false, connectionError.value ?: strings.missingFields)
        }
    }
    // The effect is keyed on the server. When a new server replaces the old one, the old handle is
    // disposed and a new one is created.
    qrServer?.let { server ->
        DisposableEffect(server) { QrPendingReleaseHandle(server, qrPending) }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(LivaColors.surfaceHover, LivaColors.background, LivaColors.background)))
            .then(stableInsets())
            .padding(horizontal = if (compact) 12.dp else 36.dp, vertical = if (compact) 10.dp else 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The promo column with the headline and feature chips appears only outside the phone
            // layout. On a phone, the form takes the whole row.
            if (!phone) {
                Column(Modifier.weight(1f).padding(end = 32.dp)) {
                    Text(strings.newWay, color = LivaColors.accentLight, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        strings.everything,
                        color = LivaColors.textPrimary,
                        fontSize = if (compact) 24.sp else 34.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = if (compact) 28.sp else 40.sp,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(strings.description, color = LivaColors.textSecondary, fontSize = 14.sp, lineHeight = 20.sp)
                    Spacer(Modifier.height(20.dp))
                    Row {
                        FeatureChip(Icons.Filled.LiveTv, strings.liveTv)
                        Spacer(Modifier.width(8.dp))
                        FeatureChip(Icons.Filled.Movie, strings.movies)
                        Spacer(Modifier.width(8.dp))
                        FeatureChip(Icons.Filled.Theaters, strings.series)
                    }
                }
            }
            // The form is capped at 620 dp wide. Its content scrolls, so every field stays
            // reachable on a short screen or when the keyboard is open.
            Column(
                modifier = Modifier
                    .weight(if (phone) 1f else 1.15f)
                    .widthIn(max = 620.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(LivaColors.scrim)
                    .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = if (compact) 14.dp else 24.dp, vertical = if (compact) 12.dp else 20.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The back button appears only when a caller supplies onBack. The Back key is
                    // handled by BackHandler above either way.
                    if (onBack != null) {
                        LoginButton(icon = Icons.Filled.ArrowBack, text = null, onClick = onBack)
                        Spacer(Modifier.width(10.dp))
                    }
                    Column(Modifier.weight(1f)) {
                        Text(strings.addSource, color = LivaColors.textPrimary, fontSize = if (compact) 17.sp else 21.sp, fontWeight = FontWeight.Bold)
                        Text(strings.chooseMethod, color = LivaColors.textSecondary, fontSize = 13.sp)
                    }
                    LanguageButton(language, languageMenu, onLanguageChange)
                }
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    LOGIN_KINDS.forEachIndexed { index, option ->
                        val label = when (option) {
                            "xtream" -> strings.xtream
                            "m3u" -> strings.m3uUrl
                            "file" -> strings.m3uFile
                            else -> tr(language, R.string.stalker_portal)
                        }
                        LoginTab(
                            text = label,
                            selected = kind == option,
                            modifier = if (index == 0) Modifier.focusRequester(firstTabFocus) else Modifier,
                        ) {
                            kind = option
                            // Switching kind clears the error, so a message about one kind does
                            // not stay under another kind's fields.
                            setConnectionError(connectionError, null)
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))
                // The playlist name field is shared by all four kinds, and connect() falls back to
                // the placeholder when it is blank.
                LoginField(strings.playlistName, name, strings.playlistPlaceholder, compact) { name = it }
                when (kind) {
                    "xtream" -> {
                        LoginField(strings.serverUrl, serverUrl, strings.serverPlaceholder, compact, KeyboardType.Uri) { serverUrl = it }
                        LoginField(strings.username, username, strings.usernamePlaceholder, compact) { username = it }
                        LoginField(
                            label = strings.password,
                            value = password,
                            placeholder = strings.passwordPlaceholder,
                            compact = compact,
                            keyboardType = KeyboardType.Password,
                            transformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                            bringIntoView = passwordBringIntoView,
                            onFocused = { PasswordFieldBringIntoView(passwordBringIntoView)() },
                            trailing = {
                                LoginButton(
                                    icon = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    text = null,
                                    description = if (showPassword) strings.hidePassword else strings.showPassword,
                                ) { showPassword = !showPassword }
                            },
                        ) { password = it }
                    }
                    "m3u" -> LoginField(
                        label = strings.m3uUrl,
                        value = link,
                        placeholder = "https://",
                        compact = compact,
                        keyboardType = KeyboardType.Uri,
                        bringIntoView = pasteBringIntoView,
                        onFocused = { PasteFieldBringIntoView(pasteBringIntoView)() },
                        trailing = {
                            LoginButton(icon = Icons.Filled.ContentPaste, text = strings.paste) {
                                // A missing or blank clipboard leaves the link as it was.
                                // Otherwise the trimmed text replaces the whole field.
                                clipboard.getText()?.text?.trim()?.takeIf { it.isNotEmpty() }?.let { link = it }
                            }
                        },
                    ) { link = it }
                    "file" -> {
                        Spacer(Modifier.height(6.dp))
                        LoginButton(
                            icon = Icons.Filled.FolderOpen,
                            text = M3uPick.name ?: strings.chooseFile,
                            modifier = Modifier.fillMaxWidth().onKeyEvent(fileSelectorKeys),
                        ) {
                            requestThenOpen(context, storagePermission, strings, fileStatus, PLAYLIST_MIME_TYPES, pickerResult)
                        }
                        // fileStatus shows picker problems, such as a wrong file type or no
                        // picker, apart from connectionError.
                        fileStatus.value?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(it, color = LivaColors.danger, fontSize = 13.sp)
                        }
                    }
                    else -> {
                        LoginField(tr(language, R.string.portal_url_http), portal, "http://", compact, KeyboardType.Uri) { portal = it }
                        LoginField(
                            label = tr(language, R.string.mac_address),
                            value = mac,
                            placeholder = "00:1A:79:",
                            compact = compact,
                            transformation = MacInput.transformation,
                        ) { mac = MacInput.clean(it) }
                    }
                }
                Spacer(Modifier.height(12.dp))
                connectionError.value?.let {
                    Text(it, color = LivaColors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(10.dp))
                }
                // While a check runs, the button shows the connecting text and a spinner, and
                // connect() ignores clicks.
                LoginButton(
                    icon = null,
                    text = if (isConnecting.value) strings.connecting else strings.connect,
                    accent = true,
                    busy = isConnecting.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { connect() }
                Spacer(Modifier.height(10.dp))
                LoginButton(
                    icon = Icons.Filled.QrCode2,
                    text = tr(language, R.string.sign_in_with_phone_qr),
                    modifier = Modifier.fillMaxWidth().onKeyEvent(QrConnectButtonKeyHandler),
                ) { QrPick.open = true }
            }
        }
    }

    if (QrPick.open) {
        // The hub is acquired once while the dialog stays open, using the MAC as it was when the
        // dialog opened. Edits made afterwards do not reach this server.
        val server = remember { QrHub.acquire(context, language, StalkerSource.normalizeMac(mac)) }
        // The result of QrHubReleaseHandle runs when the dialog leaves composition, for example
        // after incoming details close it.
        DisposableEffect(server) { QrHubReleaseHandle() }
        QrLoginDialog(language, server) { QrPick.open = false }
    }
}

/** The language choice: flag and code, opening the list of languages. */
@Composable
private fun LanguageButton(
    language: AppLanguage,
    menuOpen: MutableState<Boolean>,
    onLanguageChange: (AppLanguage) -> Unit,
) {
    Box {
        // The button shows the current language's flag and code. The menu's open state belongs to
        // the caller, so it survives a recomposition.
        LoginButton(icon = null, text = "${language.flag}  ${language.code}") { menuOpen.value = true }
        DropdownMenu(
            expanded = menuOpen.value,
            onDismissRequest = { menuOpen.value = false },
            modifier = Modifier.background(LivaColors.surfaceDeep),
        ) {
            for (option in AppLanguage.entries) {
                // The current language is drawn bold in the accent colour. Choosing an entry
                // closes the menu before onLanguageChange runs.
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = option.flag, fontSize = 18.sp)
                            Spacer(Modifier.width(10.dp))
                            Text(
                                text = option.nativeName,
                                color = if (option == language) LivaColors.accent else LivaColors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = if (option == language) FontWeight.Bold else FontWeight.Normal,
                            )
                        }
                    },
                    onClick = {
                        menuOpen.value = false
                        onLanguageChange(option)
                    },
                )
            }
        }
    }
}

@Composable
private fun FeatureChip(icon: ImageVector, text: String) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(LivaColors.surface)
            .border(1.dp, LivaColors.border, CircleShape)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = LivaColors.accent, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = LivaColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** One account kind tab; focus and selection are drawn apart. */
@Composable
private fun LoginTab(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Focus is tracked separately from selection, so the colours can show where a remote's focus
    // sits even on a tab that is not selected.
    var focused by remember { mutableStateOf(false) }
    Text(
        text = text,
        color = when {
            focused -> LivaColors.onAccent
            selected -> LivaColors.accentLight
            else -> LivaColors.textSecondary
        },
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = modifier
            .clip(CircleShape)
            .background(
                when {
                    focused -> LivaColors.accent
                    selected -> LivaColors.selectedFill
                    else -> LivaColors.surface
                },
            )
            .border(1.dp, if (selected || focused) LivaColors.accent else LivaColors.border, CircleShape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    )
}

/** A focusable button with an optional icon; [accent] fills it, [busy] shows a spinner. */
@Composable
private fun LoginButton(
    icon: ImageVector?,
    text: String?,
    modifier: Modifier = Modifier,
    description: String? = text,
    accent: Boolean = false,
    busy: Boolean = false,
    onClick: () -> Unit,
) {
    // Focus is tracked per button, so a D-pad user can see which button will take the click.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    val content = when {
        // Focused and accent buttons both use the onAccent content colour. A focused button's fill
        // and thicker border take precedence over the accent fill.
        focused || accent -> LivaColors.onAccent
        else -> LivaColors.textPrimary
    }
    Row(
        modifier = modifier
            .heightIn(min = 44.dp)
            .clip(shape)
            .background(
                when {
                    focused -> LivaColors.accentLight
                    accent -> LivaColors.accent
                    else -> LivaColors.surface
                },
            )
            .border(if (focused) 2.dp else 1.dp, if (focused) LivaColors.accentLight else LivaColors.border, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // While busy, the spinner replaces the icon, so a busy button never shows both.
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = content, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        } else if (icon != null) {
            // The description defaults to the text, so an icon-only button without an explicit
            // description, like the back arrow, gets no content description.
            Icon(icon, contentDescription = description, tint = content, modifier = Modifier.size(20.dp))
            if (text != null) Spacer(Modifier.width(8.dp))
        }
        if (text != null) {
            Text(text, color = content, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A labelled single-line field; [onFocused] runs each time it takes focus. */
@Composable
private fun LoginField(
    label: String,
    value: String,
    placeholder: String,
    compact: Boolean,
    keyboardType: KeyboardType = KeyboardType.Text,
    transformation: VisualTransformation = VisualTransformation.None,
    bringIntoView: BringIntoViewRequester? = null,
    onFocused: (suspend () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onValueChange: (String) -> Unit,
) {
    // This focus flag drives both the onFocused callback and the shared LoginTyping flag.
    var focused by remember { mutableStateOf(false) }
    if (onFocused != null) {
        // The effect restarts on each focus change and runs onFocused only when focus is gained.
        // Losing focus cancels a call that is still running.
        LaunchedEffect(focused) { if (focused) onFocused() }
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .then(if (bringIntoView != null) Modifier.bringIntoViewRequester(bringIntoView) else Modifier)
                .onFocusChanged {
                    focused = it.isFocused
                    // Every field writes its own focus into LoginTyping.active, so the most recent
                    // focus change reported by any field decides the value.
                    LoginTyping.active = it.isFocused
                },
            textStyle = TextStyle(fontSize = if (compact) 13.sp else 15.sp),
            label = { Text(label, fontSize = if (compact) 11.sp else 13.sp) },
            placeholder = { Text(placeholder, color = LivaColors.textMuted) },
            visualTransformation = transformation,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = LivaColors.surfaceDeep,
                unfocusedContainerColor = LivaColors.surfaceDeep,
                focusedBorderColor = LivaColors.accent,
                unfocusedBorderColor = LivaColors.border,
                focusedTextColor = LivaColors.textPrimary,
                unfocusedTextColor = LivaColors.textPrimary,
                focusedLabelColor = LivaColors.accentLight,
                unfocusedLabelColor = LivaColors.textMuted,
                cursorColor = LivaColors.accent,
            ),
        )
        // The trailing slot holds extras such as the paste or show-password button, placed to the
        // right of the field after an 8 dp gap.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}
