/*
 * Lazily builds a filled cast icon as a 24 by 24 vector and keeps it in a static field, so later
 * calls return the same object. The path is a rounded screen frame left open at the lower left,
 * plus a corner quarter disc and two arcs that fan out from that corner.
 */
package unnamed;

public abstract class CastIconKt {

    public static DispatcherRef castIcon;

    public static final DispatcherRef getCastIcon() {
        DispatcherRef cached = castIcon;
        if (cached != null) {
            return cached;
        }

        ImageVectorBuilder builder = new ImageVectorBuilder("Filled.Cast", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);

        int fillType = PathFillTypeDefaults.NonZero;
        SolidFill fill = new SolidFill(ColorValue.Black);

        // First subpath traces the frame clockwise from the top right. Its left side reaches down
        // only to y 8 and its bottom edge back only to x 14, which leaves the lower-left corner
        // open for the waves.
        PathBuilder path = new PathBuilder(1);
        path.moveTo(21.0f, 3.0f);
        path.lineTo(3.0f, 3.0f);
        path.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
        path.verticalLineToRelative(3.0f);
        path.horizontalLineToRelative(2.0f);
        path.lineTo(3.0f, 5.0f);
        path.horizontalLineToRelative(18.0f);
        path.verticalLineToRelative(14.0f);
        path.horizontalLineToRelative(-7.0f);
        path.verticalLineToRelative(2.0f);
        path.horizontalLineToRelative(7.0f);
        path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
        path.lineTo(23.0f, 5.0f);
        path.curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
        path.close();
        // Quarter disc of radius 3 centred on the corner point (1, 21).
        path.moveTo(1.0f, 18.0f);
        path.verticalLineToRelative(3.0f);
        path.horizontalLineToRelative(3.0f);
        path.curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f);
        path.close();
        // This and the next subpath are bands 2 units thick around the same corner, between radii
        // 5 and 7, then 9 and 11.
        path.moveTo(1.0f, 14.0f);
        path.verticalLineToRelative(2.0f);
        path.curveToRelative(2.76f, 0.0f, 5.0f, 2.24f, 5.0f, 5.0f);
        path.horizontalLineToRelative(2.0f);
        path.curveToRelative(0.0f, -3.87f, -3.13f, -7.0f, -7.0f, -7.0f);
        path.close();
        path.moveTo(1.0f, 10.0f);
        path.verticalLineToRelative(2.0f);
        path.curveToRelative(4.97f, 0.0f, 9.0f, 4.03f, 9.0f, 9.0f);
        path.horizontalLineToRelative(2.0f);
        path.curveToRelative(0.0f, -6.08f, -4.93f, -11.0f, -11.0f, -11.0f);
        path.close();

        // All four subpaths go into one path node list drawn with the black solid fill.
        ImageVectorBuilder.addPath(builder, path.nodes, 0, fill);

        DispatcherRef built = builder.build();
        castIcon = built;
        return built;
    }
}
