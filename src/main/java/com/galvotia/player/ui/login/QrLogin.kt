/*
 * Shows a TV dialog with a QR code that leads a phone to a login page, and builds the HTML pages
 * and helpers that login flow relies on. QrLoginDialog calls QrHub.start with the given server and
 * keeps the returned address in state. It then renders that address into a QR bitmap off the UI
 * thread, or shows the no-network text when the start returns null. formPage produces the phone's
 * entry form, and waitPage produces a result page that keeps polling `/status` under its own path
 * until it reads ok or error. The remaining helpers find a LAN IPv4 address, decode form bodies,
 * escape JSON text and turn a Compose colour into `#RRGGBB`.
 */
package com.galvotia.player.ui.login

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.net.Uri
import android.view.KeyEvent

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors

import java.net.Inet4Address
import java.net.NetworkInterface

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Dialog showing a QR code that opens the phone login page served by [QrHub]. */
@Composable
fun QrLoginDialog(
    language: AppLanguage,
    server: QrLoginServer,
    onDismiss: () -> Unit,
) {
    // Null both while QrHub.start has not returned and when it returned null; started is what
    // tells those two cases apart.
    var address by remember { mutableStateOf<String?>(null) }
    var started by remember { mutableStateOf(false) }
    // Stays null until encoding finishes, and stays null for good if qrBitmap fails, in which case
    // the box keeps its spinner.
    var qr by remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on server, so passing a different server instance runs the start again and replaces
    // address.
    LaunchedEffect(server) {
        address = QrHub.start(server)
        // Set after the call whatever it returned, so from here on a null address means no network
        // rather than still loading.
        started = true
    }
    // Reruns on every address change; a null address returns early, so no QR is built and qr keeps
    // its last value.
    LaunchedEffect(address) {
        val a = address ?: return@LaunchedEffect
        // Encodes at 520 pixels on Dispatchers.Default to keep the work off the UI thread; the
        // image is drawn at 230dp, so the bitmap is scaled to fit.
        qr = withContext(Dispatchers.Default) { qrBitmap(a, 520) }
    }

    val closeFocus = remember { FocusRequester() }
    var closeFocused by remember { mutableStateOf(false) }
    // Waits 150 ms before moving focus to the close button; runCatching ignores any exception
    // requestFocus throws, for example when the requester is not yet attached.
    LaunchedEffect(Unit) { delay(150); runCatching { closeFocus.requestFocus() } }

    // With the platform default width off, the dialog takes the size of its Row content instead of
    // a fixed platform width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        HideSystemBarsInDialog()
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(LivaColors.surfaceDeep)
                    .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                    .padding(26.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The white square doubles as a quiet zone around the code: 250dp minus 10dp padding
            // on each side leaves exactly the 230dp the image uses.
            Box(
                modifier =
                    Modifier
                        .size(250.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White)
                        .padding(10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Three outcomes: a ready bitmap shows the image; a finished start with no address
                // shows the no-network text; anything else shows a spinner, which covers still
                // starting, still encoding and a failed encode.
                qr?.let {
                    Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(230.dp))
                } ?: if (started && address == null) {
                    Text(
                        qrText(language, "noNetwork"),
                        color = Color.Black,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                } else {
                    CircularProgressIndicator(color = LivaColors.accent)
                }
            }
            Spacer(Modifier.width(26.dp))
            Column(Modifier.width(330.dp)) {
                Text(qrText(language, "title"), color = LivaColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))

                // The badge number comes from the index, so step1 shows 1; these keys must be
                // known to qrText, which gives empty text for an unknown key.
                listOf("step1", "step2", "step3").forEachIndexed { i, key ->
                    Row(verticalAlignment = Alignment.Top) {
                        Box(
                            modifier =
                                Modifier
                                    .size(22.dp)
                                    .clip(CircleShape)
                                    .background(LivaColors.accent),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text((i + 1).toString(), color = LivaColors.onAccent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.width(10.dp))
                        Text(
                            qrText(language, key),
                            color = LivaColors.textSecondary,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                        )
                    }
                    Spacer(Modifier.height(10.dp))
                }

                // The address line and its spacer appear only once the hub has returned an
                // address.
                address?.let {
                    Text(it, color = LivaColors.accentLight, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(12.dp))
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The waiting indicator also depends on address alone, not on the QR bitmap
                    // being ready.
                    if (address != null) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = LivaColors.accent, strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(qrText(language, "waiting"), color = LivaColors.textPrimary, fontSize = 13.sp)
                    }
                }
                Spacer(Modifier.height(18.dp))

                // onFocusChanged is placed before focusRequester and focusable so it sees this
                // node's focus; closeFocused then drives the fill, border width, border colour and
                // text colour.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(44.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(if (closeFocused) LivaColors.focusedFill else LivaColors.surface)
                            .border(
                                width = if (closeFocused) 2.dp else 1.dp,
                                color = if (closeFocused) LivaColors.accentLight else LivaColors.border,
                                shape = RoundedCornerShape(10.dp),
                            )
                            .onFocusChanged { closeFocused = it.isFocused }
                            .focusRequester(closeFocus)
                            .focusable()
                            .onPreviewKeyEvent { event ->
                                val tap =
                                    event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                                        event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER
                                // Both the down and up events of DPAD_CENTER or ENTER return true
                                // and are consumed, but dismiss runs only on ACTION_UP. One press
                                // therefore closes the dialog once, and the key is not passed on
                                // to clickable, which is left to handle touch.
                                if (tap && event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                                    onDismiss()
                                }
                                tap
                            }.clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        qrText(language, "close"),
                        color = if (closeFocused) LivaColors.accentLight else LivaColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/** Localised text for the QR dialog and the phone pages; empty for an unknown key. */
internal fun qrText(
    language: AppLanguage,
    key: String,
): String {
    val res =
        when (key) {
            "noNetwork" -> R.string.qr_no_network
            "portal" -> R.string.qr_portal
            "server" -> R.string.qr_server
            "another" -> R.string.qr_another
            "received" -> R.string.qr_received
            "connecting" -> R.string.qr_connecting
            "ok" -> R.string.qr_ok
            "m3u" -> R.string.qr_m3u
            "mac" -> R.string.qr_mac
            "fail" -> R.string.qr_fail
            "lost" -> R.string.qr_lost
            "name" -> R.string.qr_name
            "pass" -> R.string.qr_pass
            "send" -> R.string.qr_send
            "sent" -> R.string.qr_sent
            "type" -> R.string.qr_type
            "user" -> R.string.qr_user
            "close" -> R.string.qr_close
            "retry" -> R.string.qr_retry
            "step1" -> R.string.qr_step1
            "step2" -> R.string.qr_step2
            "step3" -> R.string.qr_step3
            "title" -> R.string.qr_title
            "missing" -> R.string.qr_missing
            "waiting" -> R.string.qr_waiting
            else -> return ""
        }
    // The text comes from tr with the language passed in, so each caller decides the language
    // explicitly.
    return tr(language, res)
}

/** Login form served to the phone, optionally prefilled from [prefill]. */
internal fun formPage(
    language: AppLanguage,
    accent: String,
    mac: String?,
    message: String?,
    prefill: QrCredentials? = null,
): String {
    // Without prefill the form opens on xtream. Each section is filled only when prefill's type
    // matches it, so an m3u prefill puts its url in the M3U input and leaves the Xtream server
    // empty. A type outside the three fills no url, marks no option selected and lets the browser
    // show the first option.
    val type = prefill?.type ?: "xtream"
    val xtreamUrl = if (type == "xtream") prefill?.url else null
    val xtreamUser = if (type == "xtream") prefill?.user else null
    val xtreamPass = if (type == "xtream") prefill?.pass else null
    val m3uUrl = if (type == "m3u") prefill?.url else null
    val portalUrl = if (type == "stalker") prefill?.url else null
    // A stalker entry keeps its MAC in the user field; otherwise the given MAC is offered.
    val macValue = if (type == "stalker") prefill?.user else mac
    // The message is escaped before it goes into the paragraph; null adds no paragraph at all.
    val msg = if (message != null) "<p class=\"msg\">${htmlEscape(message)}</p>" else ""

    // The local helpers escape everything they return, and v turns a missing value into an empty
    // attribute rather than the text null.
    fun t(key: String) = htmlEscape(qrText(language, key))

    fun sel(value: String) = if (type == value) " selected" else ""

    fun v(value: String?) = htmlEscape(value ?: "")

    // accent goes into the CSS as given, for example `#1A2B3C` from colorHex. The form has no
    // action, so it posts back to the page's own URL with fields type, name, url, user, pass, m3u,
    // portal and mac. sw() shows only the section matching the selected type and runs once on
    // load, so a prefilled type opens its own section. Inputs hidden with display:none are still
    // submitted with the form.
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
        "<title>LivaStream</title><style>\n" +
        "*{box-sizing:border-box}body{margin:0;font-family:-apple-system,Roboto,Arial,sans-serif;background:#0b0e12;color:#f4f4f5;padding:22px 16px}\n" +
        "h1{font-size:20px;margin:0 0 18px}h1 span{color:$accent}\n" +
        "label{display:block;font-size:13px;color:#9aa1ab;margin:14px 0 6px}\n" +
        "input,select{width:100%;padding:13px 12px;border-radius:10px;border:1px solid #2a3038;background:#151a20;color:#f4f4f5;font-size:16px}\n" +
        "input:focus,select:focus{outline:none;border-color:$accent}\n" +
        "button{width:100%;margin-top:22px;padding:15px;border:0;border-radius:12px;background:$accent;color:#fff;font-size:16px;font-weight:700}\n" +
        ".msg{background:#1c2229;border-left:3px solid $accent;padding:10px 12px;border-radius:8px;font-size:14px}\n" +
        ".hide{display:none}\n" +
        "</style></head><body>\n" +
        "<h1>Liva<span>Stream</span></h1>$msg\n" +
        "<form method=\"post\">\n" +
        "<label>${t("type")}</label>\n" +
        "<select name=\"type\" id=\"type\" onchange=\"sw()\">\n" +
        "<option value=\"xtream\"${sel("xtream")}>Xtream Codes</option><option value=\"m3u\"${sel("m3u")}>M3U</option><option value=\"stalker\"${sel("stalker")}>Stalker (MAC)</option>\n" +
        "</select>\n" +
        "<label>${t("name")}</label><input name=\"name\" autocomplete=\"off\" value=\"${v(prefill?.name)}\">\n" +
        "<div id=\"x\"><label>${t("server")}</label><input name=\"url\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" placeholder=\"http://\" value=\"${v(xtreamUrl)}\">\n" +
        "<label>${t("user")}</label><input name=\"user\" autocapitalize=\"off\" autocorrect=\"off\" value=\"${v(xtreamUser)}\">\n" +
        "<label>${t("pass")}</label><input name=\"pass\" type=\"password\" value=\"${v(xtreamPass)}\"></div>\n" +
        "<div id=\"m\" class=\"hide\"><label>${t("m3u")}</label><input name=\"m3u\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" placeholder=\"https://\" value=\"${v(m3uUrl)}\"></div>\n" +
        "<div id=\"s\" class=\"hide\"><label>${t("portal")}</label><input name=\"portal\" inputmode=\"url\" autocapitalize=\"off\" autocorrect=\"off\" placeholder=\"http://portal/c/\" value=\"${v(portalUrl)}\">\n" +
        "<label>${t("mac")}</label><input name=\"mac\" value=\"${v(macValue)}\" autocapitalize=\"characters\"></div>\n" +
        "<button type=\"submit\">${t("send")}</button>\n" +
        "</form>\n" +
        "<script>function sw(){var v=document.getElementById('type').value;\n" +
        "document.getElementById('x').className=v=='xtream'?'':'hide';\n" +
        "document.getElementById('m').className=v=='m3u'?'':'hide';\n" +
        "document.getElementById('s').className=v=='stalker'?'':'hide';}sw();</script>\n" +
        "</body></html>"
}

/** Page the phone sees after submitting; it polls `/status` until the TV reports a result. */
internal fun waitPage(
    language: AppLanguage,
    accent: String,
): String {
    // t escapes for HTML text, while j escapes for single-quoted JavaScript strings inside the
    // script.
    fun t(key: String) = htmlEscape(qrText(language, key))

    // Text placed inside single-quoted JavaScript strings.
    fun j(key: String) = qrText(language, key).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\u003c")

    // base drops a trailing slash, so `/abc/` polls `/abc/status`; the first poll runs after 700
    // ms. A reply with s ok shows a tick and a link back to base for another entry. A reply with s
    // error shows m through textContent with a retry link to base?retry=1. Any other s polls again
    // after 1 s. Each failed fetch or bad JSON adds to fails, and any good reply resets it. The
    // sixth failure in a row stops polling and shows the lost message.
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n" +
        "<title>GalvoTia</title><style>body{margin:0;font-family:-apple-system,Roboto,Arial,sans-serif;background:#0b0e12;color:#f4f4f5;\n" +
        "display:flex;align-items:center;justify-content:center;min-height:100vh;text-align:center;padding:20px;box-sizing:border-box}\n" +
        ".ic{width:74px;height:74px;border-radius:50%;color:#fff;font-size:40px;line-height:74px;margin:0 auto 18px;background:#1c2229}\n" +
        ".ok{background:$accent}.ko{background:#c0392b}\n" +
        ".sp{border:5px solid #2a3038;border-top-color:$accent;background:none;width:64px;height:64px;animation:r 0.9s linear infinite}\n" +
        "@keyframes r{to{transform:rotate(360deg)}}\n" +
        "p{color:#9aa1ab;font-size:15px;line-height:1.4;margin:6px 0 0}\n" +
        "a{display:block;margin-top:24px;padding:15px;border-radius:12px;background:$accent;color:#fff;font-size:16px;font-weight:700;text-decoration:none}\n" +
        ".hide{display:none}\n" +
        "</style></head><body><div style=\"width:100%;max-width:420px\">\n" +
        "<div id=\"ic\" class=\"ic sp\"></div><h2 id=\"ti\">${t("connecting")}</h2><p id=\"ms\"></p>\n" +
        "<a id=\"bt\" class=\"hide\" href=\"\"></a></div>\n" +
        "<script>\n" +
        "var base=location.pathname.replace(/\\/\$/,''),fails=0,done=false;\n" +
        "var T={ok:'${j("ok")}',fail:'${j("fail")}',retry:'${j("retry")}',another:'${j("another")}',lost:'${j("lost")}'};\n" +
        "function show(cls,title,msg,btn,href){document.getElementById('ic').className='ic '+cls;\n" +
        "document.getElementById('ic').textContent=cls=='ok'?'\\u2713':(cls=='ko'?'\\u2715':'');\n" +
        "document.getElementById('ti').textContent=title;document.getElementById('ms').textContent=msg||'';\n" +
        "var b=document.getElementById('bt');if(btn){b.textContent=btn;b.href=href;b.className='';}else{b.className='hide';}}\n" +
        "function poll(){if(done)return;fetch(base+'/status',{cache:'no-store'}).then(function(r){return r.json();}).then(function(j){fails=0;\n" +
        "if(j.s=='ok'){done=true;show('ok',T.ok,'',T.another,base);}\n" +
        "else if(j.s=='error'){done=true;show('ko',T.fail,j.m,T.retry,base+'?retry=1');}\n" +
        "else setTimeout(poll,1000);}).catch(function(){if(++fails>=6){done=true;show('ko',T.fail,T.lost,T.retry,base);}else setTimeout(poll,1000);});}\n" +
        "setTimeout(poll,700);\n" +
        "</script></body></html>"
}

/** Escapes text for HTML content and double-quoted attributes. */
private fun htmlEscape(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** Renders text into a QR code bitmap; null if encoding fails. */
private fun qrBitmap(
    text: String,
    size: Int,
): Bitmap? =
    runCatching {
        // A margin of one module keeps ZXing's own border thin; the dialog's white padding adds
        // more space around it.
        val hints = mapOf(EncodeHintType.MARGIN to 1)
        // Width and height are read back from the matrix, because ZXing returns at least the
        // requested size and more if the code needs more modules.
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        val w = m.width
        val h = m.height
        val pixels = IntArray(w * h)
        // Row-major fill at index y*w+x: set modules become black and all others white.
        for (y in 0 until h) for (x in 0 until w) pixels[y * w + x] = if (m[x, y]) AndroidColor.BLACK else AndroidColor.WHITE
        // A stride of w copies the whole array in one call; an exception from encoding or
        // allocation ends as null through getOrNull.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, w, 0, 0, w, h) }
    }.getOrNull()

/** Compose colour as `#RRGGBB` for the phone pages. */
internal fun colorHex(color: Color): String =
    "#%06X".format(
        AndroidColor.argb(
            (color.alpha * 255).toInt(),
            (color.red * 255).toInt(),
            (color.green * 255).toInt(),
            (color.blue * 255).toInt(),
        ) and 0xFFFFFF,
    )

/** Escapes text for a JSON string; line breaks become spaces. */
internal fun jsonEscape(s: String): String = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace("\r", " ")

/** LAN IPv4 address (prefer wlan, then eth). Null if offline. */
internal fun localAddress(): String? =
    runCatching {
        NetworkInterface
            .getNetworkInterfaces()
            .toList()
            .filter { it.isUp && !it.isLoopback && !it.isVirtual }
            .sortedBy { ni ->
                val n = ni.name.lowercase()
                when {
                    n.startsWith("wlan") -> 0
                    n.startsWith("eth") -> 1
                    else -> 2
                }
            }.flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && it.isSiteLocalAddress }
            ?.hostAddress
    }.getOrNull()

/** Decodes an application/x-www-form-urlencoded body. */
internal fun parseForm(body: String): Map<String, String> =
    body
        .split('&')
        .mapNotNull {
            // Pieces with no '=' or with an empty name (i <= 0) are dropped. '+' becomes a space
            // before percent-decoding, so an encoded %2B still comes out as '+'. For
            // `user=a+b&pass=x%26y&=z` the result is user→"a b" and pass→"x&y". An empty body
            // gives an empty map, and for a repeated name toMap keeps the last value.
            val i = it.indexOf('=')
            if (i <= 0) null else Uri.decode(it.substring(0, i).replace('+', ' ')) to
                Uri.decode(
                    it.substring(i + 1).replace('+', ' '),
                )
        }.toMap()
