package com.galvotia.player.ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import java.io.File

/**
 * Shows the image at [url] (trimmed), decoded by [RemoteImageLoader] for about [targetPx]
 * pixels. A cached bitmap is shown at once; otherwise it is loaded in the background and
 * [placeholder] is shown meanwhile.
 */
@Composable
fun RemoteImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    targetPx: Int = 320,
    contentScale: ContentScale = ContentScale.Fit,
    placeholder: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(Icons.Rounded.LiveTv, null)
        }
    },
) {
    // Trimmed once so the cache lookup, the remember keys and the load all use the same string.
    val key = url.trim()
    // State is recreated when the key or size changes. Seeding it from the cache lets a hit render
    // in the first frame without the placeholder.
    val image = remember(key, targetPx) { mutableStateOf(RemoteImageLoader.cached(key, targetPx)) }
    LaunchedEffect(key, targetPx) {
        // On a cache hit no load is started.
        if (image.value != null) return@LaunchedEffect
        // A key or size change cancels this coroutine. A null result leaves the placeholder shown.
        image.value = RemoteImageLoader.load(key, targetPx)
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        val bmp = image.value
        if (bmp != null) {
            // The conversion is remembered per bitmap, so recomposition does not redo it.
            Image(
                bitmap = remember(bmp) { bmp.asImageBitmap() },
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        } else {
            placeholder()
        }
    }
}

/**
 * Once the files in [dir] take more than [maxBytes], deletes the least recently modified
 * ones until at most [targetBytes] remain. Errors are ignored.
 */
fun trimDiskCache(dir: File, maxBytes: Long, targetBytes: Long) {
    try {
        // A missing or unlistable directory returns at once. Subdirectories are neither counted
        // nor deleted.
        val files = dir.listFiles()?.filter { it.isFile } ?: return
        var total = files.sumOf { it.length() }
        // E.g. with max 100 and target 80, a total of 100 does nothing. A total of 101 deletes the
        // oldest files until at most 80 remain.
        if (total <= maxBytes) return
        for (file in files.sortedBy { it.lastModified() }) {
            if (total <= targetBytes) break
            val len = file.length()
            // The total shrinks only for files actually deleted. A failed delete moves on to the
            // next oldest.
            if (file.delete()) total -= len
        }
    } catch (e: Throwable) {
    }
}
