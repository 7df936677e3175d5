/*
 * Plays a YouTube trailer full-screen inside a WebView. It loads a generated HTML page that wraps
 * the embed URL in an iframe, with a close button at the top left and a button at the top right
 * that hands the video to an external viewer. youtubeEmbedUrl turns a watch link, short link,
 * embed link or bare id into the "/embed/" form that this screen expects, and openYouTubeApp later
 * pulls the id back out of that form. Each WebView the factory creates is recorded so the dispose
 * effect can blank and destroy it when the screen leaves composition.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay

@Composable
fun TrailerPlayerScreen(url: String, onClose: () -> Unit) {
    // A back press takes the same path as the close button.
    BackHandler { onClose() }

    // This is a plain list kept across recompositions and not Compose state, so adding to it never
    // triggers recomposition. The factory fills it, and onDispose empties it.
    val webViewsToDestroy = remember { mutableListOf<WebView>() }
    val closeButtonFocusRequester = remember { FocusRequester() }

    // Request focus on the close button several times after short delays.
    LaunchedEffect(Unit) {
        // The delays add up, so the attempts land about 150 ms, 1,050 ms and 3,050 ms after first
        // composition. Any exception from an attempt is swallowed, and the next one still runs.
        listOf(150L, 900L, 2_000L).forEach { delayMs ->
            delay(delayMs)
            runCatching { closeButtonFocusRequester.requestFocus() }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // Each recorded WebView is first pointed at a blank page and then destroyed. Clearing
            // the list afterwards drops the references to views that are no longer usable.
            webViewsToDestroy.forEach { webView ->
                webView.loadUrl("about:blank")
                webView.destroy()
            }
            webViewsToDestroy.clear()
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // This lets the iframe start playback without a tap, to match the autoplay=1
                    // parameter that youtubeEmbedUrl adds.
                    settings.mediaPlaybackRequiresUserGesture = false
                    setBackgroundColor(android.graphics.Color.BLACK)
                    webChromeClient = WebChromeClient()
                    webViewClient = WebViewClient()
                    val packageName = context.packageName.lowercase()
                    val embedOrigin = "https://$packageName"
                    loadDataWithBaseURL(
                        "$embedOrigin/",
                        trailerPage(url, embedOrigin),
                        "text/html",
                        "utf-8",
                        null,
                    )
                    webViewsToDestroy.add(this)
                }
            },
            modifier = Modifier.fillMaxSize(),
        )

        // TV devices get a fixed 43 dp button and a null icon size, leaving the default. Other
        // devices use the shared touch sizes.
        val isTv = com.galvotia.player.ui.common.isTvDevice(LocalContext.current)

        val exitButtonSize = if (isTv) 43.dp else com.galvotia.player.ui.common.fullscreenTouchButtonSize()
        val exitIconSize = if (isTv) null else com.galvotia.player.ui.common.fullscreenTouchIconSize()
        Box(modifier = Modifier.align(Alignment.TopStart).padding(14.dp).size(exitButtonSize)) {
            com.galvotia.player.ui.common.OverlayControlButton(
                icon = Icons.Rounded.Close,
                contentDescription = null,
                onClick = onClose,
                focusRequester = closeButtonFocusRequester,
                buttonSize = exitButtonSize,
                iconSize = exitIconSize,
            )
        }
        // The context is read here during composition because the click lambda runs outside
        // composition, where LocalContext cannot be read.
        val context = LocalContext.current
        Box(modifier = Modifier.align(Alignment.TopEnd).padding(14.dp).size(exitButtonSize)) {
            com.galvotia.player.ui.common.OverlayControlButton(
                icon = openInNewIcon(),
                onClick = { openYouTubeApp(context, url) },
                contentDescription = "YouTube",
                buttonSize = exitButtonSize,
                iconSize = exitIconSize,
            )
        }
    }
}

/**
 * Holds the icon for the life of the process. It is built on the first call to openInNewIcon and
 * reused after that.
 */
private var openInNewIconCache: ImageVector? = null

private fun openInNewIcon(): ImageVector {
    openInNewIconCache?.let { return it }
    val built = ImageVector.Builder(
        name = "Filled.OpenInNew",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // There are two closed subpaths: a square outline with a gap at its upper right, then an
        // arrow pointing up and to the right. Both are filled black.
        val pathBuilder = PathBuilder()
        pathBuilder.moveTo(19f, 19f)
        pathBuilder.horizontalLineTo(5f)
        pathBuilder.verticalLineTo(5f)
        pathBuilder.horizontalLineToRelative(7f)
        pathBuilder.verticalLineTo(3f)
        pathBuilder.horizontalLineTo(5f)
        pathBuilder.curveToRelative(-1.11f, 0f, -2f, 0.9f, -2f, 2f)
        pathBuilder.verticalLineToRelative(14f)
        pathBuilder.curveToRelative(0f, 1.1f, 0.89f, 2f, 2f, 2f)
        pathBuilder.horizontalLineToRelative(14f)
        pathBuilder.curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
        pathBuilder.verticalLineToRelative(-7f)
        pathBuilder.horizontalLineToRelative(-2f)
        pathBuilder.verticalLineToRelative(7f)
        pathBuilder.close()
        pathBuilder.moveTo(14f, 3f)
        pathBuilder.verticalLineToRelative(2f)
        pathBuilder.horizontalLineToRelative(3.59f)
        pathBuilder.lineToRelative(-9.83f, 9.83f)
        pathBuilder.lineToRelative(1.41f, 1.41f)
        pathBuilder.lineTo(19f, 6.41f)
        pathBuilder.verticalLineTo(10f)
        pathBuilder.horizontalLineToRelative(2f)
        pathBuilder.verticalLineTo(3f)
        pathBuilder.horizontalLineToRelative(-7f)
        pathBuilder.close()
        addPath(
            pathData = pathBuilder.nodes,
            fill = SolidColor(Color.Black),
        )
    }.build()
    openInNewIconCache = built
    return built
}

private fun openYouTubeApp(context: Context, url: String) {
    val videoId = url
        .substringAfter("/embed/")
        .substringBefore("?")
    // If no activity can handle the intent, or starting it throws, the failure is swallowed and
    // the trailer stays open.
    runCatching {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.youtube.com/watch?v=$videoId"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

private fun trailerPage(url: String, embedOrigin: String): String {
    // Output from youtubeEmbedUrl always already holds "?", so in that case the extra parameters
    // are joined with "&".
    val separator = if (url.contains("?")) "&" else "?"
    val encodedOrigin = Uri.encode(embedOrigin)
    val encodedReferrer = Uri.encode(embedOrigin)
    return """
        <!DOCTYPE html>
        <html>
        <head>
        <meta charset="utf-8">
        <meta name="viewport" content="width=device-width, initial-scale=1">
        <meta name="referrer" content="strict-origin-when-cross-origin">
        <style>
        html, body { margin: 0; padding: 0; height: 100%; background: #000; overflow: hidden; }
        iframe { position: fixed; top: 0; left: 0; width: 100%; height: 100%; border: 0; }
        </style>
        </head>
        <body>
        <iframe src="${url}${separator}enablejsapi=1&origin=$encodedOrigin&widget_referrer=$encodedReferrer"
            allow="autoplay; encrypted-media; picture-in-picture; fullscreen"
            allowfullscreen
            referrerpolicy="strict-origin-when-cross-origin"></iframe>
        </body>
        </html>
    """.trimIndent()
}

/**
 * Accepts a watch link ("…watch?v=abc&t=10" gives abc), a short link ("youtu.be/abc?t=5" gives
 * abc), an embed link, or a bare id. It returns null for blank input, for any other text
 * containing "/" or "?", and for an empty extracted id.
 */
fun youtubeEmbedUrl(raw: String): String? {
    val value = raw.trim()
    if (value.isBlank()) return null
    val id = when {
        // The branches are checked in order, so a value matching several patterns uses the first
        // one that matches.
        value.contains("watch?v=") -> value.substringAfter("watch?v=").substringBefore("&")
        value.contains("youtu.be/") -> value.substringAfter("youtu.be/").substringBefore("?")
        value.contains("/embed/") -> value.substringAfter("/embed/").substringBefore("?")
        "/" in value || "?" in value -> return null
        else -> value
    }.trim()
    if (id.isBlank()) return null
    // The autoplay and playsinline parameters added here are why trailerPage appends its own
    // parameters with "&".
    return "https://www.youtube.com/embed/$id?autoplay=1&playsinline=1&rel=0"
}
