/*
 * Character span that configures a TextPaint from its ColorSpec. The empty context value means
 * plain fill, and a ShapeSpec means stroke using its width, miter, join and cap. Any other spec
 * reaches Unreachable.fail.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class TextStrokeSpan extends CharacterStyle implements UpdateAppearance {
    public final ColorSpec paintStyle;

    public TextStrokeSpan(ColorSpec colorSpec) {
        this.paintStyle = colorSpec;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // A null paint is ignored.
        if (textPaint != null) {
            if (Equality.areEqual(this.paintStyle, EmptyContext.INSTANCE)) {
                textPaint.setStyle(Paint.Style.FILL);
                return;
            }
            if (this.paintStyle instanceof ShapeSpec) {
                textPaint.setStyle(Paint.Style.STROKE);
                ShapeSpec geometricStyle = (ShapeSpec) this.paintStyle;
                textPaint.setStrokeWidth(geometricStyle.width);
                textPaint.setStrokeMiter(geometricStyle.miter);
                int joinType = geometricStyle.join;
                // Join codes 0, 1 and 2 map to miter, round and bevel, with miter as the fallback.
                // Cap codes 0, 1 and 2 map to butt, round and square, with butt as the fallback.
                Paint.Join join = joinType == 0 ? Paint.Join.MITER : joinType == 1 ? Paint.Join.ROUND : joinType == 2 ? Paint.Join.BEVEL : Paint.Join.MITER;
                textPaint.setStrokeJoin(join);
                int capType = geometricStyle.cap;
                Paint.Cap cap = capType == 0 ? Paint.Cap.BUTT : capType == 1 ? Paint.Cap.ROUND : capType == 2 ? Paint.Cap.SQUARE : Paint.Cap.BUTT;
                textPaint.setStrokeCap(cap);
                // Clears any path effect left on the paint so that the stroke is drawn solid.
                textPaint.setPathEffect(null);
                return;
            }
            Unreachable.fail();
        }
    }
}
