/*
 * Runs one of many small callbacks, chosen by caseIndex, each taking one argument and returning a
 * result or UnitValue.INSTANCE. Each case reads receiver and extra, which are captured when the
 * object is built, and casts them to the types that case needs. Some cases only forward to
 * playback, menu, series, settings, trailer or subtitle handlers. Others draw outlines, merge link
 * styles, clip link layers, scale sizes, record a shutdown cause, or register an overlay child,
 * watcher or view and return a disposer that undoes it. Case 11 builds a case 12 instance, so one
 * callback can create another.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.data.xtream.XtreamEpisode;
import com.galvotia.player.ui.common.PlaybackExtrasKt;
import com.galvotia.player.ui.common.PlaybackLifecycleKt;
import com.galvotia.player.ui.common.QuickMenuKt;
import com.galvotia.player.ui.settings.SettingChoice;
import com.galvotia.player.ui.settings.SettingsControlsKt;
import com.galvotia.player.ui.vod.PlayingEpisode;
import com.galvotia.player.ui.vod.SeriesScreenKt;
import com.galvotia.player.ui.vod.TrailerPlayerKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public final class ActionFunction implements Callback {
    /**
     * Selects the branch in invoke. Every value from 24 upward falls into the default
     * view-tracking branch.
     */
    public final int caseIndex;
    /**
     * Second captured value. Each case casts it to its own type, so a mismatched value fails with
     * ClassCastException when the callback is invoked.
     */
    public final Object extra;
    public final Object receiver;

    /**
     * Stores the target object as receiver. Case 11 uses this constructor to capture an outline
     * and a color reference for case 12.
     */
    public ActionFunction(Object obj, int caseIndex, Object extra) {
        this.caseIndex = caseIndex;
        this.receiver = obj;
        this.extra = extra;
    }

    public ActionFunction(Object source, Object receiver, Object extra, int caseIndex) {
        this.caseIndex = caseIndex;
        this.receiver = receiver;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object invokeProp) {
        switch (this.caseIndex) {
            case 0: {
                OutlineSpec spec = (OutlineSpec) this.receiver;
                OutlinePath path = (OutlinePath) this.extra;
                DrawCanvasScope drawScope = (DrawCanvasScope) invokeProp;
                boolean symmetric = spec.symmetric;
                float radiusX = spec.radiusX;
                // Both branches convert the radii from spec units to pixels with the current draw
                // scope, so the result follows the scope's density.
                if (symmetric) {
                    DrawCanvasScope.drawSymmetric(drawScope, path, drawScope.toPx(radiusX), drawScope.toPx(spec.radiusY));
                } else {
                    drawScope.drawOutline(path, drawScope.toPx(radiusX), drawScope.toPx(spec.radiusY), 0.0f);
                }
                return UnitValue.INSTANCE;
            }
            case 1: {
                return PlaybackExtrasKt.playbackExtrasEffect((ExoPlayer) this.receiver, (String) this.extra, (EffectScope) invokeProp);
            }
            case 2: {
                return PlaybackLifecycleKt.playbackLifecycleEffect((Context) this.receiver, (ExoPlayer) this.extra, (EffectScope) invokeProp);
            }
            case 3: {
                return QuickMenuKt.onMenuFocusChanged((Integer) this.receiver, (Item) this.extra, (FocusChange) invokeProp);
            }
            case 4: {
                ValueSink sink = (ValueSink) this.receiver;
                ValueListener onValue = (ValueListener) this.extra;
                // The sink is updated before the optional listener runs, so the listener already
                // sees the new value in the sink.
                sink.update(invokeProp);
                if (onValue != null) {
                    onValue.onValue(invokeProp);
                }
                return UnitValue.INSTANCE;
            }
            case 5: {
                RecomposeLoop loop = (RecomposeLoop) this.receiver;
                Throwable cause = (Throwable) this.extra;
                Throwable failure = (Throwable) invokeProp;
                // The close cause and the ShutDown state are written under the same lock, so other
                // code holding stateLock never sees one without the other.
                synchronized (loop.stateLock) {
                    // With no own cause the recorded cause is null whatever failed. A
                    // CancellationException is dropped, and any other failure is attached to the
                    // cause as a suppressed exception rather than replacing it.
                    if (cause != null) {
                        if (failure != null) {
                            if (failure instanceof CancellationException) {
                                failure = null;
                            }
                            if (failure != null) {
                                Exceptions.addSuppressed(cause, failure);
                            }
                        }
                    } else {
                        cause = null;
                    }
                    loop.closeCause = cause;
                    StateFlowHolder stateFlow = loop.stateFlow;
                    LoopState shutDown = LoopState.ShutDown;
                    stateFlow.update(null, shutDown);
                }
                return UnitValue.INSTANCE;
            }
            case 6: {
                ScrollDispatchScope scope = (ScrollDispatchScope) this.receiver;
                ScrollConfig state = (ScrollConfig) this.extra;
                FlingVelocity velocity = (FlingVelocity) invokeProp;
                // A reversed velocity flips the direction: the chosen offset is multiplied by -1
                // before scrolling.
                float sign = velocity.reversed ? -1.0f : 1.0f;
                long value = velocity.value;
                // The scroll orientation picks the last argument passed to OffsetMath.replace with
                // 0.0f: 1 for horizontal, 2 otherwise.
                scope.scrollBy(1, OffsetMath.times(state.orientation == ScrollAxis.Horizontal ? OffsetMath.replace(value, 0.0f, 1) : OffsetMath.replace(value, 0.0f, 2), sign));
                return UnitValue.INSTANCE;
            }
            case 7: {
                return SeriesScreenKt.onEpisodeTrackChosen((PlayingEpisode) this.receiver, (MutableState2) this.extra, (String) invokeProp);
            }
            case 8: {
                EpisodeSort sortLabels = (EpisodeSort) this.receiver;
                List episodes = (List) this.extra;
                return SeriesScreenKt.episodeSortKey(sortLabels, (XtreamEpisode) invokeProp, episodes);
            }
            case 9: {
                return SettingsControlsKt.onSettingToggled((SettingChoice) this.receiver, (MutableState2) this.extra, (Boolean) invokeProp);
            }
            case 10: {
                AnimatedFraction progress = (AnimatedFraction) this.receiver;
                MutableState2 mutableState = (MutableState2) this.extra;
                PackedSize size = (PackedSize) invokeProp;
                // The size is scaled by the current progress. For example, a 100 by 50 size at
                // progress 0.5 gives 50 by 25.
                float floatValue = ((Number) progress.getValue()).floatValue();
                // The high 32 bits hold the width as float bits, and the low 32 bits hold the
                // height.
                float width = Float.intBitsToFloat((int) (size.packedValue >> 32)) * floatValue;
                float height = Float.intBitsToFloat((int) (size.packedValue & 4294967295L)) * floatValue;
                // The state is written only when the width or the height differs from the stored
                // size, so equal results cause no state write.
                if (Float.intBitsToFloat((int) (((PackedSize) mutableState.getValue()).packedValue >> 32)) != width || Float.intBitsToFloat((int) (((PackedSize) mutableState.getValue()).packedValue & 4294967295L)) != height) {
                    long packed = (long) Float.floatToRawIntBits(width) << 32 | 4294967295L & Float.floatToRawIntBits(height);
                    mutableState.setValue(new PackedSize(packed));
                }
                return UnitValue.INSTANCE;
            }
            case 11: {
                ShapeSpec shape = (ShapeSpec) this.receiver;
                ColorRef colorRef = (ColorRef) this.extra;
                DrawCacheScope drawScope = (DrawCacheScope) invokeProp;
                // The outline is built once for the cache scope's size and layout direction. The
                // drawing step made from it is reused until the cache is rebuilt.
                ShapeOutline outline = shape.createOutline(drawScope.params.size(), drawScope.params.getLayoutDirection(), drawScope);
                ActionFunction drawOutline = new ActionFunction(outline, 12, colorRef);
                return drawScope.onDraw(new DrawLambda(9, drawOutline));
            }
            case 12: {
                ShapeOutline outline = (ShapeOutline) this.receiver;
                ColorRef colorRef = (ColorRef) this.extra;
                // The color is read from colorRef on every draw rather than captured, so a color
                // change shows without rebuilding the outline.
                OutlineDrawing.draw((DrawCanvas) invokeProp, outline, ((ColorValue) colorRef.current.get()).value);
                return UnitValue.INSTANCE;
            }
            case 13: {
                MutableState2 items = (MutableState2) this.receiver;
                Observer observer = (Observer) this.extra;
                // Subscribes nothing itself; it only returns the disposer that pairs items with
                // the observer.
                return new DisposeAction(items, 4, observer);
            }
            case 14: {
                Action0 isLoading = (Action0) this.receiver;
                Action0 canLoadMore = (Action0) this.extra;
                ClosableScope loadScope = (ClosableScope) invokeProp;
                // The first action always runs. The scope is then closed when the second action is
                // absent or returns true.
                isLoading.invoke();
                if (canLoadMore != null ? ((Boolean) canLoadMore.invoke()).booleanValue() : true) {
                    loadScope.close();
                }
                return UnitValue.INSTANCE;
            }
            case 15: {
                AnnotatedSpan span = (AnnotatedSpan) this.receiver;
                LinkInteractionState interaction = ((LinkEntry) this.extra).interactionState;
                DerivedStyleHolder holder = (DerivedStyleHolder) invokeProp;
                // Bits 1, 2 and 4 of the interaction flags select the focused, hovered and pressed
                // styles. Each applies only when the link has styles.
                LinkAnnotationItem link = (LinkAnnotationItem) span.item;
                LinkStyles styles = link.styles();
                SpanStyleSpec style = styles != null ? styles.style : null;
                SpanStyleSpec focused;
                LinkStyles focusedStyles;
                if ((interaction.flags() & 1) != 0 && (focusedStyles = link.styles()) != null) {
                    focused = focusedStyles.focusedStyle;
                } else {
                    focused = null;
                }
                // Styles are layered in the order base, focused, hovered, pressed, with each merge
                // applied to the result so far. With only the hovered bit set, the result is the
                // base merged with the hovered style.
                if (style != null) {
                    focused = style.merge(focused);
                }
                SpanStyleSpec hovered;
                LinkStyles hoveredStyles;
                if ((interaction.flags() & 2) != 0 && (hoveredStyles = link.styles()) != null) {
                    hovered = hoveredStyles.hoveredStyle;
                } else {
                    hovered = null;
                }
                if (focused != null) {
                    hovered = focused.merge(hovered);
                }
                SpanStyleSpec pressed = null;
                if ((interaction.flags() & 4) != 0) {
                    LinkStyles pressedStyles = link.styles();
                    if (pressedStyles != null) {
                        pressed = pressedStyles.pressedStyle;
                    }
                }
                SpanStyleSpec merged = hovered != null ? hovered.merge(pressed) : pressed;
                SpanCollector collector = new SpanCollector();
                // The merged style is applied through a new collector each time, and the built
                // result replaces whatever the holder stored before.
                holder.value = holder.builder.build(new LinkStyleApplier(collector, span, merged));
                return UnitValue.INSTANCE;
            }
            case 16: {
                LinkLayoutScope linkScope = (LinkLayoutScope) this.receiver;
                AnnotatedSpan span = (AnnotatedSpan) this.extra;
                LayerScope layerScope = (LayerScope) invokeProp;
                AnnotatedText text = linkScope.text;
                LayoutStateHolder layoutState = linkScope.layoutState;
                TextLayoutSnapshot layout = (TextLayoutSnapshot) layoutState.getValue();
                AnnotatedText layoutText;
                LayoutInput input;
                if (layout != null && (input = layout.input) != null) {
                    layoutText = input.text;
                } else {
                    layoutText = null;
                }
                ClipPath path;
                // A path is computed only when the current layout was made for this same text. A
                // stale layout or none at all leaves the layer unclipped.
                if (Equality.areEqual(text, layoutText)) {
                    TextLayoutSnapshot current = (TextLayoutSnapshot) layoutState.getValue();
                    if (current != null) {
                        LineMetrics lines = current.lineMetrics;
                        AnnotatedSpan range = LinkLayoutScope.rangeFor(span, current);
                        if (range != null) {
                            int end = range.end;
                            int start = range.start;
                            path = current.pathForRange(start, end);
                            Dispatcher startBox = current.boundingBox(start);
                            int last = end - 1;
                            Dispatcher endBox = current.boundingBox(last);
                            // The x origin is the smaller left edge of the first and last
                            // character boxes when both are on one line, and 0 when the range
                            // wraps. For example, on one line with boxes at left 40 and 90, the
                            // path moves by (-40, -top).
                            float left = lines.lineForOffset(start) == lines.lineForOffset(last) ? Math.min(endBox.left, startBox.left) : 0.0f;
                            float top = startBox.top;
                            // Flipping both sign bits negates the packed offset.
                            path.translate(((long) Float.floatToRawIntBits(left) << 32
                                    | 4294967295L & Float.floatToRawIntBits(top)) ^ 0x8000000080000000L);
                        } else {
                            path = null;
                        }
                    } else {
                        path = null;
                    }
                } else {
                    path = null;
                }
                BorderStrokeHolder borderStrokeHolder = null;
                if (path != null) {
                    borderStrokeHolder = new BorderStrokeHolder(path);
                }
                // The shape and clip are set only when a path exists, so the layer keeps its
                // previous shape otherwise.
                if (borderStrokeHolder != null) {
                    LayerScopeImpl layerScopeImpl = (LayerScopeImpl) layerScope;
                    layerScopeImpl.setShape(borderStrokeHolder);
                    layerScopeImpl.setClip(true);
                }
                return UnitValue.INSTANCE;
            }
            case 17: {
                return TrailerPlayerKt.createTrailerView((String) this.receiver, (ArrayList) this.extra, (Context) invokeProp);
            }
            case 18: {
                TaskScope scope = (TaskScope) this.receiver;
                OverlayHost dismissState = (OverlayHost) this.extra;
                // Starts the dismiss work in the given scope and returns a disposer built with 2,
                // which does not cancel that work.
                Launcher.launch(scope, null, new DismissTask(dismissState, null), 1);
                return new EmptyDisposer(2);
            }
            case 19: {
                OverlayHost state = (OverlayHost) this.receiver;
                OverlayHost child = (OverlayHost) this.extra;
                // The child is added when this runs, and the returned disposer is built with the
                // same host and child.
                state.children.add(child);
                return new DisposeAction(state, 6, child);
            }
            case 20: {
                OverlayHost state = (OverlayHost) this.receiver;
                OverlayEntry entry = (OverlayEntry) this.extra;
                // Unlike cases 19 and 21, nothing is added to the host here; only the disposer is
                // built.
                return new DisposeAction(state, 7, entry);
            }
            case 21: {
                OverlayHost state = (OverlayHost) this.receiver;
                OverlayWatcher watcher = (OverlayWatcher) this.extra;
                state.watchers.add(watcher);
                return new DisposeAction(state, 8, watcher);
            }
            case 22: {
                FloatHolder pendingScroll = (FloatHolder) this.receiver;
                Callback performScroll = (Callback) this.extra;
                // The pending amount is read and reset to zero before the scroll runs. Each amount
                // is used once, and anything added during performScroll stays for the next call.
                float pending = pendingScroll.value;
                pendingScroll.value = 0.0f;
                performScroll.invoke(pending);
                return UnitValue.INSTANCE;
            }
            case 23: {
                return VodPlayerScreenKt.onSubtitleChosen((String) this.receiver, (Callback) this.extra, (String) invokeProp);
            }
            default: {
                ViewTracker tracker = (ViewTracker) this.receiver;
                View view = (View) this.extra;
                // The view is registered at once, and the returned disposer holds the same tracker
                // and view.
                tracker.track(view);
                return new DisposeAction(tracker, 9, view);
            }
        }
    }
}
