/*
 * Builds a 24 by 24 vector image named "Filled.Search" on first request and serves the same cached
 * instance afterward. The static block creates one MarkerToken and exposes it both alone and as
 * the only array element.
 */
package unnamed;

public abstract class FilledIcons {
    public static VectorImage cachedSearch;
    public static final MarkerToken token;
    public static final MarkerToken[] tokens;

    static {
        MarkerToken first = new MarkerToken();
        token = first;
        tokens = new MarkerToken[]{first};
    }

    public static final VectorImage search() {
        VectorImage cached = cachedSearch;
        // After the first build, this early return means the path is never rebuilt; clearing
        // cachedSearch forces a rebuild.
        if (cached != null) {
            return cached;
        }
        VectorImageBuilder vector = new VectorImageBuilder("Filled.Search", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
        int fillType = FillTypes.defaultFillType;
        SolidFill fill = new SolidFill(ColorPalette.defaultColor);
        PathCommands path = new PathCommands(1);
        // The first subpath is the outer ring of radius 6.5 around (9.5, 9.5), joined to a handle
        // reaching (20.49, 19).
        path.moveTo(15.5f, 14.0f);
        path.horizontalLineBy(-0.79f);
        path.lineBy(-0.28f, -0.27f);
        path.curveTo(15.41f, 12.59f, 16.0f, 11.11f, 16.0f, 9.5f);
        path.curveTo(16.0f, 5.91f, 13.09f, 3.0f, 9.5f, 3.0f);
        path.reflectiveCurveTo(3.0f, 5.91f, 3.0f, 9.5f);
        path.reflectiveCurveTo(5.91f, 16.0f, 9.5f, 16.0f);
        path.curveBy(1.61f, 0.0f, 3.09f, -0.59f, 4.23f, -1.57f);
        path.lineBy(0.27f, 0.28f);
        path.verticalLineBy(0.79f);
        path.lineBy(5.0f, 4.99f);
        path.lineTo(20.49f, 19.0f);
        path.lineBy(-4.99f, -5.0f);
        path.close();
        // The second subpath traces an inner circle of radius 4.5 around the same centre.
        path.moveTo(9.5f, 14.0f);
        path.curveTo(7.01f, 14.0f, 5.0f, 11.99f, 5.0f, 9.5f);
        path.reflectiveCurveTo(7.01f, 5.0f, 9.5f, 5.0f);
        path.reflectiveCurveTo(14.0f, 7.01f, 14.0f, 9.5f);
        path.reflectiveCurveTo(11.99f, 14.0f, 9.5f, 14.0f);
        path.close();
        VectorImageBuilder.addPath(vector, path.nodes, 0, fill);
        VectorImage built = vector.build();
        cachedSearch = built;
        return built;
    }
}
