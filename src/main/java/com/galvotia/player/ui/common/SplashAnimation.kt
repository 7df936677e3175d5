/*
 * Plays a five-second launch screen in which one linear Animatable runs from 0 to 1 and every
 * visual phase is derived from that single value. Each phase maps a window of the timeline to 0..1
 * with seg and then shapes it with one of the easing curves. A full-screen Canvas draws the glow,
 * streaks, rings, embers and flash around a point near the mark. A centred Column on top shows the
 * mark image, the wordmark with its wipe and light sweep, and a filling line. A launch sound may
 * play alongside, and onFinished runs once the timeline completes.
 */
package com.galvotia.player.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.galvotia.player.R
import com.galvotia.player.data.settings.SettingsStore
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random

/**
 * Counts and timings shared by the composable; SPLASH_START is a fraction of the sound clip's
 * length, not of the visual timeline.
 */
private const val EMBERS = 34
private const val SPLASH_DURATION_MS = 5000
private const val SPLASH_START = 0.43f
private const val STREAKS = 22

private val Night = Color(0xFF060709)
private val Brand = Color(0xFFFF7617)
private val BrandLight = Color(0xFFFFB067)
private val Ember = Color(0xFFFFD8A8)

/**
 * Linear interpolation: t of 0 gives a and 1 gives b, and t outside 0..1 extrapolates, which is
 * how easeOutBack's overshoot carries the mark past full size.
 */
private fun mix(a: Float, b: Float, t: Float): Float = a + ((b - a) * t)

/**
 * Maps t inside the window a..b to 0..1 and clamps outside it; for example seg(0.2, 0.14, 0.26) =
 * 0.06 / 0.12 = 0.5.
 */
private fun seg(t: Float, a: Float, b: Float): Float = ((t - a) / (b - a)).coerceIn(0f, 1f)

/**
 * Cubic ease-out: fast start, slow finish, so easeOut(0.5) = 0.875.
 */
private fun easeOut(t: Float): Float = 1f - (1f - t).pow(3f)

/**
 * Cubic ease-in-out, symmetric about the midpoint, where it returns exactly 0.5.
 */
private fun easeInOut(t: Float): Float =
    if (t < 0.5f) 4f * t * t * t else 1f - (-2f * t + 2f).pow(3f) / 2f

/**
 * Starts at 0, rises above 1 (about 1.047 at t = 0.8) and settles at exactly 1, which gives the
 * mark a small overshoot.
 */
private fun easeOutBack(t: Float): Float {
    val c = 1.70158f
    return 1f + (c + 1f) * (t - 1f).pow(3f) + c * (t - 1f).pow(2f)
}

/**
 * Quintic ease-out, steeper than easeOut; it drives the ring radii and the mark's lift.
 */
private fun easeOutQuint(t: Float): Float = 1f - (1f - t).pow(5f)

/**
 * Half a sine wave: 0 at both ends and 1 at t = 0.5, used to fade effects in and back out within
 * their window.
 */
private fun bell(t: Float): Float =
    if (t <= 0f || t >= 1f) 0f else sin(PI.toFloat() * t)

@Composable
fun SplashAnimation(
    onFinished: () -> Unit,
) {
    // Remembered so recomposition keeps the running animation instead of restarting it from 0.
    val progress = remember { Animatable(0f) }
    // Plays the launch sound only when the Settings toggle is on.
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keyed on Unit, so the setting is read and the player created once when the splash enters
    // composition; later changes to the toggle do not affect this run.
    androidx.compose.runtime.DisposableEffect(Unit) {
        val player = if (SettingsStore.current.launchSound) {
            // Any exception while creating, seeking or starting yields a null player, so the
            // splash still runs, only silently.
            runCatching {
                @Suppress("DEPRECATION")
                android.media.MediaPlayer.create(context, R.raw.galvotia_launch)?.apply {
                    setVolume(0.8f, 0.8f)
                    // Start partway into the clip.
                    runCatching {
                        // The guard skips seeking when no positive length is reported; for a 4000
                        // ms clip the sound starts at 1720 ms.
                        if (duration > 0) seekTo((duration * SPLASH_START).toInt())
                    }
                    start()
                }
            }.getOrNull()
        } else {
            null
        }
        // Runs when the splash leaves composition; exceptions from stopping or releasing are
        // swallowed so disposal cannot throw.
        onDispose {
            runCatching {
                player?.stop()
                player?.release()
            }
            Unit
        }
    }

    // animateTo suspends for the full 5000 ms, so onFinished runs only after a complete run; if
    // the splash leaves composition first, the coroutine is cancelled and onFinished is never
    // called.
    LaunchedEffect(Unit) {
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = SPLASH_DURATION_MS, easing = LinearEasing),
        )
        onFinished()
    }

    // Reading the state here recomposes this scope each frame, so every phase value below is
    // recomputed from the new t.
    val t by progress.asState()

    // The fixed seed gives every launch the same streak layout, and remember keeps the list across
    // per-frame recompositions; the draw loop reads each streak's angle, length, delay and width.
    val streaks = remember {
        val r = Random(11)
        List(STREAKS) {
            Streak(
                r.nextFloat() * 6.2832f,
                0.18f + r.nextFloat() * 0.22f,
                r.nextFloat() * 0.35f,
                1.2f + r.nextFloat() * 2.4f,
            )
        }
    }
    // Same approach for the motes, with their own fixed seed; the loop reads x, speed, delay,
    // drift and size from each seed.
    val embers = remember {
        val r = Random(29)
        List(EMBERS) {
            EmberSeed(
                (r.nextFloat() - 0.5f) * 2f,
                r.nextFloat() * 0.9f + 0.55f,
                r.nextFloat(),
                (r.nextFloat() - 0.5f) * 2f,
                r.nextFloat() * 1.6f + 0.6f,
            )
        }
    }

    // Orchestrated timeline (fractions of the 5s animation)
    val streakFlight = seg(t, 0f, 0.3f)                   // streaks converge onto the mark
    val emergeMark = seg(t, 0.14f, 0.42f)                 // mark scales and slides into place
    val markFade = easeOut(seg(t, 0.14f, 0.26f))          // mark fades in
    val ringBurst = seg(t, 0.3f, 0.66f)                   // rings expand outward
    // The flash window is 0.29 to 0.4 of the timeline, so it peaks at t = 0.345, about 1725 ms in.
    val flash = bell(seg(t, 0.29f, 0.4f))                 // brief flash as the streaks land
    val wordmarkReveal = easeInOut(seg(t, 0.4f, 0.64f))   // wordmark wipes in
    val sweep = seg(t, 0.62f, 0.84f)                      // light sweeps across the wordmark
    val loadLine = easeInOut(seg(t, 0.5f, 0.9f))          // line under the wordmark fills
    val embersRise = seg(t, 0.32f, 1.0f)                  // ember motes drift upward
    val exitFade = easeInOut(seg(t, 0.88f, 1f))           // everything dissolves at the end

    // Multiplied into most alphas: it stays 1 until t = 0.88 (4400 ms) and eases to 0 at the end.
    val overall = 1f - exitFade
    // A full sine period between t = 0.45 and 0.95 adds a wobble of at most 0.012 (reached at t =
    // 0.575) and is 0 at both ends, so the scale settles at exactly 1 once easeOutBack reaches 1.
    val markScale = sin(seg(t, 0.45f, 0.95f) * PI.toFloat() * 2f) * 0.012f +
        mix(0.38f, 1f, easeOutBack(emergeMark))
    // translationY in pixels: the mark starts 16 px above its place and settles at 0.
    val markLift = mix(-16f, 0f, easeOutQuint(emergeMark))

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(Night),
        contentAlignment = Alignment.Center,
    ) {
        // Example: on a 400 x 800 dp screen, min(144, 320) = 144 dp, within the 110 to 300 dp
        // clamp, so the wordmark is 252 dp wide.
        val markSize = minOf(maxWidth * 0.36f, maxHeight * 0.4f).coerceIn(110.dp, 300.dp)
        val wordmarkWidth = markSize * 1.75f

        Canvas(modifier = Modifier.fillMaxSize()) {
            // The effects' centre is raised by 0.28 of the mark size because the mark sits at the
            // top of the vertically centred Column, above screen centre.
            val center = Offset(size.width / 2f, size.height / 2f - markSize.toPx() * 0.28f)
            // Three quarters of the larger screen side; streaks start this far out and the rings
            // grow toward fractions of it.
            val reach = max(size.width, size.height) * 0.75f
            val markRadius = markSize.toPx() / 2f

            // Warm glow behind the mark.
            val glow = (0.35f * flash + easeOut(emergeMark) * 0.3f) * overall
            // Skips the gradient entirely when it would be invisible.
            if (glow > 0.001f) {
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(Brand.copy(alpha = glow), Color.Transparent),
                        center = center,
                        radius = reach * 0.75f,
                    ),
                    radius = reach * 0.75f,
                    center = center,
                )
            }

            // Faint wash rising from the bottom edge.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Brand.copy(alpha = easeOut(emergeMark) * 0.1f * overall),
                    ),
                    startY = size.height * 0.65f,
                    endY = size.height,
                ),
            )

            // ── Streaks: fly in from the edges and land on the mark ──
            if (streakFlight in 0.0001f..0.9999f) {
                // Each streak uses a window of 0.65 of streakFlight starting at its delay, and
                // delays stay below 0.35, so every streak finishes by the time streakFlight
                // reaches 1; a delay of 0.2 is active for streakFlight 0.2 to 0.85.
                streaks.forEach { s ->
                    val local = seg(streakFlight, s.delay, s.delay + 0.65f)
                    if (local <= 0f || local >= 1f) return@forEach
                    val e = easeInOut(local)
                    // The head travels from the reach distance inward to 55% of the mark radius.
                    val head = mix(reach, markRadius * 0.55f, e)
                    // The tail trails behind the head and shrinks to 40% of the streak's full
                    // length as it lands; at e = 1 it sits 0.4 × length × reach beyond the head.
                    val tail = (1f - e * 0.6f) * (s.length * reach) + head
                    val dir = Offset(cos(s.angle), sin(s.angle))
                    val headPoint = center + dir * head
                    val tailPoint = center + dir * tail
                    // The gradient runs from transparent at the tail to bright at the head, and
                    // bell(local) fades each streak in and out over its own window.
                    drawLine(
                        brush = Brush.linearGradient(
                            colors = listOf(Color.Transparent, BrandLight.copy(alpha = bell(local) * 0.85f)),
                            start = tailPoint,
                            end = headPoint,
                        ),
                        start = tailPoint,
                        end = headPoint,
                        strokeWidth = s.width.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                }
            }

            // ── Rings expanding from the mark ──
            if (ringBurst > 0f && ringBurst < 1f) {
                // The outer ring grows from 0.7 of the mark radius to 0.9 of reach while its
                // stroke thins from 10 dp to 1 dp, and both rings fade linearly as the burst
                // completes.
                val q = easeOutQuint(ringBurst)
                val fade = 1f - ringBurst
                drawCircle(
                    color = BrandLight.copy(alpha = 0.55f * fade * overall),
                    radius = mix(0.7f * markRadius, reach * 0.9f, q),
                    center = center,
                    style = Stroke(width = mix(10f, 1f, q).dp.toPx()),
                )
                // The inner ring starts 8% of the burst later and stays smaller and dimmer.
                drawCircle(
                    color = Brand.copy(alpha = fade * 0.3f * overall),
                    radius = mix(0.5f * markRadius, reach * 0.6f, easeOutQuint(seg(ringBurst, 0.08f, 1f))),
                    center = center,
                    style = Stroke(width = mix(5f, 1f, q).dp.toPx()),
                )
            }

            // ── Embers: motes rising from below, drifting as they climb ──
            if (embersRise > 0f) {
                // Each mote loops: life wraps modulo 1, and speed sets how many cycles it
                // completes; with speed 1 and delay 0.5, embersRise 0.5 gives (0.8 + 0.5) % 1 =
                // 0.3.
                embers.forEach { ember ->
                    val life = (1.6f * embersRise * ember.speed + ember.delay) % 1f
                    // Stagger activation so motes pop in one after another
                    if (embersRise < ember.delay * 0.4f) return@forEach
                    // Over one life a mote climbs from 0.9 mark radii below the centre to 2.3 mark
                    // radii above it.
                    val y = markRadius * 0.9f + center.y - life * markRadius * 3.2f
                    val x = ember.x * markRadius * 1.5f + center.x
                    val driftX = sin(ember.drift * 3f + 6f * life) * markRadius * 0.12f + x
                    // bell(life) is 0 where life wraps, which hides the jump back to the bottom,
                    // and the final factor ramps all motes in over the first 15% of their phase.
                    val twinkle = bell(life) * 0.9f * overall * easeOut(seg(embersRise, 0f, 0.15f))
                    if (twinkle > 0.01f) {
                        // A bright core, followed by a halo at 3.5 times the radius and a quarter
                        // of the alpha.
                        drawCircle(
                            color = Ember.copy(alpha = twinkle),
                            radius = ember.size.dp.toPx(),
                            center = Offset(driftX, y),
                        )
                        drawCircle(
                            color = Brand.copy(alpha = twinkle * 0.25f),
                            radius = ember.size.dp.toPx() * 3.5f,
                            center = Offset(driftX, y),
                        )
                    }
                }
            }

            // Brief whole-screen lift while the streaks land.
            if (flash > 0.01f) {
                // A full-screen white overlay that tops out at 10% alpha at the flash peak.
                drawRect(color = Color.White.copy(alpha = flash * 0.1f * overall))
            }
        }

        // The exit fade is applied to the whole Column at once, and the content grows to 106% as
        // it dissolves.
        Column(
            modifier = Modifier.graphicsLayer {
                alpha = overall
                val grow = exitFade * 0.06f + 1f
                scaleX = grow
                scaleY = grow
            },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(R.drawable.galvotia_mark),
                contentDescription = null,
                modifier = Modifier
                    .size(markSize)
                    .graphicsLayer {
                        // Only the mark's own fade, scale and lift are applied here; the Column's
                        // layer adds the exit fade on top.
                        alpha = markFade
                        scaleX = markScale
                        scaleY = markScale
                        translationY = markLift
                    },
            )
            Spacer(Modifier.height(markSize * 0.1f))
            Image(
                painter = painterResource(R.drawable.galvotia_wordmark),
                contentDescription = null,
                modifier = Modifier
                    .width(wordmarkWidth)
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                    .drawWithContent {
                        // Nothing is drawn before the wipe begins, so the wordmark stays invisible
                        // until t = 0.4.
                        if (wordmarkReveal <= 0f) return@drawWithContent
                        // Wipe the wordmark in from the left, with a bright leading edge.
                        val revealX = size.width * wordmarkReveal
                        // Only the part left of revealX is drawn, which makes the wordmark grow
                        // from left to right.
                        clipRect(0f, 0f, revealX, size.height) {
                            this@drawWithContent.drawContent()
                        }
                        if (wordmarkReveal < 1f) {
                            // A bright band 8% of the width wide trails the wipe edge and is drawn
                            // only while the wipe is in progress.
                            val edge = size.width * 0.08f
                            drawRect(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(Color.Transparent, BrandLight.copy(alpha = 0.9f)),
                                    startX = revealX - edge,
                                    endX = revealX,
                                ),
                                topLeft = Offset(revealX - edge, 0f),
                                size = Size(edge, size.height),
                            )
                        }
                        // ── Light sweep across the wordmark ──
                        if (sweep > 0f && sweep < 1f) {
                            val band = size.width * 0.18f
                            // The band moves from one band-width off the left to one off the
                            // right, so it enters and leaves fully outside the image; its gradient
                            // runs diagonally across the height.
                            val sweepX = mix(-band, size.width + band, easeInOut(sweep))
                            drawRect(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.White.copy(alpha = 0.85f),
                                        Color.Transparent,
                                    ),
                                    start = Offset(sweepX - band, 0f),
                                    end = Offset(sweepX + band, size.height),
                                ),
                                size = size,
                            )
                        }
                    },
            )
            Spacer(Modifier.height(markSize * 0.14f))
            Box(contentAlignment = Alignment.Center) {
                // The line is 46% of the wordmark's width and is drawn centred in a 6 dp strip.
                Canvas(modifier = Modifier.width(wordmarkWidth * 0.46f).height(6.dp)) {
                    val midY = size.height / 2f
                    val stroke = 2.dp.toPx()
                    // The track fades in between t = 0.46 and 0.56, so it is already showing when
                    // the fill starts at t = 0.5; the exit fade comes from the Column's layer.
                    val lineAlpha = easeOut(seg(t, 0.46f, 0.56f))
                    if (lineAlpha <= 0f) return@Canvas
                    drawLine(
                        color = Brand.copy(alpha = 0.18f * lineAlpha),
                        start = Offset(0f, midY),
                        end = Offset(size.width, midY),
                        strokeWidth = stroke,
                        cap = StrokeCap.Round,
                    )
                    // Example: loadLine 0.5 fills half the track, and the tip circles sit at that
                    // point.
                    val filled = size.width * loadLine
                    if (filled > 0f) {
                        drawLine(
                            brush = Brush.horizontalGradient(
                                colors = listOf(Brand.copy(alpha = 0.2f), BrandLight),
                                startX = 0f,
                                endX = filled,
                            ),
                            start = Offset(0f, midY),
                            end = Offset(filled, midY),
                            strokeWidth = stroke,
                            cap = StrokeCap.Round,
                        )
                        // Glowing tip at the end of the filled part.
                        drawCircle(
                            color = Ember.copy(alpha = lineAlpha),
                            radius = 2.6.dp.toPx(),
                            center = Offset(filled, midY),
                        )
                        // A dimmer, wider halo around the tip, fading with the track.
                        drawCircle(
                            color = Brand.copy(alpha = lineAlpha * 0.35f),
                            radius = 7.dp.toPx(),
                            center = Offset(filled, midY),
                        )
                    }
                }
            }
        }
    }
}
