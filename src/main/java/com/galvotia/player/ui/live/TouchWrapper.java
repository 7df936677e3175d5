/*
 * Stacks a transparent, full-size overlay over a media3 PlayerView and turns the overlay's raw
 * MotionEvents into tap, channel-swipe and side-drag callbacks. The gesture state lives in fields.
 * ACTION_DOWN records the start point, ACTION_MOVE may classify the drag into a side mode and
 * stream height fractions, and ACTION_UP or ACTION_CANCEL fires the closing callback and resets
 * the mode. Callers attach the player with attachPlayer and install handlers and flags through the
 * setters. Flags are read during gestures, so a change affects later events.
 */
package com.galvotia.player.ui.live;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Touch layer for the player: an invisible overlay ABOVE the PlayerView.
 * Gestures:
 *  - tap → [onVideoTap]
 *  - vertical swipe → [onSwipeDown] / [onSwipeUp] when [swipeChannels]
 *  - with [sideGestures], a vertical drag in the left or right third →
 *    [onSideDrag] with mode -1/1 and a FRACTION of the height
 *    (dragUp = positive), then [onSideDragEnd] when the drag ends
 */
public final class TouchWrapper extends FrameLayout {
    public static final int $stable = 8;

    private final View touchOverlay;
    private Function0<Unit> onVideoTap = TouchWrapper::defaultVideoTapAction;
    /** mode ±1 = left/right side, dragUp = positive, screen fractions. */
    private Function2<Integer, Float, Unit> onSideDrag = (mode, deltaFraction) -> defaultSideDragAction(mode, deltaFraction);
    private Function0<Unit> onSideDragEnd = TouchWrapper::defaultSideDragEndAction;
    private Function0<Unit> onSwipeUp = TouchWrapper::defaultSwipeUpAction;
    private Function0<Unit> onSwipeDown = TouchWrapper::defaultSwipeDownAction;
    private boolean sideGestures;
    private boolean leftGesture = true;
    private boolean rightGesture = true;
    private boolean swipeChannels = true;

    private final float touchSlop;
    /**
     * 56 dp in pixels, e.g. 112 px at density 2.0: the vertical travel a release needs to count as
     * a channel swipe.
     */
    private final float swipeThresholdPx;

    private float downX;
    private float downY;
    /**
     * Y of the last side-drag sample; each onSideDrag fraction is measured from here, not from
     * downY.
     */
    private float lastY;
    /** 0 none, -1 left, 1 right, 2 middle or horizontal (no action), 3 disabled side. */
    private int sideMode;

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    public TouchWrapper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float dp = context.getResources().getDisplayMetrics().density;
        swipeThresholdPx = 56f * dp;

        touchOverlay = new View(context);
        touchOverlay.setClickable(true);
        touchOverlay.setFocusable(false);
        touchOverlay.setBackgroundColor(Color.TRANSPARENT);
        touchOverlay.setOnTouchListener((view, event) -> {
            // always consume; touches never reach the PlayerView.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    lastY = event.getY();
                    // Reset on every down as well, so a gesture that never delivered UP or CANCEL
                    // cannot leak its mode into the next one.
                    sideMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Classification happens at most once per gesture and only with sideGestures
                    // on. While it is off, sideMode stays 0 and the release is judged as a tap or
                    // swipe.
                    if (sideGestures && sideMode == 0) {
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                            // The side is taken from where the finger went down. On a view 1080 px
                            // wide, downX 200 is left, 900 is right and 500 is middle (2); a side
                            // whose gesture flag is off becomes 3.
                            float third = view.getWidth() / 3f;
                            if (downX < third) sideMode = leftGesture ? -1 : 3;
                            else if (downX > view.getWidth() - third) sideMode = rightGesture ? 1 : 3;
                            else sideMode = 2;
                            // Restarting from the current Y drops the slop distance, so the
                            // onSideDrag call on this same event reports 0.
                            lastY = event.getY();
                        } else if (Math.abs(dx) > touchSlop) {
                            sideMode = 2;
                        }
                    }
                    if (sideMode == -1 || sideMode == 1) {
                        float viewHeight = view.getHeight();
                        // Upward movement gives a positive fraction: going from lastY 1000 to 904
                        // on a view 1920 px tall sends 96 / 1920 = 0.05. A height below 1 is
                        // treated as 1 to avoid dividing by zero.
                        float frac = (lastY - event.getY()) / (viewHeight < 1 ? 1 : viewHeight);
                        onSideDrag.invoke(sideMode, frac);
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (sideMode == -1 || sideMode == 1) {
                        onSideDragEnd.invoke();
                        sideMode = 0;
                    } else if (sideMode == 3) {
                        // A vertical drag on a disabled side is swallowed: it produces no callback
                        // at all.
                        sideMode = 0;
                    } else {
                        // Modes 0 and 2 both land here, so a vertical drag in the middle third can
                        // still switch channels.
                        sideMode = 0;
                        float slopeX = event.getX() - downX;
                        float slopeY = event.getY() - downY;
                        // A swipe needs at least swipeThresholdPx of vertical travel, and more
                        // vertical than horizontal travel. A qualifying swipe with swipeChannels
                        // off fires nothing. Every other release, long horizontal drags included,
                        // counts as a tap.
                        if (Math.abs(slopeY) >= swipeThresholdPx && Math.abs(slopeY) > Math.abs(slopeX)) {
                            if (swipeChannels) {
                                if (slopeY > 0) onSwipeDown.invoke();
                                else onSwipeUp.invoke();
                            }
                        } else {
                            // performClick first so accessibility services see the click, as
                            // Android expects from views with touch listeners.
                            view.performClick();
                            onVideoTap.invoke();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (sideMode == -1 || sideMode == 1) onSideDragEnd.invoke();
                    sideMode = 0;
                    break;
                default:
                    break;
            }
            return true;
        });
        addView(touchOverlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void attachPlayer(PlayerView player) {
        // Index 0 places the player beneath every existing child. A player still parented to
        // another view makes addView throw IllegalStateException.
        if (player.getParent() != this) {
            addView(player, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // keep the overlay above the player so it gets the touches
        touchOverlay.bringToFront();
    }

    public final boolean getSideGestures() { return sideGestures; }
    public final void setSideGestures(boolean v) { sideGestures = v; }
    public final boolean getLeftGesture() { return leftGesture; }
    public final void setLeftGesture(boolean v) { leftGesture = v; }
    public final boolean getRightGesture() { return rightGesture; }
    public final void setRightGesture(boolean v) { rightGesture = v; }
    public final boolean getSwipeChannels() { return swipeChannels; }
    public final void setSwipeChannels(boolean v) { swipeChannels = v; }

    public final Function0<Unit> getOnSwipeUp() { return onSwipeUp; }

    public final void setOnSwipeUp(Function0<Unit> v) { onSwipeUp = v; }

    public final Function0<Unit> getOnSwipeDown() { return onSwipeDown; }

    public final void setOnSwipeDown(Function0<Unit> v) { onSwipeDown = v; }

    public final Function0<Unit> getOnVideoTap() { return onVideoTap; }

    public final void setOnVideoTap(Function0<Unit> v) { onVideoTap = v; }

    public final Function2<Integer, Float, Unit> getOnSideDrag() { return onSideDrag; }

    public final void setOnSideDrag(Function2<Integer, Float, Unit> v) { onSideDrag = v; }

    public final Function0<Unit> getOnSideDragEnd() { return onSideDragEnd; }

    public final void setOnSideDragEnd(Function0<Unit> v) { onSideDragEnd = v; }

    // region Default Lambda Parameter Values

    private static Unit defaultVideoTapAction() {
        return Unit.INSTANCE;
    }

    /**
     * Like the other defaults, it ignores its arguments and returns Unit, so with no handler set,
     * side drags do nothing.
     */
    private static Unit defaultSideDragAction(int mode, float deltaFraction) {
        return Unit.INSTANCE;
    }

    private static Unit defaultSideDragEndAction() {
        return Unit.INSTANCE;
    }

    private static Unit defaultSwipeUpAction() {
        return Unit.INSTANCE;
    }

    private static Unit defaultSwipeDownAction() {
        return Unit.INSTANCE;
    }

    // endregion
}
