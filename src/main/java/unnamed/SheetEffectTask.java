/*
 * Packs many one-argument callbacks into a single class. Each instance stores a kind code and up
 * to three captured objects, and invoke(Object) switches on kind to decide what to do with the
 * argument it receives. Many kinds cast the captured values and forward them, with the argument,
 * to a static helper in a backup, catalog, settings or player class, returning whatever that
 * helper returns. The other kinds do the work inline: clamping an animated value, forwarding
 * text-field edits, drawing highlights and text, building context menus, and turning key commands
 * into cursor, edit and undo or redo steps. All four fields are final and set only in a
 * constructor, so an instance keeps its job for life, and the caller must pass captured objects
 * whose runtime types match the casts of that kind.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.galvotia.player.data.settings.AppSettings;
import com.galvotia.player.data.settings.BackupFormats;
import com.galvotia.player.data.xtream.CatalogDb;
import com.galvotia.player.ui.common.BackupTransfer;
import com.galvotia.player.ui.common.CategoryChoiceDialogKt;
import com.galvotia.player.ui.common.ExtraSettings;
import com.galvotia.player.ui.common.LivaCloudHostKt;
import com.galvotia.player.ui.common.ParentalUi;
import com.galvotia.player.ui.common.PlaybackExtrasKt;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.live.PortraitPlayerKt;
import com.galvotia.player.ui.settings.BackupTexts;
import com.galvotia.player.ui.settings.BackupUiKt;
import com.galvotia.player.ui.settings.PlayerSectionKt;
import com.galvotia.player.ui.settings.RemoteSectionKt;
import com.galvotia.player.ui.settings.SystemSectionKt;
import com.galvotia.player.ui.vod.VodPlayerScreenKt;
import com.galvotia.player.update.SelfUpdateKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Implements the single invoke(Object) of tv0. Kinds 0 to 25 each have their own branch, and any
 * other kind value falls through to the default branch.
 */
public final class SheetEffectTask implements tv0 {
    /**
     * Chooses the switch branch in invoke. The general constructor accepts any int, so a value
     * outside 0–25 ends up in the default slider branch.
     */
    public final int kind;
    /**
     * The meaning and runtime type of these three captured slots depend on kind, and invoke casts
     * them without any instanceof check.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Fixes kind 20. The argument order differs from the storage order: scrollState goes into
     * third, scrollResult into first and textStyle into second, which are the slots case 20 reads
     * back.
     */
    public SheetEffectTask(jg2 scrollState, jg scrollResult, aw2 textStyle) {
        this.kind = 20;
        this.third = scrollState;
        this.first = scrollResult;
        this.second = textStyle;
    }

    /**
     * General constructor for every other kind. The objects fill first, second and third in
     * argument order, and kind is given last.
     */
    public SheetEffectTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fixes kind 6. animationHost is taken but not stored; the continuation goes into second and
     * flingBehavior into third, as case 6 expects.
     */
    public SheetEffectTask(q60 callback, sb3 animationHost, da1 cancellableContinuation, zn2 flingBehavior) {
        this.kind = 6;
        this.first = callback;
        this.second = cancellableContinuation;
        this.third = flingBehavior;
    }

    /**
     * Dispatches on kind. Each branch casts the stored fields and the incoming argument to the
     * types that branch needs, so a mismatch surfaces here as ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        // Stays null unless a branch assigns it. Case 16 returns it directly, and the default of
        // the key-command switch returns it while still null.
        Object result = null;
        // Shared unit value returned by the branches that act only through side effects.
        hb3 unitValue = hb3.a;
        switch (this.kind) {
            case 0: {
                // Clamping step run for each animation frame. It asks animation.b for the bounded
                // form of the current value and acts only when that form differs from the value.
                ue animation = (ue) this.first;
                ag animationState = (ag) this.second;
                jg2 clampedFlag = (jg2) this.third;
                yf animationScope = (yf) obj;
                pa4.g(animationScope, animation.c);
                k52 currentValue = animationScope.e;
                Object clamped = animation.b(currentValue.getValue());
                // Stop the animation once the value has been pushed back inside its bounds
                if (!eq1.a(clamped, currentValue.getValue())) {
                    // The corrected value is written to both holders, the animation's own and
                    // animationState, so they agree once the scope is stopped.
                    animation.c.e.setValue(clamped);
                    animationState.e.setValue(clamped);
                    animationScope.a();
                    // Set true only on the frame where a correction happened; frames whose value
                    // is already equal leave the flag untouched.
                    clampedFlag.d = true;
                }
                return unitValue;
            }
            case 1:
                // Forwards the chosen format, the captured callback and the state holder to
                // BackupUiKt, and returns its result unchanged.
                return BackupUiKt.onFormatChosen((tv0) this.first, (BackupFormats.Format) this.second, (ow1) this.third, (ds0) obj);
            case 2:
                return BackupUiKt.transferDialogState$lambda$32$lambda$31((BackupTransfer.Mode) this.first, (BackupTexts) this.second, (byte[]) this.third, (bg0) obj);
            case 3: {
                // Text-field change handler. It stores every new value, but calls onValueChange
                // only when the text differs from the last text it saw.
                tv0 onValueChange = (tv0) this.first;
                ow1 valueState = (ow1) this.second;
                ow1 lastTextState = (ow1) this.third;
                d53 newValue = (d53) obj;
                valueState.setValue(newValue);
                // Must be computed before lastTextState is overwritten on the next step. For
                // example, last "ab" and new "abc" gives false, so onValueChange("abc") runs; a
                // later value with text "abc" but other fields changed gives true, and no call is
                // made.
                boolean sameText = eq1.a((String) lastTextState.getValue(), newValue.a.e);
                kg text = newValue.a;
                lastTextState.setValue(text.e);
                if (!sameText) {
                    onValueChange.invoke(text.e);
                }
                return unitValue;
            }
            case 4:
                // Forwards the caller's Cursor, together with the captured list, key string and
                // callback, to the catalog's EPG map builder.
                return CatalogDb.buildEpgMap$lambda$1((ArrayList) this.first, (String) this.second, (tv0) this.third, (Cursor) obj);
            case 5:
                return CategoryChoiceDialogKt.CategoryChoiceDialog$lambda$8$lambda$7((ov2) this.first, (ow1) this.second, (ow1) this.third, (Set) obj);
            case 6: {
                // Applies one scroll delta through scrollScope toward scrollTarget, and cancels
                // the continuation when less than the whole delta was used.
                q60 scrollScope = (q60) this.first;
                da1 continuation = (da1) this.second;
                zn2 scrollTarget = (zn2) this.third;
                float delta = (Float) obj;
                float sign;
                // The sign flips the delta when scrollScope.t is false. The consumed amount is
                // multiplied by the same sign, so both values are compared in the caller's
                // direction.
                if (scrollScope.t) {
                    sign = 1.0F;
                } else {
                    sign = -1.0F;
                }
                float scaledDelta = sign * delta;
                bo2 scrollable = scrollScope.s;
                long offset = scrollable.e(scrollable.h(scaledDelta));
                bo2 targetScrollable = scrollTarget.a;
                // Worked example: delta 10 with t false gives scaledDelta -10. If the target path
                // returns -6, consumed is -6 × -1 = 6.
                float consumed = scrollable.g(scrollable.e(targetScrollable.c(targetScrollable.k, offset, 1))) * sign;
                // Because absolute values are compared, a shortfall in either direction cancels.
                // With consumed 6 and delta 10 the message reads "(6.0 < 10.0)".
                if (Math.abs(consumed) < Math.abs(delta)) {
                    String message = "Scroll animation cancelled because scroll was not consumed (" + consumed + " < "
                            + delta + ")";
                    CancellationException cancellation = new CancellationException(message);
                    // Sets the cause to null explicitly. Throwable.initCause may be called only
                    // once, so no cause can be attached later.
                    cancellation.initCause(null);
                    continuation.b(cancellation);
                }
                return unitValue;
            }
            case 7: {
                // Draw pass for a text field. It paints at most one highlight range, then draws
                // the text, clipping to the layout box when needed.
                jh1 textFieldState = (jh1) this.first;
                d53 value = (d53) this.second;
                q02 offsetMapping = (q02) this.third;
                xi0 drawScope = (xi0) obj;
                s53 layoutResult = textFieldState.d();
                // Without a layout result the branch does nothing and returns unit, leaving the
                // canvas untouched.
                if (layoutResult != null) {
                    av canvas = drawScope.h0().q();
                    long start = ((b63) textFieldState.A.getValue()).a;
                    long end = ((b63) textFieldState.B.getValue()).a;
                    r53 box = layoutResult.a;
                    yu1 textPainter = box.b;
                    q53 paragraphInfo = box.a;
                    qb paint = textFieldState.y;
                    long selectionColor = textFieldState.z;
                    // Order of precedence: the range in textFieldState.A first, then B, then the
                    // value's own range b. Only the first range for which b63.c returns false is
                    // painted.
                    if (!b63.c(start)) {
                        paint.e(selectionColor);
                        // Both ends pass through offsetMapping, so the highlight follows the
                        // transformed text rather than the raw offsets. Equal mapped ends paint
                        // nothing.
                        int from = offsetMapping.originalToTransformed(b63.f(start));
                        int to = offsetMapping.originalToTransformed(b63.e(start));
                        if (from != to) {
                            canvas.d(box.i(from, to), paint);
                        }
                    } else if (!b63.c(end)) {
                        // For the B range, the paint colour comes from the paragraph's colour.
                        // When that colour equals 16 it falls back to r00.b, and the result is
                        // then scaled through r00.c with r00.d times 0.2.
                        long textColor = paragraphInfo.b.b();
                        r00 colorValue = new r00(textColor);
                        if (textColor == 16L) {
                            colorValue = null;
                        }
                        long baseColor = colorValue != null ? colorValue.a : r00.b;
                        paint.e(r00.c(baseColor, r00.d(baseColor) * 0.2f));
                        int from = offsetMapping.originalToTransformed(b63.f(end));
                        int to = offsetMapping.originalToTransformed(b63.e(end));
                        if (from != to) {
                            canvas.d(box.i(from, to), paint);
                        }
                    } else if (!b63.c(value.b)) {
                        paint.e(selectionColor);
                        long selection = value.b;
                        int from = offsetMapping.originalToTransformed(b63.f(selection));
                        int to = offsetMapping.originalToTransformed(b63.e(selection));
                        if (from != to) {
                            canvas.d(box.i(from, to), paint);
                        }
                    }
                    // Clipping happens only when box.d() holds and paragraphInfo.f is not 3. The
                    // same flag decides later whether canvas.n() runs, so every canvas.f() here
                    // has a matching canvas.n().
                    boolean clip = box.d() && paragraphInfo.f != 3;
                    if (clip) {
                        long layoutSize = box.c;
                        jf2 bounds = zr3.a(0L,
                                (long) Float.floatToRawIntBits((int) (layoutSize >> 32)) << 32
                                | Float.floatToRawIntBits((int) (layoutSize & 4294967295L)) & 4294967295L);
                        canvas.f();
                        av.o(canvas, bounds);
                    }
                    aw2 textStyleSpec = paragraphInfo.b.a;
                    h33 textAlignment = textStyleSpec.m;
                    f53 brushSpec = textStyleSpec.a;
                    // Missing style parts fall back to h33.b, js2.d and ip0.a, so the painter
                    // calls below always receive non-null values for them.
                    if (textAlignment == null) {
                        textAlignment = h33.b;
                    }
                    js2 textDirection = textStyleSpec.n;
                    if (textDirection == null) {
                        textDirection = js2.d;
                    }
                    yi0 colorSpec = textStyleSpec.p;
                    if (colorSpec == null) {
                        colorSpec = ip0.a;
                    }
                    try {
                        ts brush = brushSpec.c();
                        e53 unsetBrush = e53.a;
                        // With a brush, yu1.j receives it along with brushSpec.a(), or 1.0 for
                        // e53.a. Without a brush, yu1.i receives brushSpec.b(), or r00.b for
                        // e53.a.
                        if (brush != null) {
                            yu1.j(textPainter, canvas, brush, brushSpec != unsetBrush ? brushSpec.a() : 1.0f, textDirection, textAlignment, colorSpec);
                        } else {
                            yu1.i(textPainter, canvas, brushSpec != unsetBrush ? brushSpec.b() : r00.b, textDirection, textAlignment, colorSpec);
                        }
                    } catch (Throwable th) {
                        // The exception path runs the same canvas.n() before rethrowing, so a
                        // failed draw still balances the earlier canvas.f().
                        if (clip) {
                            canvas.n();
                        }
                        throw th;
                    }
                    if (clip) {
                        canvas.n();
                    }
                }
                return unitValue;
            }
            case 8: {
                // Builds menu entries from the request's items in list order. y23 items become
                // clickable entries, e33 items go through v72.h only on API 28 and above, c33
                // items append dn3.b to the builder's list, and other item types are skipped.
                p23 autofillRequest = (p23) this.first;
                Context context = (Context) this.second;
                d33 actionBinder = (d33) this.third;
                n70 menuBuilder = (n70) obj;
                List items = autofillRequest.a;
                int size = items.size();
                for (int index = 0; index < size; index++) {
                    o23 autofillItem = (o23) items.get(index);
                    if (autofillItem instanceof y23) {
                        y23 contextMenuItem = (y23) autofillItem;
                        sb itemAction = new sb(5, contextMenuItem);
                        i30 icon;
                        // An item whose c is 0 gets no icon; any other value wraps the item in
                        // icon content.
                        if (contextMenuItem.c == 0) {
                            icon = null;
                        } else {
                            ld0 iconContent = new ld0(0, contextMenuItem);
                            icon = new i30(-1930700965, iconContent, true);
                        }
                        n70.b(menuBuilder, itemAction, icon, new hd(contextMenuItem, 14, actionBinder), 6);
                    } else if (autofillItem instanceof e33) {
                        if (Build.VERSION.SDK_INT >= 28) {
                            v72.h(menuBuilder, context, (e33) autofillItem);
                        }
                    } else if (autofillItem instanceof c33) {
                        menuBuilder.a.add(dn3.b);
                    }
                }
                return unitValue;
            }
            case 9:
                return FullscreenPlayerKt.renderInfoLine$lambda$3$lambda$2((Context) this.first, (rv0) this.second, (ow1) this.third, (String) obj);
            case 10:
                return LivaCloudHostKt.observeLifecycle$lambda$3$lambda$2((xh1) this.first, (ow1) this.second, (ow1) this.third, (bg0) obj);
            case 11: {
                // Draw step for a label with positive width. It places a horizontal band where
                // modelSync puts the label inside the padded width, widens the band by b0(4) on
                // each side, clamps it to the canvas, passes it to the canvas's l call, and then
                // draws the content. A zero-width label draws the content with no band.
                r33 ghostEdge = (r33) this.first;
                s42 contentPadding = (s42) this.second;
                c7 modelSync = (c7) this.third;
                l60 receiver = (l60) obj;
                // The size is a packed long: the high 32 bits hold the float bits of the width and
                // the low 32 bits those of the height, both decoded with Float.intBitsToFloat.
                long labelSize = ((au2) ghostEdge.get()).a;
                float labelWidth = Float.intBitsToFloat((int) (labelSize >> 32));
                if (labelWidth > 0.0f) {
                    bd1 drawScope = (bd1) receiver;
                    float px = drawScope.b0(4.0f);
                    cv canvasSize = drawScope.d;
                    float px2 = drawScope.b0(contentPadding.a(drawScope.getLayoutDirection()));
                    float px3 = drawScope.b0(contentPadding.b(drawScope.getLayoutDirection()));
                    // The label's start is offset by the leading padding px2, and the space given
                    // to modelSync is the canvas width minus both paddings.
                    float labelStart = modelSync.a(iq1.e(labelWidth),
                            iq1.e(Float.intBitsToFloat((int) (canvasSize.d() >> 32)) - px2 - px3),
                            drawScope.getLayoutDirection()) + px2;
                    float halfWidth = labelWidth / 2.0f;
                    float labelCenter = labelStart + halfWidth;
                    // Example: labelWidth 40, labelStart 10 and px 8 give a centre of 30, left 30
                    // - 20 - 8 = 2 and right 58. Each edge is then clamped to 0 and to the canvas
                    // width.
                    float left = labelCenter - halfWidth - px;
                    float clipLeft = left < 0.0f ? 0.0f : left;
                    float right = labelCenter + halfWidth + px;
                    float canvasWidth = Float.intBitsToFloat((int) (canvasSize.d() >> 32));
                    float clipRight = right > canvasWidth ? canvasWidth : right;
                    float labelHeight = Float.intBitsToFloat((int) (labelSize & 4294967295L));
                    // Vertically the band is centred on 0 and spans the label's height, from
                    // -height/2 to +height/2.
                    float clipTop = -labelHeight / 2.0f;
                    float clipBottom = labelHeight / 2.0f;
                    rj canvasBuilder = canvasSize.e;
                    // r01.q sits in finally, so the count saved by B() is restored even if the
                    // content draw throws.
                    long saveCount = canvasBuilder.B();
                    canvasBuilder.q().f();
                    try {
                        ((rj) ((vo1) canvasBuilder.e).e).q().l(clipLeft, clipTop, clipRight, clipBottom, 0);
                        drawScope.b();
                    } finally {
                        r01.q(canvasBuilder, saveCount);
                    }
                } else {
                    ((bd1) receiver).b();
                }
                return unitValue;
            }
            case 12:
                return PlaybackExtrasKt.applyExtras$lambda$17((Context) this.first, (ExoPlayer) this.second, (PlayerView) this.third, (bg0) obj);
            case 13:
                return PlayerSectionKt.backgroundAudioToggled((ExtraSettings) this.first, (Context) this.second, (op1) this.third, (Boolean) obj);
            case 14:
                return PortraitPlayerKt.categoryListContent$lambda$9$lambda$6$lambda$5((List) this.first, (String) this.second, (tv0) this.third, (mg1) obj);
            case 15:
                return RemoteSectionKt.onAskOptionSelected((AppSettings) this.first, (ParentalUi) this.second, (Context) this.third, (String) obj);
            case 16: {
                // Registers key with entry in stateHolder.e when the key is absent, first removing
                // any value stored for key in stateHolder.d, and returns a ze built from the
                // holder, the key and the entry.
                jl2 stateHolder = (jl2) this.first;
                Object key = this.second;
                ol2 entry = (ol2) this.third;
                iw1 registeredKeys = stateHolder.e;
                if (!registeredKeys.b(key)) {
                    stateHolder.d.remove(key);
                    registeredKeys.m(key, entry);
                    result = new ze(stateHolder, key, entry, 1);
                } else {
                    // A key already registered leads to g82.r with a "Key … was used multiple
                    // times" message. In that case result stays null and is returned.
                    g82.r(key, " was used multiple times ", "Key ");
                }
                return result;
            }
            case 17: {
                // Pointer handler. It starts a selection adjustment at the change position only
                // when manager.i() is true, the text is non-empty, and a state with a layout
                // exists.
                s81 selectionGesture = (s81) this.first;
                g82 adjustment = (g82) this.second;
                jg2 consumed = (jg2) this.third;
                ia2 change = (ia2) obj;
                long position = change.c;
                w43 manager = (w43) selectionGesture.d;
                jh1 state;
                boolean started;
                // The assignment inside the condition reads manager.d once, so the null check and
                // the later layout check use the same object.
                if (manager.i() && manager.l().a.e.length() != 0 && (state = manager.d) != null && state.d() != null) {
                    selectionGesture.e(manager.l(), position, false, adjustment);
                    started = true;
                } else {
                    started = false;
                }
                // Only a started adjustment calls change.a() and sets consumed.d. Otherwise the
                // event and the flag are left as they were.
                if (started) {
                    change.a();
                    consumed.d = true;
                }
                return unitValue;
            }
            case 18:
                return SelfUpdateKt.registerWindowFocusListener$lambda$3((View) this.first, (Context) this.second, (ow1) this.third, (bg0) obj);
            case 19:
                return SystemSectionKt.saveEpgUrl((AppSettings) this.first, (Context) this.second, (ow1) this.third, (String) obj);
            case 20: {
                // Per-item transform over ranged items. The flag records whether the previous item
                // equalled scrollResult, and if so an aw2 item with exactly the same start and end
                // gets its payload replaced.
                jg2 scrollState = (jg2) this.third;
                jg scrollResult = (jg) this.first;
                aw2 style = (aw2) this.second;
                jg current = (jg) obj;
                jg updated;
                if (scrollState.d) {
                    Object item = current.a;
                    int end = current.c;
                    int start = current.b;
                    // Example: scrollResult spans 2..5 and the previous item equalled it. The
                    // current aw2 item at 2..5 becomes a new jg(2, 5, style), or a default aw2
                    // when style is null; an item at 2..6 passes through unchanged.
                    if (item instanceof aw2 && start == scrollResult.b && end == scrollResult.c) {
                        updated = new jg(start, end,
                                style == null
                                ? new aw2(0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null,
                                null, 65535) : style);
                    } else {
                        updated = current;
                    }
                } else {
                    updated = current;
                }
                // The flag is updated only after the result is chosen, so the comparison affects
                // the next item and not this one.
                scrollState.d = scrollResult.equals(current);
                return updated;
            }
            case 21: {
                // Applies a batch of commands through editProcessor. The resulting value is pushed
                // to the session held in sessionRef when one exists, and onValueChange is called
                // either way.
                g71 editProcessor = (g71) this.first;
                tv0 onValueChange = (tv0) this.second;
                ng2 sessionRef = (ng2) this.third;
                List commands = (List) obj;
                l53 session = (l53) sessionRef.d;
                d53 newValue = editProcessor.i(commands);
                if (session != null) {
                    session.a(null, newValue);
                }
                onValueChange.invoke(newValue);
                return unitValue;
            }
            case 22: {
                // Runs one key command: the ordinal picks an editor operation, and some ordinals
                // act on input instead. Ordinals 27–42 repeat the movements of 0–16 (2 and 3
                // swapped as 36 and 35) and then call editor.p(). Ordinals 0–16 and 43 skip that
                // call.
                gb1 command = (gb1) this.first;
                a43 input = (a43) this.second;
                jg2 handled = (jg2) this.third;
                i43 editor = (i43) obj;
                switch (command.ordinal()) {
                    case 0: {
                        // The direction and end-of-text branches clear editor.e.a first. The
                        // line-based branches 10, 11, 13, 14 and their counterparts 29–32 leave it
                        // alone.
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            // When b63.c accepts the range in editor.f, the cursor moves through
                            // i(). Otherwise it collapses to b63.f of the range when editor.f() is
                            // true, or to b63.e when it is false. Case 1 mirrors this with m() and
                            // the ends swapped.
                            if (b63.c(editor.f)) {
                                editor.i();
                                break;
                            }
                            boolean leftToRight = editor.f();
                            long selection = editor.f;
                            if (leftToRight) {
                                int start = b63.f(selection);
                                editor.q(start, start);
                                break;
                            }
                            int end = b63.e(selection);
                            editor.q(end, end);
                        }
                        break;
                    }
                    case 1: {
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            if (b63.c(editor.f)) {
                                editor.m();
                                break;
                            }
                            boolean leftToRight = editor.f();
                            long selection = editor.f;
                            if (leftToRight) {
                                int end = b63.e(selection);
                                editor.q(end, end);
                                break;
                            }
                            int start = b63.f(selection);
                            editor.q(start, start);
                        }
                        break;
                    }
                    case 2: {
                        a63 state = editor.e;
                        state.a = null;
                        kg text = editor.g;
                        String content = text.e;
                        if (content.length() > 0) {
                            // Cases 2 and 3 choose between editor.d() and editor.e() according to
                            // editor.f(), in opposite orders. A null offset leaves the cursor
                            // where it is.
                            if (editor.f()) {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.d();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                                break;
                            }
                            state.a = null;
                            if (content.length() > 0) {
                                Number offset = editor.e();
                                if (offset != null) {
                                    int position = offset.intValue();
                                    editor.q(position, position);
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        a63 state = editor.e;
                        state.a = null;
                        kg text = editor.g;
                        String content = text.e;
                        if (content.length() > 0) {
                            if (editor.f()) {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.e();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                                break;
                            }
                            state.a = null;
                            if (content.length() > 0) {
                                Number offset = editor.d();
                                if (offset != null) {
                                    int position = offset.intValue();
                                    editor.q(position, position);
                                }
                            }
                        }
                        break;
                    }
                    case 4:
                        editor.j();
                        break;
                    case 5:
                        editor.l();
                        break;
                    case 6:
                        editor.o();
                        break;
                    case 7:
                        editor.n();
                        break;
                    case 8:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            if (editor.f()) {
                                editor.o();
                                break;
                            }
                            editor.n();
                        }
                        break;
                    case 9:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            if (editor.f()) {
                                editor.n();
                                break;
                            }
                            editor.o();
                        }
                        break;
                    case 10:
                        if (editor.g.e.length() > 0) {
                            r53 layout = editor.c;
                            if (layout != null) {
                                // Cases 10 and 11 move by g with direction -1 or 1 over layout c.
                                // Cases 13 and 14 do the same with h over layout i. Each does
                                // nothing when its layout is null.
                                int position = editor.g(layout, -1);
                                editor.q(position, position);
                            }
                        }
                        break;
                    case 11:
                        if (editor.g.e.length() > 0) {
                            r53 layout = editor.c;
                            if (layout != null) {
                                int position = editor.g(layout, 1);
                                editor.q(position, position);
                            }
                        }
                        break;
                    // Ordinals 12 and 48 change nothing but still return unit.
                    case 12:
                    case 48:
                        break;
                    case 13:
                        if (editor.g.e.length() > 0) {
                            s53 layoutResult = editor.i;
                            if (layoutResult != null) {
                                int position = editor.h(layoutResult, -1);
                                editor.q(position, position);
                            }
                        }
                        break;
                    case 14:
                        if (editor.g.e.length() > 0) {
                            s53 layoutResult = editor.i;
                            if (layoutResult != null) {
                                int position = editor.h(layoutResult, 1);
                                editor.q(position, position);
                            }
                        }
                        break;
                    case 15:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            // Puts the cursor at offset 0. Case 16 moves it to the text length,
                            // and case 26 spans from 0 to the length.
                            editor.q(0, 0);
                        }
                        break;
                    case 16: {
                        editor.e.a = null;
                        kg text = editor.g;
                        if (text.e.length() > 0) {
                            int length = text.e.length();
                            editor.q(length, length);
                        }
                        break;
                    }
                    case 17:
                        // Ordinals 17–19 act only on input.b and do not touch the editor.
                        input.b.a(false);
                        break;
                    case 18:
                        input.b.o();
                        break;
                    case 19:
                        input.b.c();
                        break;
                    case 20: {
                        // Ordinals 20–25 pass j03 codes 1–6 to editor.a. A null list means no
                        // edits are sent to input.
                        List edits = editor.a(new j03(1));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 21: {
                        List edits = editor.a(new j03(2));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 22: {
                        List edits = editor.a(new j03(3));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 23: {
                        List edits = editor.a(new j03(4));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 24: {
                        List edits = editor.a(new j03(5));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 25: {
                        List edits = editor.a(new j03(6));
                        if (edits != null) {
                            input.a(edits);
                        }
                        break;
                    }
                    case 26: {
                        editor.e.a = null;
                        kg text = editor.g;
                        if (text.e.length() > 0) {
                            editor.q(0, text.e.length());
                        }
                        break;
                    }
                    case 27:
                        editor.i();
                        editor.p();
                        break;
                    case 28:
                        editor.m();
                        editor.p();
                        break;
                    case 29:
                        if (editor.g.e.length() > 0) {
                            r53 layout = editor.c;
                            if (layout != null) {
                                int position = editor.g(layout, -1);
                                editor.q(position, position);
                            }
                        }
                        editor.p();
                        break;
                    case 30:
                        if (editor.g.e.length() > 0) {
                            r53 layout = editor.c;
                            if (layout != null) {
                                int position = editor.g(layout, 1);
                                editor.q(position, position);
                            }
                        }
                        editor.p();
                        break;
                    case 31:
                        if (editor.g.e.length() > 0) {
                            s53 layoutResult = editor.i;
                            if (layoutResult != null) {
                                int position = editor.h(layoutResult, -1);
                                editor.q(position, position);
                            }
                        }
                        editor.p();
                        break;
                    case 32:
                        if (editor.g.e.length() > 0) {
                            s53 layoutResult = editor.i;
                            if (layoutResult != null) {
                                int position = editor.h(layoutResult, 1);
                                editor.q(position, position);
                            }
                        }
                        editor.p();
                        break;
                    case 33:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            editor.q(0, 0);
                        }
                        editor.p();
                        break;
                    case 34: {
                        editor.e.a = null;
                        kg text = editor.g;
                        if (text.e.length() > 0) {
                            int length = text.e.length();
                            editor.q(length, length);
                        }
                        editor.p();
                        break;
                    }
                    case 35: {
                        a63 state = editor.e;
                        state.a = null;
                        kg text = editor.g;
                        String content = text.e;
                        if (content.length() > 0) {
                            if (editor.f()) {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.e();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                            } else {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.d();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                            }
                        }
                        editor.p();
                        break;
                    }
                    case 36: {
                        a63 state = editor.e;
                        state.a = null;
                        kg text = editor.g;
                        String content = text.e;
                        if (content.length() > 0) {
                            if (editor.f()) {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.d();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                            } else {
                                state.a = null;
                                if (content.length() > 0) {
                                    Number offset = editor.e();
                                    if (offset != null) {
                                        int position = offset.intValue();
                                        editor.q(position, position);
                                    }
                                }
                            }
                        }
                        editor.p();
                        break;
                    }
                    case 37:
                        editor.j();
                        editor.p();
                        break;
                    case 38:
                        editor.l();
                        editor.p();
                        break;
                    case 39:
                        editor.o();
                        editor.p();
                        break;
                    case 40:
                        editor.n();
                        editor.p();
                        break;
                    case 41:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            if (editor.f()) {
                                editor.o();
                            } else {
                                editor.n();
                            }
                        }
                        editor.p();
                        break;
                    case 42:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            if (editor.f()) {
                                editor.n();
                            } else {
                                editor.o();
                            }
                        }
                        editor.p();
                        break;
                    case 43:
                        editor.e.a = null;
                        if (editor.g.e.length() > 0) {
                            long selection = editor.f;
                            // Uses the low 32 bits of editor.f as the collapse point. For example,
                            // (3L << 32) | 7 gives q(7, 7).
                            int end = (int) (selection & 4294967295L);
                            editor.q(end, end);
                        }
                        break;
                    case 44: {
                        // When input.e is false, enter inserts "\n" as a one-item list through
                        // input.a. When it is true, handled takes whatever the keyboard action
                        // returns for input.k.
                        if (!input.e) {
                            input.a(m00.i(new r10("\n", 1)));
                            break;
                        }
                        a80 keyboardActions = input.a.x;
                        int imeAction = input.k;
                        handled.d = keyboardActions.e.r.b(imeAction);
                        break;
                    }
                    case 45:
                        // Tab mirrors enter: it inserts "\t" when input.e is false, and otherwise
                        // only sets handled to false.
                        if (!input.e) {
                            input.a(m00.i(new r10("\t", 1)));
                            break;
                        }
                        handled.d = false;
                        break;
                    case 46: {
                        // Undo records the editor's current value through input.h.a first. It then
                        // steps back only when the top entry has one beneath it: the top moves
                        // onto the redo chain, history.c drops by its text length (for example 10
                        // - 3 for "abc" gives 7), and the entry beneath becomes the result.
                        input.h.a(d53.a(editor.h, editor.g, editor.f, 4));
                        fb3 history = input.h;
                        wj2 undoTop = history.a;
                        if (undoTop != null) {
                            wj2 previous = (wj2) undoTop.e;
                            if (previous != null) {
                                history.a = previous;
                                history.c -= ((d53) undoTop.f).a.e.length();
                                d53 undone = (d53) undoTop.f;
                                wj2 redoTop = history.b;
                                history.b = new wj2(redoTop, 7, undone);
                                result = (d53) previous.f;
                            }
                        }
                        // With no entry beneath the top, result stays null and input.j is not
                        // called.
                        if (result != null) {
                            input.j.invoke(result);
                        }
                        break;
                    }
                    case 47: {
                        // Redo pops the redo top, pushes it onto the undo chain, and adds its text
                        // length to history.c (for example 7 + 4 for "abcd" gives 11). An empty
                        // redo chain reports nothing.
                        fb3 history = input.h;
                        wj2 redoTop = history.b;
                        if (redoTop != null) {
                            history.b = (wj2) redoTop.e;
                            d53 redone = (d53) redoTop.f;
                            wj2 undoTop = history.a;
                            history.a = new wj2(undoTop, 7, redone);
                            int totalLength = history.c;
                            history.c = redone.a.e.length() + totalLength;
                            result = (d53) redoTop.f;
                        }
                        if (result != null) {
                            input.j.invoke(result);
                        }
                        break;
                    }
                    default:
                        // An unknown ordinal calls tc1.j() and returns result, which is still null
                        // at this point.
                        tc1.j();
                        return result;
                }
                // Every handled ordinal, including undo and redo, returns unit here, replacing the
                // value they placed in result.
                result = unitValue;
                return result;
            }
            case 23: {
                // Builds the text context menu in a fixed order. A separator comes first, then
                // cut, copy, paste and select-all when each is allowed, autofill on API 26 and
                // above, and a closing separator.
                w43 controller = (w43) this.first;
                i90 coroutineScope = (i90) this.second;
                Context context = (Context) this.third;
                n23 menuArgs = (n23) obj;
                bw1 menuItems = menuArgs.a;
                c33 separator = c33.b;
                menuItems.a(separator);
                // Cut needs a range rejected by b63.c, controller.h() true, f not an n52 and h
                // non-null. Copy uses the same test without h(), and paste needs h(), x true and h
                // non-null.
                boolean canCut = !b63.c(controller.l().b) && controller.h() && !(controller.f instanceof n52) && controller.h != null;
                q43 selectionAction = new q43(controller, null, 1);
                // The cut, copy and paste actions run through a by1 bound to coroutineScope, while
                // select-all and autofill use a53 actions directly. Each action object is built
                // whether or not its entry is added.
                by1 actionLauncher = new by1(coroutineScope, 13, selectionAction);
                Resources resources = context.getResources();
                p42 cutFunction = new p42(actionLauncher, 14, null);
                if (canCut) {
                    String label = resources.getString(android.R.string.cut);
                    menuItems.a(new y23(a64.a, label, android.R.attr.actionModeCutDrawable, cutFunction));
                }
                boolean canCopy = !b63.c(controller.l().b) && !(controller.f instanceof n52) && controller.h != null;
                q43 selectionAction2 = new q43(controller, null, 2);
                by1 actionLauncher2 = new by1(coroutineScope, 13, selectionAction2);
                Resources copyResources = context.getResources();
                p42 copyFunction = new p42(actionLauncher2, 14, null);
                if (canCopy) {
                    String label = copyResources.getString(android.R.string.copy);
                    menuItems.a(new y23(a64.b, label, android.R.attr.actionModeCopyDrawable, copyFunction));
                }
                boolean canPaste = controller.h() && ((Boolean) controller.x.getValue()).booleanValue() && controller.h != null;
                q43 selectionAction3 = new q43(controller, null, 3);
                by1 actionLauncher3 = new by1(coroutineScope, 13, selectionAction3);
                Resources pasteResources = context.getResources();
                p42 pasteFunction = new p42(actionLauncher3, 14, null);
                if (canPaste) {
                    String label = pasteResources.getString(android.R.string.paste);
                    menuItems.a(new y23(a64.c, label, android.R.attr.actionModePasteDrawable, pasteFunction));
                }
                // Select-all is offered unless b63.d of the range equals the text length. For
                // example, text length 5 with b63.d giving 5 leaves it out.
                boolean canSelectAll = b63.d(controller.l().b) != controller.l().a.e.length();
                a53 selectAllDismiss = new a53(controller, 0);
                a53 selectAllAction = new a53(controller, 1);
                Resources selectAllResources = context.getResources();
                p42 selectAllFunction = new p42(selectAllAction, 14, selectAllDismiss);
                if (canSelectAll) {
                    String label = selectAllResources.getString(android.R.string.selectAll);
                    menuItems.a(new y23(a64.d, label, android.R.attr.actionModeSelectAllDrawable, selectAllFunction));
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    z23 autofillType = z23.Autofill;
                    // Autofill needs controller.h() and a range that b63.c accepts, the reverse of
                    // the range test used for cut and copy.
                    boolean canAutofill = controller.h() && b63.c(controller.l().b);
                    a53 autofillAction = new a53(controller, 2);
                    Resources autofillResources = context.getResources();
                    p42 autofillFunction = new p42(autofillAction, 14, null);
                    if (canAutofill) {
                        Object key = autofillType.d;
                        String label = autofillResources.getString(autofillType.e);
                        int drawable = autofillType.f;
                        menuItems.a(new y23(key, label, drawable, autofillFunction));
                    }
                }
                menuItems.a(separator);
                return unitValue;
            }
            case 24:
                // Kinds 24, 25 and the default branch forward to VOD player helpers. Any kind
                // outside 0–25 lands in the default and is cast for applySliderValue.
                return VodPlayerScreenKt.bindPlayerLifecycle((Context) this.first, (ExoPlayer) this.second, (ow1) this.third, (bg0) obj);
            case 25:
                return VodPlayerScreenKt.onTextInput((String) this.first, (tv0) this.second, (ow1) this.third, (String) obj);
            default:
                return VodPlayerScreenKt.applySliderValue((ExoPlayer) this.first, (ow1) this.second, (ow1) this.third, (Float) obj);
        }
    }
}
