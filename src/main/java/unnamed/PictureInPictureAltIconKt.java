/*
 * Builds the 24 by 24 filled PictureInPictureAlt vector lazily. The first call draws three closed
 * subpaths into one PathBuilder, adds them with a solid brush of Colors.iconFill, builds the
 * result and stores it in the static icon field. Each later call returns that stored object. Two
 * sizing helpers append a fresh DefaultSizeModifier or FlexibleSizeModifier to a given modifier.
 */
package unnamed;

/**
 * Provides the "Picture in Picture Alternative" icon.
 */
public abstract class PictureInPictureAltIconKt {
    public static DispatcherRef icon;

    public static final DispatcherRef getPictureInPictureAlt() {
        // Return the cached icon if it was already built
        DispatcherRef existing = icon;
        if (existing != null) {
            return existing;
        }

        // Build the vector as a 24dp icon
        ImageVectorBuilder vb = new ImageVectorBuilder(
                "Filled.PictureInPictureAlt",
                24.0f,
                24.0f,
                24.0f,
                24.0f,
                0L,
                0,
                false,
                96);

        int fillType = FillTypes.defaultType;
        SolidColorBrush brush = new SolidColorBrush(Colors.iconFill);

        PathBuilder path = new PathBuilder(1);
        // Small rectangle from (11, 11) to (19, 17).
        path.moveTo(19.0f, 11.0f);
        path.horizontalLineTo(11.0f);
        path.verticalLineTo(17.0f);
        path.horizontalLineTo(19.0f);
        path.verticalLineTo(11.0f);
        path.close();
        // Outer frame spanning x 1–23 and y 3–21, with corners drawn as curves 2 units across.
        path.moveTo(23.0f, 19.0f);
        path.lineTo(23.0f, 4.98f);
        path.curveTo(23.0f, 3.88f, 22.1f, 3.0f, 21.0f, 3.0f);
        path.lineTo(3.0f, 3.0f);
        path.relativeCurveTo(-1.1f, 0.0f, -2.0f, 0.88f, -2.0f, 1.98f);
        path.lineTo(1.0f, 19.0f);
        path.relativeCurveTo(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
        path.horizontalLineTo(21.0f);
        path.relativeCurveTo(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
        path.close();
        // Inner rectangle from (3, 4.97) to (21, 19.02), nested inside the outer frame.
        path.moveTo(21.0f, 19.02f);
        path.lineTo(3.0f, 19.02f);
        path.lineTo(3.0f, 4.97f);
        path.horizontalLineTo(21.0f);
        path.verticalLineTo(19.02f);
        path.close();

        ImageVectorBuilder.addPath(vb, path.nodes, 0, brush);

        // Cache the built icon and return it
        DispatcherRef result = vb.build();
        icon = result;
        return result;
    }

    public static final ComposableFilter withDefaultSizing(ComposableFilter modifier) {
        return modifier.combine(new DefaultSizeModifier());
    }

    public static final ComposableFilter withFlexibleSizing(ComposableFilter modifier) {
        return modifier.combine(new FlexibleSizeModifier());
    }
}
