/*
 * Draw callback that paints a brush into the draw scope it receives, in one of three ways. It
 * fills the whole area when filled is set. It clips to a rectangle shrunk by inset when the
 * brush's first dimension is below minWidth. Otherwise it draws at a scaled size, using the stored
 * topLeft, cornerRadius and style.
 */
package unnamed;

public final class ClipDrawer implements Function1 {

    public final boolean filled;

    public final BrushStyle brush;

    public final long brushSize;

    public final float minWidth;

    public final float inset;

    public final long topLeft;

    public final long cornerRadius;

    public final ShapeSpec style;

    public ClipDrawer(boolean filled, BrushStyle brush, long brushSize, float minWidth, float inset, long topLeft, long cornerRadius, ShapeSpec style) {
        this.filled = filled;
        this.brush = brush;
        this.brushSize = brushSize;
        this.minWidth = minWidth;
        this.inset = inset;
        this.topLeft = topLeft;
        this.cornerRadius = cornerRadius;
        this.style = style;
    }

    @Override
    public final Object invoke(Object obj) {
        DrawScope drawScope = (DrawScope) ((DrawReceiver) obj);
        drawScope.begin();
        CanvasSize canvasSize = drawScope.size;
        if (this.filled) {
            DrawHelper.drawBrush(drawScope, this.brush, 0L, 0L, this.brushSize, null, 246);
        } else {
            long j = this.brushSize;
            // The upper 32 bits of a packed size are the float bits of its first dimension; the
            // canvas size is unpacked the same way below, with its lower 32 bits as the second
            // dimension.
            float intBitsToFloat = Float.intBitsToFloat((int) (j >> 32));
            float f = this.minWidth;
            if (intBitsToFloat < f) {
                float right = Float.intBitsToFloat((int) (canvasSize.packedSize() >> 32)) - this.inset;
                float bottom = Float.intBitsToFloat((int) (canvasSize.packedSize() & 4294967295L)) - this.inset;
                CanvasBuilder canvasBuilder = canvasSize.canvas;
                // Canvas state is saved before the clip is applied, and the finally block restores
                // it, so the clip ends with this draw even if drawing throws.
                long save = canvasBuilder.save();
                canvasBuilder.clipScope().enter();
                try {
                    ((CanvasBuilder) ((WrapperRef) canvasBuilder.wrapper).target).clipScope().clipRect(this.inset, this.inset, right, bottom, 0);
                    DrawHelper.drawBrush(drawScope, this.brush, 0L, 0L, j, null, 246);
                } finally {
                    ConcatKt.restore(canvasBuilder, save);
                }
            } else {
                // The brush is wide enough, so it draws at TimeUtils.scale of the packed size and
                // minWidth.
                DrawHelper.drawBrush(drawScope, this.brush, this.topLeft, this.cornerRadius, TimeUtils.scale(j, f), this.style, 208);
            }
        }
        return UnitValue.INSTANCE;
    }
}
