/*
 * Packs many small one-argument callbacks into one class. The constructor stores a case number and
 * a captured object, and invoke switches on that number to run the matching body against the
 * argument. The cases range widely. Some are toString helpers that print a self-reference as a
 * placeholder. One draws a shape's border through an offscreen bitmap kept in a per-border cache.
 * Two turn drag deltas into whole-step moves of list and pager states. Each case casts the
 * captured object and the argument to the types it expects, so a mismatched pairing fails with a
 * ClassCastException when invoked. Cases that only cause effects return the shared unit value
 * hb3.a.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.media3.ui.PlayerView;

import com.galvotia.player.data.settings.ArrangedCategory;
import com.galvotia.player.data.settings.ForeignImport;
import com.galvotia.player.data.settings.SectionSettings;
import com.galvotia.player.ui.common.BrightnessController;
import com.galvotia.player.ui.common.PlaybackExtrasKt;
import com.galvotia.player.ui.common.PlayerControlsKt;
import com.galvotia.player.ui.live.FullscreenPlayerKt;
import com.galvotia.player.ui.live.TouchWrapper;
import com.galvotia.player.ui.login.LoginScreenKt;
import com.galvotia.player.ui.login.QrLoginServer;
import com.galvotia.player.ui.settings.AccountsPanelKt;
import com.galvotia.player.ui.settings.CategoryManagerScreenKt;
import com.galvotia.player.ui.vod.BrightnessSeekHandler;
import com.galvotia.player.ui.vod.DetailRowsKt;

import java.util.Map;

import org.json.JSONObject;

/**
 * An instance is bound to one case for its whole life; kind 0 to 28 pick explicit branches, and
 * every other number, 29 included, runs the default branch.
 */
public final class SwitchLambda implements tv0 {
    /**
     * The value each case casts to its own type. Only case 25 checks it for null; every other case
     * dereferences or casts it directly.
     */
    public final Object target;
    public final int kind;

    public SwitchLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The third argument is accepted but never stored, so an instance built here behaves exactly
     * like one from the two-argument constructor with the same kind and target.
     */
    public SwitchLambda(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p1) {
        int kind = this.kind;
        // These locals are shared by all cases. i serves as a flag in cases 6 and 8 and as the
        // loop counter in case 13. consumed stays 0 in cases 19 and 24 when a drag is refused, and
        // result is what case 17 returns for an unknown outline.
        int i = 0;
        float consumed = 0.0F;
        kg1 nextPage = null;
        fe1 nextItem = null;
        Object result = null;
        boolean defaultMatch = true;
        hb3 unit = hb3.a;
        Object target = this.target;
        switch (kind) {
            case 0:
                // An element that is the collection itself prints as a placeholder instead of
                // recursing into its own toString.
                return p1 == (e0) target ? "(this Collection)" : String.valueOf(p1);
            case 1:
                {
                    s62 map = (s62) target;
                    Map.Entry entry = (Map.Entry) p1;
                    Object key = entry.getKey();
                    // Either side of the entry that is the map itself prints as "(this Map)", so a
                    // map holding itself formats as key=value without recursing.
                    String keyText = key == map ? "(this Map)" : String.valueOf(key);
                    StringBuilder builder = new StringBuilder(keyText).append('=');
                    Object value = entry.getValue();
                    return builder.append(value != map ? String.valueOf(value) : "(this Map)").toString();
                }
            case 2:
                return AccountsPanelKt.focusFirstField((or0) target, (rb1) p1);
            case 3:
                {
                    h6 holder = (h6) target;
                    n23 args = (n23) p1;
                    // Calls the holder's stored function t with the argument and a value that
                    // jc4.a reads from the composition local AndroidCompositionLocals_androidKt.b
                    // for this holder.
                    holder.t.invoke(args, jc4.a(holder, AndroidCompositionLocals_androidKt.b));
                    return unit;
                }
            case 4:
                {
                    s02 selection = (s02) target;
                    iq2 receiver = (iq2) p1;
                    hq2 key = op2.a;
                    // Registers an np2 under key op2.a that carries the Cursor handle, the
                    // selection's current position from a() and the Middle anchor. The flag true
                    // is passed along unchanged.
                    long position = selection.a();
                    mp2 anchor = mp2.Middle;
                    uz0 handle = uz0.Cursor;
                    receiver.a(key, new np2(handle, position, anchor, true));
                    return unit;
                }
            case 5:
                return new v5(6, (tp) target);
            case 6:
                {
                    fr border = (fr) target;
                    au scope = (au) p1;
                    float width = border.u;
                    vo1 drawResult;
                    // Draws the border only when the scaled width is non-negative and au2.b of the
                    // draw size is positive; otherwise the draw goes through d3(8) instead.
                    if (scope.a() * width >= 0.0F && au2.b(scope.d.d()) > 0.0F) {
                        float strokeWidth;
                        // A width that ah0.c treats as equal to zero still gets a stroke of 1. Any
                        // other width is multiplied by scope.a() and rounded up, e.g. 1.5 × 2.0 =
                        // 3.0 gives 3 and 1.2 × 2.0 = 2.4 gives 3.
                        if (ah0.c(border.u, 0.0F)) {
                            strokeWidth = 1.0F;
                        } else {
                            float borderWidth = border.u;
                            strokeWidth = (float) Math.ceil(scope.a() * borderWidth);
                        }
                        // Caps the stroke at half of au2.b of the size, rounded up. For example, a
                        // stroke of 5 against a value of 7 gives min(5, ceil(3.5)) = 4.
                        float stroke = Math.min(strokeWidth, (float) Math.ceil(au2.b(scope.d.d()) / 2.0F));
                        float halfStroke = stroke / 2.0F;
                        // Packs the half stroke into both 32-bit halves of a long, high half
                        // first. This is the float-pair encoding the size long also uses, and it
                        // is the origin of the inset rectangle.
                        long topLeft = (long) Float.floatToRawIntBits(halfStroke) << 32
                                | Float.floatToRawIntBits(halfStroke) & 0xffffffffL;
                        // The size long holds the width in its high 32 bits and the height in its
                        // low 32 bits. Subtracting one stroke (half on each side) gives the inset
                        // size, e.g. 100×40 with stroke 4 gives 96×36.
                        float insetWidth = Float.intBitsToFloat((int) (scope.d.d() >> 32)) - stroke;
                        float insetHeight = Float.intBitsToFloat((int) (scope.d.d() & 0xffffffffL)) - stroke;
                        long insetSize = (long) Float.floatToRawIntBits(insetWidth) << 32
                                | Float.floatToRawIntBits(insetHeight) & 0xffffffffL;
                        float doubleStroke = stroke * 2.0F;
                        boolean fillArea;
                        // When two strokes exceed au2.b of the size, the shape is filled rather
                        // than stroked.
                        if (doubleStroke > au2.b(scope.d.d())) {
                            fillArea = true;
                        } else {
                            fillArea = false;
                        }
                        // The shape w turns the size and layout direction into one of three
                        // outline kinds: generic path (q32), round rectangle (s32) or plain
                        // rectangle (r32).
                        jo3 outline = border.w.a(scope.d.d(), scope.d.getLayoutDirection(), scope);
                        if (outline instanceof q32) {
                            ts brush = border.v;
                            q32 generic = (q32) outline;
                            yb outlinePath = generic.a;
                            if (fillArea) {
                                drawResult = scope.b(new s(generic, 8, brush));
                            } else {
                                rq colorFilter;
                                int configType;
                                // A brush of type wv2 requests bitmap config type 1 and a color
                                // filter made from its color at alpha 1.0. Any other brush uses
                                // config type 0 and no filter.
                                if (brush instanceof wv2) {
                                    long color = r00.c(((wv2) brush).a, 1.0F);
                                    colorFilter = new rq(color, 5);
                                    configType = 1;
                                } else {
                                    configType = 0;
                                    colorFilter = null;
                                }
                                jf2 bounds = outlinePath.d();
                                float top = bounds.b;
                                float left = bounds.a;
                                // The br cache stored on the border keeps the bitmap, canvas, draw
                                // scope and path across draws, so repeated frames reuse them. The
                                // cache is created on first use.
                                br cache = border.t;
                                if (cache == null) {
                                    cache = new br();
                                    border.t = cache;
                                }
                                yb borderPath = cache.d;
                                if (borderPath == null) {
                                    borderPath = ac.a();
                                    cache.d = borderPath;
                                }
                                // Resets the cached path, adds the outline bounds to it, then
                                // combines it with the outline path using operation 0.
                                borderPath.f();
                                yb.b(borderPath, bounds);
                                borderPath.e(borderPath, outlinePath, 0);
                                ng2 bitmapRef = new ng2();
                                // The offscreen size is the outline bounds rounded up to whole
                                // pixels, packed as ints with width high and height low. For
                                // example, a left of 10.2 and a right of 60.0 give ceil(49.8) =
                                // 50.
                                long pathSize = (long) (int) (float) Math.ceil(bounds.c - left) << 32
                                        | (int) (float) Math.ceil(bounds.d - top) & 0xffffffffL;
                                br borderCache = border.t;
                                za bitmap = borderCache.a;
                                y7 canvas = borderCache.b;
                                z31 currentConfig;
                                if (bitmap != null) {
                                    Bitmap.Config config = bitmap.a.getConfig();
                                    int configValue = w71.L(config);
                                    currentConfig = new z31(configValue);
                                } else {
                                    currentConfig = null;
                                }
                                // i becomes 1 when the cached bitmap's config is usable: either
                                // w71.L converts it to 0, or it equals the requested configType.
                                // With no cached bitmap, i stays 0.
                                if (currentConfig == null || currentConfig.a != 0) {
                                    z31 existingConfig;
                                    if (bitmap != null) {
                                        Bitmap.Config config = bitmap.a.getConfig();
                                        int configValue = w71.L(config);
                                        existingConfig = new z31(configValue);
                                    } else {
                                        existingConfig = null;
                                    }
                                    if (existingConfig != null && configType == existingConfig.a) {
                                        i = 1;
                                    }
                                } else {
                                    i = 1;
                                }
                                reuse: {
                                    // The cached bitmap and canvas are kept only if both exist,
                                    // the draw size fits inside the bitmap in both dimensions, and
                                    // the config check set i. Otherwise a bitmap of pathSize with
                                    // configType is allocated and a new canvas wraps it, and both
                                    // replace the cached ones.
                                    if (bitmap != null && canvas != null) {
                                        float scopeWidth = Float.intBitsToFloat((int) (scope.d.d() >> 32));
                                        Bitmap androidBitmap = bitmap.a;
                                        if (!(scopeWidth > androidBitmap.getWidth())
                                                && (!(Float.intBitsToFloat((int) (scope.d.d() & 0xffffffffL))
                                                > androidBitmap.getHeight()) && i != 0)) {
                                            break reuse;
                                        }
                                    }
                                    // The cached bitmap is missing, too small or of another config
                                    bitmap = ah4.a((int) (pathSize >> 32), (int) (pathSize & 0xffffffffL), configType);
                                    borderCache.a = bitmap;
                                    Canvas emptyCanvas = z7.a;
                                    canvas = new y7();
                                    Bitmap androidBitmap = w71.a(bitmap);
                                    canvas.a = new Canvas(androidBitmap);
                                    borderCache.b = canvas;
                                }
                                cv drawScope = borderCache.c;
                                if (drawScope == null) {
                                    drawScope = new cv();
                                    borderCache.c = drawScope;
                                }
                                rj drawContext = drawScope.e;
                                bv drawParams = drawScope.d;
                                long size = nh4.a(pathSize);
                                ic1 layoutDirection = scope.d.getLayoutDirection();
                                // The shared draw parameters are pointed at the offscreen canvas
                                // and size for this pass. The previous values are saved here and
                                // put back once drawing finishes, so the cached draw scope is left
                                // as it was found.
                                le0 previousDensity = drawParams.a;
                                xi0 canvasScope = drawScope;
                                ic1 previousLayoutDirection = drawParams.b;
                                av previousCanvas = drawParams.c;
                                long previousSize = drawParams.d;
                                drawParams.a = scope;
                                drawParams.b = layoutDirection;
                                drawParams.c = canvas;
                                drawParams.d = size;
                                canvas.f();
                                // Paints r00.b over the whole offscreen size before any outline
                                // drawing, so this pass starts from a known state even when the
                                // bitmap is reused.
                                xi0.d0(canvasScope, r00.b, 0L, size, 0.0F, 58);
                                // Translating by minus the bounds origin moves the outline so its
                                // bounds begin at the bitmap's top-left corner. The finally block
                                // below reverses the translation even if drawing throws.
                                float translateX = -left;
                                float translateY = -top;
                                ((vo1) drawContext.e).C(translateX, translateY);
                                try {
                                    // Strokes the outline at double the stroke width with the
                                    // border brush, then draws the combined border path over it in
                                    // a second, scaled pass.
                                    xi0.X(canvasScope, generic.a, brush, 0.0F, new ny2(doubleStroke, 0.0F, 0, 0, 30), 52);
                                    // The scale factors are (w+1)/w and (h+1)/h, which enlarge the
                                    // drawing by one pixel per axis about the center. For example,
                                    // a 50-pixel width gives 51/50 = 1.02. The canvas state is
                                    // saved before scaling and restored in the finally block.
                                    float scaleX = (Float.intBitsToFloat((int) (canvasScope.d() >> 32)) + 1.0F)
                                            / Float.intBitsToFloat((int) (canvasScope.d() >> 32));
                                    float scaleY = (Float.intBitsToFloat((int) (canvasScope.d() & 0xffffffffL)) + 1.0F)
                                            / Float.intBitsToFloat((int) (canvasScope.d() & 0xffffffffL));
                                    long center = canvasScope.u0();
                                    long savedSize = drawContext.B();
                                    drawContext.q().f();
                                    try {
                                        ((vo1) drawContext.e).y(scaleX, scaleY, center);
                                        xi0.X(canvasScope, borderPath, brush, 0.0F, null, 28);
                                    } finally {
                                        drawContext.q().n();
                                        drawContext.U(savedSize);
                                    }
                                } finally {
                                    ((vo1) drawContext.e).C(-translateX, -translateY);
                                }
                                canvas.n();
                                drawParams.a = previousDensity;
                                drawParams.b = previousLayoutDirection;
                                drawParams.c = previousCanvas;
                                drawParams.d = previousSize;
                                // Readies the bitmap, stores it in bitmapRef, and returns a draw
                                // step (er) that paints it at the outline bounds through the color
                                // filter chosen above.
                                bitmap.a.prepareToDraw();
                                bitmapRef.d = bitmap;
                                drawResult = scope.b(new er(bounds, bitmapRef, pathSize, colorFilter));
                            }
                        } else if (outline instanceof s32) {
                            ts brush = border.v;
                            hk2 roundRect = ((s32) outline).a;
                            // When o54.b accepts the round rectangle, a dr step draws it directly
                            // from the first corner radius, the stroke values and the inset origin
                            // and size, with no path.
                            if (o54.b(roundRect)) {
                                long cornerRadius = roundRect.e;
                                ny2 strokeStyle = new ny2(stroke, 0.0F, 0, 0, 30);
                                drawResult = scope.b(new dr(fillArea, brush, cornerRadius, halfStroke, stroke, topLeft, insetSize, strokeStyle));
                            } else {
                                br cache = border.t;
                                if (cache == null) {
                                    cache = new br();
                                    border.t = cache;
                                }
                                yb borderPath = cache.d;
                                if (borderPath == null) {
                                    borderPath = ac.a();
                                    cache.d = borderPath;
                                }
                                borderPath.f();
                                yb.c(borderPath, roundRect);
                                // When stroking, an inner round rectangle inset by one stroke,
                                // each corner radius adjusted by ga4.e with the stroke, is
                                // combined with the outer one using operation 0. A filled border
                                // keeps only the outer shape.
                                if (!fillArea) {
                                    yb innerPath = ac.a();
                                    float innerWidth = roundRect.c - roundRect.a - stroke;
                                    float innerHeight = roundRect.d - roundRect.b - stroke;
                                    long topLeftRadius = ga4.e(roundRect.e, stroke);
                                    long topRightRadius = ga4.e(roundRect.f, stroke);
                                    long bottomLeftRadius = ga4.e(roundRect.h, stroke);
                                    long bottomRightRadius = ga4.e(roundRect.g, stroke);
                                    yb.c(innerPath, new hk2(stroke, stroke, innerWidth, innerHeight, topLeftRadius,
                                            topRightRadius, bottomRightRadius, bottomLeftRadius));
                                    borderPath.e(borderPath, innerPath, 0);
                                }
                                drawResult = scope.b(new s(borderPath, 7, brush));
                            }
                        } else if (outline instanceof r32) {
                            ts brush = border.v;
                            // Filling uses origin 0, the full size and style ip0.a. Stroking uses
                            // the half-stroke origin and inset size, so a centered stroke stays
                            // within bounds: for 100×40 with stroke 4, the rect spans 2 to 98 and
                            // the stroke covers 0 to 100.
                            long offset = fillArea ? 0L : topLeft;
                            long rectSize = fillArea ? scope.d.d() : insetSize;
                            yi0 style = fillArea ? ip0.a : new ny2(stroke, 0.0F, 0, 0, 30);
                            drawResult = scope.b(new cr(brush, offset, rectSize, style));
                        } else {
                            // Any other outline kind goes to tc1.j() and produces no draw result.
                            tc1.j();
                            drawResult = null;
                        }
                    } else {
                        drawResult = scope.b(new d3(8));
                    }
                    return drawResult;
                }
            case 7:
                return CategoryManagerScreenKt.toggleHiddenSetting((ArrangedCategory) target, (SectionSettings) p1);
            case 8:
                {
                    jg2 filterState = (jg2) target;
                    o93 node = (o93) p1;
                    // The flag latches: once any node passed in has r set, d stays true for every
                    // later call. The return is its negation, so nodes with r = false, true, false
                    // return true, false, false.
                    if (!filterState.d) {
                        if (((in2) node).r) {
                            i = 1;
                        }
                    } else {
                        i = 1;
                    }
                    filterState.d = i != 0;
                    return (i ^ 1) != 0;
                }
            case 9:
                // Forwards the captured index array and the argument to
                // DetailRowsKt.updateRowIndices.
                return DetailRowsKt.updateRowIndices((int[]) target, (ds0) p1);
            case 10:
                {
                    eo1 action = (eo1) target;
                    action.invoke();
                    return unit;
                }
            case 11:
                {
                    BrightnessSeekHandler handler = (BrightnessSeekHandler) target;
                    ia2 change = (ia2) p1;
                    // Passes the change together with the low 32 bits of rp3.g(change, false) read
                    // as a float, the same half that holds height in the size longs above. It then
                    // calls a() on the change after the handler has seen it.
                    handler.invoke(change, Float.intBitsToFloat((int) (rp3.g(change, false) & 0xffffffffL)));
                    change.a();
                    return unit;
                }
            case 12:
                {
                    lk0 current = (lk0) target;
                    lk0 command = (lk0) p1;
                    // Marks the command that is the current one with " > " and pads every other
                    // with three spaces, so the descriptions line up in a listing.
                    String marker = current == command ? " > " : "   ";
                    StringBuilder builder;
                    int cursorPosition;
                    String description;
                    // Commit and set-composing commands print their text length and new cursor
                    // position. The other known types print their own toString or a fixed name,
                    // and an unknown type prints its class name, or a placeholder when that name
                    // is null.
                    if (command instanceof r10) {
                        builder = new StringBuilder("CommitTextCommand(text.length=");
                        r10 commitText = (r10) command;
                        builder.append(commitText.a.e.length());
                        builder.append(", newCursorPosition=");
                        cursorPosition = commitText.b;
                        description = r01.k(builder, cursorPosition, ')');
                    } else if (!(command instanceof hr2)) {
                        if (command instanceof gr2) {
                            description = ((gr2) command).toString();
                        } else if (command instanceof ge0) {
                            description = ((ge0) command).toString();
                        } else if (command instanceof he0) {
                            description = ((he0) command).toString();
                        } else if (command instanceof ir2) {
                            description = ((ir2) command).toString();
                        } else if (command instanceof op0) {
                            description = "FinishComposingTextCommand()";
                        } else if (command instanceof fe0) {
                            description = "DeleteAllCommand()";
                        } else {
                            String className = og2.a(command.getClass()).a();
                            description = "Unknown EditCommand: ".concat(className == null ? "{anonymous EditCommand}" : className);
                        }
                    } else {
                        builder = new StringBuilder("SetComposingTextCommand(text.length=");
                        hr2 composingText = (hr2) command;
                        builder.append(composingText.a.e.length());
                        builder.append(", newCursorPosition=");
                        cursorPosition = composingText.b;
                        description = r01.k(builder, cursorPosition, ')');
                    }
                    return marker.concat(description);
                }
            case 13:
                {
                    rw1 list = (rw1) target;
                    Object[] items = list.d;
                    // Only the first f entries of the backing array are visited, so slots past the
                    // logical size are never touched; an empty list does nothing.
                    int size = list.f;
                    for (; i < size; i++) {
                        ((rq1) items[i]).a();
                    }
                    return unit;
                }
            case 14:
                {
                    ss0 loader = (ss0) target;
                    ta3 request = (ta3) p1;
                    pt0 weight = request.b;
                    int style = request.c;
                    int synthesis = request.d;
                    Object extra = request.e;
                    // Rebuilds the request with its first field set to null and the others kept.
                    // The loader resolves this request, and its result's d field is returned.
                    return loader.a(new ta3(null, weight, style, synthesis, extra)).d;
                }
            case 15:
                {
                    JSONObject object = (JSONObject) target;
                    // Looks up the string argument in the captured JSON object through
                    // ForeignImport.valueForKey.
                    return ForeignImport.valueForKey((String) p1, object);
                }
            case 16:
                return FullscreenPlayerKt.wrapperView((TouchWrapper) target, (Integer) p1);
            case 17:
                {
                    z51 node = (z51) target;
                    au scope = (au) p1;
                    float height = ((ah0) node.C.d()).d;
                    // The clip band's height is the node's C value scaled by scope.a().
                    float clipHeight = scope.a() * height;
                    yb outlinePath = ac.a();
                    ms2 shape = node.B;
                    // A null shape B falls back to one built by rs2.a from a value read through
                    // jc4.a for this node and ho3.d.
                    jo3 outline = (shape == null ? rs2.a((qs2) jc4.a(node, rs2.a), ho3.d) : shape)
                            .a(scope.d.d(), scope.d.getLayoutDirection(), scope);
                    if (outline instanceof r32) {
                        yb.b(outlinePath, ((r32) outline).a);
                    } else if (outline instanceof s32) {
                        yb.c(outlinePath, ((s32) outline).a);
                    } else {
                        if (!(outline instanceof q32)) {
                            tc1.j();
                            return result;
                        }
                        yb.a(outlinePath, ((q32) outline).a);
                    }
                    yb rectPath = ac.a();
                    // The rectangle spans the full width and the bottom clipHeight of the size,
                    // e.g. 200×100 with clipHeight 30 gives top 70 and bottom 100.
                    float top = Float.intBitsToFloat((int) (scope.d.d() & 0xffffffffL)) - clipHeight;
                    float right = Float.intBitsToFloat((int) (scope.d.d() >> 32));
                    float bottom = Float.intBitsToFloat((int) (0xffffffffL & scope.d.d()));
                    // Any NaN coordinate is reported through ac.b before the rectangle is set on
                    // the path.
                    if (Float.isNaN(0.0F) || Float.isNaN(top) || Float.isNaN(right)
                            || Float.isNaN(bottom)) {
                        ac.b("Invalid rectangle, make sure no value is NaN");
                    }
                    RectF rect = rectPath.b;
                    if (rect == null) {
                        rect = new RectF();
                        rectPath.b = rect;
                    }
                    rect.set(0.0F, top, right, bottom);
                    Path androidPath = rectPath.a;
                    RectF pathRect = rectPath.b;
                    androidPath.addRect(pathRect, Path.Direction.CCW);
                    yb clipPath = ac.a();
                    // Combines the band rectangle with the outline path using operation 1; the
                    // result is drawn by an s step of kind 18 that also holds the node.
                    clipPath.e(rectPath, outlinePath, 1);
                    result = scope.b(new s(clipPath, 18, node));
                    return result;
                }
            case 18:
                return ((ne1) target).d((Integer) p1);
            case 19:
                {
                    qe1 listState = (qe1) target;
                    // The argument is negated before use, and the return is negated back, so the
                    // caller gets consumed distance in its own sign.
                    float delta = -(Float) p1;
                    // A drag is taken only if d() allows negative deltas and c() allows positive
                    // ones; a refused direction consumes 0.
                    if ((!(delta < 0.0F) || listState.d()) && (!(delta > 0.0F) || listState.c())) {
                        if (!(Math.abs(listState.g) <= 0.5F)) {
                            x61.c("entered drag with non-zero pending scroll");
                        }
                        // Deltas accumulate in g until its magnitude exceeds 0.5, e.g. 0.3 then
                        // 0.4 gives 0.7. iq1.e then turns the pending amount into a step count,
                        // and the current item moves by that many steps.
                        if (Math.abs(listState.g += delta) > 0.5F) {
                            float pending = listState.g;
                            int steps = iq1.e(pending);
                            fe1 candidate = ((fe1) listState.e.getValue()).f(steps, !listState.b);
                            // The move goes ahead only if the primary item can move and, when a
                            // secondary c exists, it can move too. If either returns null, the
                            // move is dropped, any job j is cancelled, and h is called with the
                            // current item.
                            if (candidate != null) {
                                fe1 secondary = listState.c;
                                if (secondary != null) {
                                    fe1 nextSecondary = secondary.f(steps, true);
                                    if (nextSecondary != null) {
                                        listState.c = nextSecondary;
                                        nextItem = candidate;
                                        result = nextItem;
                                    }
                                } else {
                                    nextItem = candidate;
                                    result = nextItem;
                                }
                            } else {
                                nextItem = candidate;
                                result = nextItem;
                            }
                            if (result != null) {
                                listState.f(nextItem, listState.b, true);
                                listState.r.setValue(unit);
                                listState.h(pending - listState.g, nextItem);
                            } else {
                                zc1 job = listState.j;
                                if (job != null) {
                                    job.k();
                                }
                                listState.h(pending - listState.g, listState.g());
                            }
                        }
                        // Any remainder still above 0.5 is taken off delta and cleared, so the
                        // amount reported as consumed excludes what was left unapplied.
                        if (!(Math.abs(listState.g) <= 0.5F)) {
                            delta -= listState.g;
                            listState.g = 0.0F;
                        }
                        consumed = delta;
                    }
                    return -consumed;
                }
            case 20:
                return new v5(8, (gf1) target);
            case 21:
                return new v5(10, (of1) target);
            case 22:
                // Ignores the argument and returns the captured object unchanged.
                return target;
            case 23:
                {
                    ig1 loader = (ig1) target;
                    // Calls g on the captured loader with the index argument and the loader's own
                    // d field.
                    return loader.g((Integer) p1, loader.d);
                }
            case 24:
                {
                    rg1 pagerState = (rg1) target;
                    float delta = -(Float) p1;
                    // Same drag handling as case 19 applied to the pager, with three differences:
                    // it sets d to true on every accepted drag, it rounds steps with Math.round,
                    // and it stores the remainder in h.
                    if ((!(delta < 0.0F) || pagerState.d()) && (!(delta > 0.0F) || pagerState.c())) {
                        if (!(Math.abs(pagerState.h) <= 0.5F)) {
                            x61.c("entered drag with non-zero pending scroll");
                        }
                        pagerState.d = true;
                        if (Math.abs(pagerState.h += delta) > 0.5F) {
                            float pending = pagerState.h;
                            int steps = Math.round(pending);
                            kg1 candidate = ((kg1) pagerState.f.getValue()).f(steps, !pagerState.b);
                            if (candidate != null) {
                                kg1 secondary = pagerState.c;
                                if (secondary != null) {
                                    kg1 nextSecondary = secondary.f(steps, true);
                                    if (nextSecondary != null) {
                                        pagerState.c = nextSecondary;
                                        nextPage = candidate;
                                        result = nextPage;
                                    }
                                } else {
                                    nextPage = candidate;
                                    result = nextPage;
                                }
                            } else {
                                nextPage = candidate;
                                result = nextPage;
                            }
                            if (result != null) {
                                pagerState.g(nextPage, pagerState.b, true);
                                pagerState.v.setValue(unit);
                                pagerState.i(pending - pagerState.h, nextPage);
                            } else {
                                zc1 job = pagerState.k;
                                if (job != null) {
                                    job.k();
                                }
                                pagerState.i(pending - pagerState.h, pagerState.h());
                            }
                        }
                        if (!(Math.abs(pagerState.h) <= 0.5F)) {
                            delta -= pagerState.h;
                            pagerState.h = 0.0F;
                        }
                        consumed = delta;
                    }
                    return -consumed;
                }
            case 25:
                {
                    ll2 matcher = (ll2) target;
                    // A null matcher treats every argument as a match and returns true.
                    return matcher != null ? matcher.b(p1) : defaultMatch;
                }
            case 26:
                return LoginScreenKt.qrServerEffect((QrLoginServer) target, (bg0) p1);
            case 27:
                {
                    cx1 job = (cx1) target;
                    // Calls g(null) on the captured job and returns unit.
                    job.g(null);
                    return unit;
                }
            case 28:
                return PlaybackExtrasKt.providePlayerView((PlayerView) target, (Context) p1);
            default:
                // Kind 29 and any number without its own case end up here.
                return PlayerControlsKt.brightnessEffect((BrightnessController) target, (bg0) p1);
        }
    }
}
