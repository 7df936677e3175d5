/*
 * Appends tracking, dismiss and overlay modifiers to a ComposableFilter chain, builds a three-dot
 * horizontal icon vector and caches it, and classifies key events. The modifier helpers take an
 * int mask whose bits mark omitted optional arguments, and they replace those arguments with
 * defaults before building the modifier. The icon is built on the first call and is returned from
 * a static field after that.
 */
package unnamed;

import android.view.KeyEvent;

public abstract class ContentHelpersKt {

    /**
     * Starts null and is filled by the first getMoreHorizIcon call.
     */
    public static DispatcherRef moreHorizIconCache;

    /**
     * Bit 4 of i means enableBackHandler was omitted, so it defaults to true; bit 16 means
     * clickSpec was omitted, so it becomes null. For example i = 20 gives enableBackHandler true
     * and no click spec, whatever values were passed.
     */
    public static ComposableFilter applyTrackingModifier(ComposableFilter composableFilter, BorderStroke borderStroke, TrackingSpec tracking, boolean enableBackHandler, ClickSpec clickSpec, Action0 onSuccess, int i) {
        if ((i & 4) != 0) {
            enableBackHandler = true;
        }
        ClickSpec clip = ((i & 16) != 0) ? null : clickSpec;

        ComposableFilter innerModifier;
        // In both reachable branches the result is a TrackingModifier with the third argument
        // false and no label; they differ only in whether tracking is passed on.
        if (tracking != null) {
            innerModifier = new TrackingModifier(borderStroke, tracking, false, enableBackHandler, null, clip, onSuccess);
        } else if (tracking == null) {
            innerModifier = new TrackingModifier(borderStroke, null, false, enableBackHandler, null, clip, onSuccess);
        } else {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            innerModifier = borderStroke != null
                    ? TrackingFactory.create(companion, borderStroke, tracking).then(new TrackingModifier(borderStroke, null, false, enableBackHandler, null, clip, onSuccess))
                    : ComposableLambdaFactory.wrap(companion, new TrackingLambda(tracking, enableBackHandler, clip, onSuccess));
        }
        return composableFilter.then(innerModifier);
    }

    /**
     * Bit 1 of mask defaults enabled to true and bit 2 sets the label to null, so mask 3 yields an
     * enabled modifier with no label.
     */
    public static ComposableFilter applyDismissModifier(ComposableFilter modifier, boolean enabled, String label, Action0 action, int mask) {
        if ((mask & 1) != 0) enabled = true;
        label = ((mask & 2) != 0) ? null : label;
        // Unlike applyTrackingModifier, this passes true as the third argument and carries the
        // label, with no border, tracking or click spec.
        return modifier.then(new TrackingModifier(null, null, true, enabled, label, null, action));
    }

    public static ComposableFilter applyOverlayModifier(ComposableFilter modifier, Action0 action, Action0 extra) {
        // extra is passed to OverlayModifier before action, the reverse of this method's parameter
        // order.
        return modifier.then(new OverlayModifier(extra, action, null, true));
    }

    public static final DispatcherRef getMoreHorizIcon() {
        DispatcherRef existing = moreHorizIconCache;
        if (existing != null) return existing;

        ImageVectorBuilder b = new ImageVectorBuilder("Filled.MoreHoriz", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);

        int fillType = VectorDefaults.fillType;
        ColorBrush brush = new ColorBrush(ColorValue.defaultColor);
        // Each of the three subpaths draws a circle of radius 2 as one cubic and three reflected
        // cubics. The first starts at (6,10) and goes to (4,12), then (6,14), (8,12) and back to
        // (6,10); the next two repeat this around the centres (18,12) and (12,12).
        PathBuilder path = ConcatKt.startPath(6.0f, 10.0f);
        path.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
        path.reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f);
        path.reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f);
        path.reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f);
        path.close();
        path.moveTo(18.0f, 10.0f);
        path.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
        path.reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f);
        path.reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f);
        path.reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f);
        path.close();
        path.moveTo(12.0f, 10.0f);
        path.curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
        path.reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f);
        path.reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f);
        path.reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f);
        path.close();

        ImageVectorBuilder.addPath(b, path.nodes, 0, brush);

        // Storing the icon here lets later calls take the early return above.
        moreHorizIconCache = b.build();
        return moreHorizIconCache;
    }

    /**
     * Returns true for the D-pad centre, Enter, numeric keypad Enter and Space keys; the key is
     * extracted once and compared with each of these in turn.
     */
    public static final boolean isNavigationKey(KeyEvent $this$isNavigationKey) {
        long key = KeyEventUtils.keyOf($this$isNavigationKey);

        int defaultCode = KeyCodes.defaultCode;
        return KeyCodes.same(key, KeyCodes.directionCenter) || KeyCodes.same(key, KeyCodes.enter) || KeyCodes.same(key, KeyCodes.numPadEnter) || KeyCodes.same(key, KeyCodes.spacebar);
    }
}
