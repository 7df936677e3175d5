/*
 * Composable body for a bordered container. When the composer requires it to run, it turns
 * contentSize and cornerRadius into a color and borderWidth into pixels. It then builds a surface
 * modifier with a remembered semantics block and pointer handler, and emits a layout node that
 * runs the content lambda inside it. When nothing needs recomposing, it skips instead.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerContentLambda implements hw0 {
    public final it1 modifier;
    public final ms2 scrollSource;
    public final long contentSize;
    public final float cornerRadius;
    public final hr shape;
    public final float borderWidth;
    public final i30 content;

    public PointerContentLambda(it1 modifier, ms2 scrollSource, long contentSize, float cornerRadius, hr shape, float borderWidth, i30 content) {
        this.modifier = modifier;
        this.scrollSource = scrollSource;
        this.contentSize = contentSize;
        this.cornerRadius = cornerRadius;
        this.shape = shape;
        this.borderWidth = borderWidth;
        this.content = content;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        g40 composer = (g40) o;
        int changed = ((Number) o1).intValue();
        // In the changed bitmask, a low two-bit value of 2 marks unchanged inputs. That case,
        // together with bit 0, lets m.S decide whether this body may be skipped.
        boolean shouldCompose = (changed & 3) != 2;
        int changedBit = changed & 1;
        m40 m = (m40) composer;
        boolean active = m.S(changedBit, shouldCompose);
        hb3 unit = hb3.a;
        if (active) {
            long color = f03.c(contentSize, this.cornerRadius, m);
            Object density = m.j(b50.h);
            float width = this.borderWidth;
            // Converts the border width to pixels through the density read from composition local
            // b50.h.
            float widthPx = ((le0) density).b0(width);
            it1 surfaceModifier = f03.b(modifier, scrollSource, color, shape, widthPx);
            // On first composition m.P() returns the empty marker f40.a, so a new block is created
            // and stored with l0. Later compositions get the stored object back, keeping the same
            // instance across recompositions.
            Object semanticsBlock = m.P();
            zl4 empty = f40.a;
            if (semanticsBlock == empty) {
                semanticsBlock = new im2(29);
                m.l0(semanticsBlock);
            }
            it1 semanticsModifier = wp2.a(surfaceModifier, false, (tv0) semanticsBlock);
            Object pointerHandler = m.P();
            if (pointerHandler == empty) {
                pointerHandler = c03.a;
                m.l0(pointerHandler);
            }
            it1 pointerModifier = n03.a(semanticsModifier, unit, (PointerInputEventHandler) pointerHandler);
            qq1 measurePolicy = qr.c(fy0.f, true);
            int compositeKey = dc4.a(m);
            r62 locals = m.l();
            it1 materialized = hc4.c(m, pointerModifier);
            a50 factory = b40.b;
            // While inserting (m.S), the node is created with the factory; otherwise the existing
            // node is reused. Measure policy, locals and modifier are set next, and the composite
            // key only when inserting or when it differs from the stored one.
            m.f0();
            if (m.S) {
                m.k(factory);
            } else {
                m.o0();
            }
            xc4.d(m, b40.f, measurePolicy);
            xc4.d(m, b40.e, locals);
            me setCompositeKey = b40.g;
            if (m.S || !eq1.a(m.P(), compositeKey)) {
                r01.m(compositeKey, m, compositeKey, setCompositeKey);
            }
            xc4.d(m, b40.d, materialized);
            Integer zero = 0;
            // Runs the content with a changed mask of 0, then m.p(true) closes the node opened
            // above.
            content.invoke(m, zero);
            m.p(true);
            return unit;
        }
        // Skipping path: V() lets the composer skip this group.
        m.V();
        return unit;
    }
}
