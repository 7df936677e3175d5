/*
 * Ties an ExoPlayer to its host Activity's lifecycle and window from composition, through two
 * composables that each build a remembered callback and run it as a disposable effect. The pause
 * effect walks the Context chain to the Activity and registers an observer. On pause, that
 * observer either hands playback to BackgroundAudio or pauses the player. On resume it undoes
 * whichever happened. The keep-screen-on effect holds the window flag in step with isPlaying
 * through a player listener. Each effect returns a disposable that removes what it registered, or
 * a no-op one when no Activity is found.
 */
package com.galvotia.player.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.media3.exoplayer.ExoPlayer;

import unnamed.BitMaskUtils;
import unnamed.Callback;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.CoroutineScopeFactory;
import unnamed.DisposableEffectResult;
import unnamed.EmptyComposerSlot;
import unnamed.KeepScreenOnAction;
import unnamed.KeepScreenOnUpdate;
import unnamed.LifecycleCallback;
import unnamed.LifecycleEvent;
import unnamed.LifecycleOwner;
import unnamed.LifecycleSource;
import unnamed.PauseWhenAppLeavesAction;
import unnamed.PauseWhenAppLeavesUpdate;
import unnamed.RecomposeScope;
import unnamed.ScrollState;
import unnamed.SearchQuery;
import unnamed.UnitValue;

public final class PlaybackLifecycleKt {

    /**
     * Each parameter takes a group of bits in $changed and $dirty: player uses the bits under mask
     * 6, backgroundAudio those under 48 and stopWhenLeaving those under 384. In each group the
     * higher bit means changed and the lower bit means unchanged, and bits 2 and 4 of $default
     * mark the two flags as not passed.
     */
    public static final void PauseWhenAppLeaves(final ExoPlayer player, boolean backgroundAudio, boolean stopWhenLeaving, Composer $composer, final int $changed, final int $default) {
        int $dirty;
        ComposerImpl $composer2;
        player.getClass();
        ComposerImpl $composer3 = (ComposerImpl) $composer;
        $composer3.startRestartGroup(-1256077488);
        if (($changed & 6) == 0) {
            $dirty = $changed | ($composer3.changedInstance(player) ? 4 : 2);
        } else {
            $dirty = $changed;
        }
        if (($default & 2) != 0) {
            $dirty |= 48;
        } else if (($changed & 48) == 0) {
            $dirty |= $composer3.changed(backgroundAudio) ? 32 : 16;
        }
        if (($default & 4) != 0) {
            $dirty |= 384;
        } else if (($changed & 384) == 0) {
            $dirty |= $composer3.changed(stopWhenLeaving) ? 256 : 128;
        }
        // 147 masks bit 0 plus each parameter's unchanged bit, so the value is 146 only when
        // player (2), backgroundAudio (16) and stopWhenLeaving (128) all report unchanged and bit
        // 0 is clear; only then may the body be skipped.
        if ($composer3.shouldExecute(1 & $dirty, ($dirty & 147) != 146)) {
            // Both flags default to true when not passed
            if (($default & 2) != 0) {
                backgroundAudio = true;
            }
            if (($default & 4) != 0) {
                stopWhenLeaving = true;
            }
            Context context = (Context) $composer3.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            boolean changedContext = $composer3.changedInstance(context);
            boolean changedPlayer = $composer3.changedInstance(player);
            boolean changedStop = ($dirty & 896) == 256;
            boolean changedBackground = ($dirty & 112) == 32;
            $composer2 = $composer3;
            Object value$iv = $composer3.rememberedValue();
            if (changedContext || changedPlayer || changedStop || changedBackground || value$iv == EmptyComposerSlot.EMPTY) {
                value$iv = new PauseWhenAppLeavesAction(context, player, stopWhenLeaving, backgroundAudio);
                $composer2.updateRememberedValue(value$iv);
            }
            // The effect is keyed on player and the remembered callback, which is rebuilt when
            // context or either flag changes.
            CoroutineScopeFactory.disposableEffect(player, value$iv, (Callback) value$iv, $composer2);
        } else {
            $composer3.skipToGroupEnd();
            $composer2 = $composer3;
        }
        RecomposeScope recomposeScopeT = $composer2.endRestartGroup();
        if (recomposeScopeT != null) {
            // Stores a block that can re-run this composable alone with the same arguments and
            // default mask.
            recomposeScopeT.block = new PauseWhenAppLeavesUpdate(player, backgroundAudio, stopWhenLeaving, $changed, $default, 1);
        }
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it finds an object that is both
     * an Activity and a LifecycleOwner. It returns null once it reaches a context that is not a
     * wrapper.
     */
    private static final LifecycleOwner findLifecycleOwner(Context $this$findLifecycleOwner) {
        Context current = $this$findLifecycleOwner;
        while (current instanceof ContextWrapper) {
            if ((current instanceof Activity) && (current instanceof LifecycleOwner)) {
                return (LifecycleOwner) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
            // getClass() makes a wrapper with a null base throw NullPointerException, instead of
            // ending the loop quietly on null.
            current.getClass();
        }
        return null;
    }

    /**
     * Each start of the effect makes fresh resumeOnResume and audioStarted flags. The lambda
     * captures them, and the disposable also gets audioStarted, so observer and disposal share
     * state for exactly one effect lifetime.
     */
    private static final DisposableEffectResult createPauseWhenAppLeavesEffect(Context context, final ExoPlayer player, final boolean backgroundAudio, final boolean stopWhenLeaving, SearchQuery $this$DisposableEffect) {
        $this$DisposableEffect.getClass();
        LifecycleOwner owner = findLifecycleOwner(context);
        final LifecycleSource lifecycle = owner != null ? owner.getLifecycle() : null;
        // With no Activity lifecycle there is nothing to observe, so playback is left alone and
        // disposal does nothing.
        if (lifecycle == null) {
            return new PauseNoOpDisposable();
        }
        final ScrollState resumeOnResume = new ScrollState();
        final ScrollState audioStarted = new ScrollState();
        LifecycleCallback observer = (lifecycleOwner, lifecycleEvent) -> handleLifecycleEvent(resumeOnResume, audioStarted, context, player, backgroundAudio, stopWhenLeaving, $this$DisposableEffect, lifecycleOwner, lifecycleEvent);
        lifecycle.addObserver(observer);
        return new PauseDisposable(lifecycle, observer, audioStarted, context, player);
    }

    /**
     * Runs the pause/resume state machine. ON_PAUSE records what it did in the two flags.
     * ON_RESUME and ON_STOP read those flags to undo or finish that action.
     */
    private static final void handleLifecycleEvent(ScrollState resumeOnResume, ScrollState audioStarted, Context context, ExoPlayer exoPlayer, boolean backgroundAudio, boolean stopWhenLeaving, SearchQuery scope, LifecycleOwner lifecycleOwner, LifecycleEvent event) {
        lifecycleOwner.getClass();
        event.getClass();
        ExoPlayer exoPlayer2 = null;
        switch (event) {
            // While background audio owns playback, ON_START calls setVideo with true and ON_STOP
            // calls it with false.
            case ON_START:
                if (audioStarted.value) {
                    BackgroundAudio.INSTANCE.setVideo(exoPlayer, true);
                    return;
                }
                return;
            // Background audio is always stopped on resume, and the flag is cleared so that
            // disposal does not stop it a second time.
            case ON_RESUME:
                if (audioStarted.value) {
                    audioStarted.value = false;
                    BackgroundAudio.INSTANCE.stop(context, exoPlayer);
                }
                if (resumeOnResume.value) {
                    // exoPlayer2 is non-null only when stopWhenLeaving, because only then could
                    // ON_STOP have called stop(), and a stopped ExoPlayer has to be prepared again
                    // before it plays.
                    if (stopWhenLeaving) {
                        exoPlayer2 = exoPlayer;
                    }
                    if (exoPlayer2 != null) {
                        exoPlayer2.prepare();
                    }
                    exoPlayer.setPlayWhenReady(true);
                    exoPlayer.play();
                    return;
                }
                return;
            case ON_PAUSE:
                // Both flags are reset first, so a picture-in-picture early return leaves ON_STOP
                // and ON_RESUME with nothing to do.
                resumeOnResume.value = false;
                audioStarted.value = false;
                PipState pipState = PipState.INSTANCE;
                // Leave the player running while it is going into or showing picture-in-picture
                if ((pipState.getEntering() || pipState.getActive() || PlaybackExtrasKt.isInPictureInPicture(context)) && pipState.getPlayer() == exoPlayer) {
                    return;
                }
                // The conditions short-circuit, so BackgroundAudio.start is attempted only when
                // background audio is allowed, playback is wanted and canRun agrees. For example,
                // with backgroundAudio false and playWhenReady true, resumeOnResume becomes true
                // and the player pauses; the next ON_RESUME plays it again. If the user had
                // already paused, resumeOnResume stays false and resume leaves it paused.
                if (!backgroundAudio || !exoPlayer.getPlayWhenReady() || !BackgroundAudio.INSTANCE.canRun(context) || !BackgroundAudio.INSTANCE.start(context, exoPlayer)) {
                    resumeOnResume.value = exoPlayer.getPlayWhenReady();
                    exoPlayer.setPlayWhenReady(false);
                    exoPlayer.pause();
                    return;
                }
                audioStarted.value = true;
                return;
            case ON_STOP:
                // A full stop happens only when stopWhenLeaving is set and this observer paused a
                // player that was meant to be playing; any exception from stop() is swallowed.
                if (audioStarted.value) {
                    BackgroundAudio.INSTANCE.setVideo(exoPlayer, false);
                    return;
                } else if (stopWhenLeaving && resumeOnResume.value) {
                    try {
                        exoPlayer.stop();
                        return;
                    } catch (Throwable th) {
                        return;
                    }
                } else {
                    return;
                }
            default:
                break;
        }
    }

    public static UnitValue restartPauseWhenAppLeaves(ExoPlayer player, boolean backgroundAudio, boolean stopWhenLeaving, int $changed, int $default, Composer $composer, int i) {
        // Sets bit 0 of the incoming flags before BitMaskUtils adjusts them, then re-enters the
        // composable with the original defaults.
        PauseWhenAppLeaves(player, backgroundAudio, stopWhenLeaving, $composer, BitMaskUtils.updateChangedFlags($changed | 1), $default);
        return UnitValue.INSTANCE;
    }

    /**
     * Entry point that the remembered callback can call; it forwards unchanged to the private
     * builder.
     */
    public static DisposableEffectResult pauseWhenAppLeavesEffect(Context context, ExoPlayer player, boolean backgroundAudio, boolean stopWhenLeaving, SearchQuery DisposableEffect) {
        return createPauseWhenAppLeavesEffect(context, player, backgroundAudio, stopWhenLeaving, DisposableEffect);
    }

    // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    static final void applyKeepScreenOn(Window window, boolean keep) {
        // Called both when the effect starts and on every isPlaying change, and with false on
        // disposal.
        if (keep) {
            window.addFlags(128);
        } else {
            window.clearFlags(128);
        }
    }

    public static DisposableEffectResult keepScreenOnEffect(Context context, ExoPlayer player, SearchQuery DisposableEffect) {
        return createKeepScreenOnEffect(context, player, DisposableEffect);
    }

    /**
     * Needs the Activity's window. findLifecycleOwner returns only Activities, so the cast fails
     * only when it returns null, and that case yields a no-op disposable.
     */
    private static final DisposableEffectResult createKeepScreenOnEffect(Context context, final ExoPlayer player, SearchQuery $this$DisposableEffect) {
        $this$DisposableEffect.getClass();
        LifecycleOwner findLifecycleOwner = findLifecycleOwner(context);
        Activity activity = findLifecycleOwner instanceof Activity ? (Activity) findLifecycleOwner : null;
        final Window window = activity != null ? activity.getWindow() : null;
        if (window == null) {
            ScreenOnNoOpDisposable screenOnNoOpDisposable = new ScreenOnNoOpDisposable();
            return screenOnNoOpDisposable;
        }
        // The listener fires only on changes, so the flag is set here from the current isPlaying
        // state; a player that is already playing keeps the screen on at once.
        applyKeepScreenOn(window, player.isPlaying());
        final ScreenOnPlayerListener listener = new ScreenOnPlayerListener(window);
        player.addListener(listener);
        return new ScreenOnDisposable(player, listener, window);
    }

    public static UnitValue restartKeepScreenOn(ExoPlayer player, int $changed, Composer $composer, int i) {
        KeepScreenOnWhilePlaying(player, $composer, BitMaskUtils.updateChangedFlags($changed | 1));
        return UnitValue.INSTANCE;
    }

    /**
     * Only player has flag bits here (mask 6). The body may be skipped only when (dirty & 3)
     * equals 2, meaning player is unchanged and bit 0 is clear.
     */
    public static final void KeepScreenOnWhilePlaying(final ExoPlayer player, Composer $composer, final int $changed) {
        int $dirty;
        ComposerImpl $composer2;
        player.getClass();
        ComposerImpl $composer3 = (ComposerImpl) $composer;
        $composer3.startRestartGroup(675419464);
        if (($changed & 6) == 0) {
            $dirty = $changed | ($composer3.changedInstance(player) ? 4 : 2);
        } else {
            $dirty = $changed;
        }
        if ($composer3.shouldExecute($dirty & 1, ($dirty & 3) != 2)) {
            Context context = (Context) $composer3.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            boolean changedContext = $composer3.changedInstance(context);
            boolean changedPlayer = $composer3.changedInstance(player);
            $composer2 = $composer3;
            Object value$iv = $composer3.rememberedValue();
            // The callback is rebuilt when the context or player instance changes. The effect is
            // keyed on both, so either change disposes the old listener and registers a new one.
            if (changedContext || changedPlayer || value$iv == EmptyComposerSlot.EMPTY) {
                value$iv = new KeepScreenOnAction(context, 2, player);
                $composer2.updateRememberedValue(value$iv);
            }
            CoroutineScopeFactory.disposableEffect(player, context, (Callback) value$iv, $composer2);
        } else {
            $composer3.skipToGroupEnd();
            $composer2 = $composer3;
        }
        RecomposeScope recomposeScopeT = $composer2.endRestartGroup();
        if (recomposeScopeT != null) {
            recomposeScopeT.block = new KeepScreenOnUpdate(player, $changed, 0);
        }
    }
}
