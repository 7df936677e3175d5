/*
 * Text span that, whenever the text system refreshes the paint, applies a fixed alpha and then
 * sets a shader read from a derived state value. That derived value is built from a SwitchSupplier
 * handed this span. It sits beside a mutable size state and the brush it was given.
 */
package unnamed;

import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class AnimatedShaderSpan extends CharacterStyle implements UpdateAppearance {

    public final BrushSource brush;

    public final float alpha;

    public final MutableStateCell sizeState;

    public final StateValue shaderState;

    public AnimatedShaderSpan(BrushSource brush, float alpha) {
        this.brush = brush;
        this.alpha = alpha;
        // Size starts as the packed unspecified value
        this.sizeState = StateFactory.createState(new PackedSize(9205357640488583168L));
        this.shaderState = LazyValues.derive(new SwitchSupplier(26, this));
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        PaintUtils.applyAlpha(textPaint, this.alpha);
        // The cast means the derived value must be a Shader or null; setShader(null) removes any
        // shader from the paint.
        textPaint.setShader((Shader) this.shaderState.getValue());
    }
}
